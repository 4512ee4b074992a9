/*
 * Helper methods for view templates: date formatting, picking one of two values by a flag,
 * blank-string fallbacks, tag stripping and truncation of text, and rebuilding the current request
 * URL. Methods that need the request read it through ActionContext, so they only work while a
 * request is bound there. The no-argument getAction prefers a request attribute "action" over URI
 * plus query string, and purl and getReturnUrl build on it. getInstance hands out one lazily
 * created shared instance.
 */
package org.bribetec.util;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.bribetec.filter.ActionContext;

public class ViewTools {

	private static ViewTools instance;

	private ViewTools() {

	}

	public static ViewTools getInstance() {
		if (instance == null)
			instance = new ViewTools();
		return instance;
	}

	public String fdt(Date pidate) {
		return fd(pidate, "yyyy-MM-dd HH:mm");
	}

	public String fd(Date pidate) {
		return fd(pidate, "yyyy-MM-dd");
	}

	public String ft(Date pidate) {
		return fd(pidate, "HH:mm");
	}

	public Date today() {
		return new Date();
	}

	public Object is(boolean flag, Object o1, Object o2) {
		return flag ? o1 : o2;
	}

	/**
	 * Only the exact value 1 (or "1" in sis) selects o1; any other value, null included for sis,
	 * selects o2.
	 */
	public Object lis(long flag, Object o1, Object o2) {
		return flag == 1 ? o1 : o2;
	}

	public Object iis(int flag, Object o1, Object o2) {
		return flag == 1 ? o1 : o2;
	}

	public Object sis(String flag, Object o1, Object o2) {
		return "1".equals(flag) ? o1 : o2;
	}

	public boolean ns(String str) {
		return StringTools.isNullOrSpace(str);
	}

	public String ns(String value, String fallback) {
		if (StringTools.isNullOrSpace(value)) {
			return fallback;
		} else {
			return value;
		}
	}

	public String eqs(String first, String second, String result) {
		if (equals(first, second)) {
			return result;
		} else {
			return "";
		}

	}

	public String eqns(String first, String second, String result) {
		if (!equals(first, second)) {
			return result;
		} else {
			return "";
		}

	}

	public String escHtml(String str, int len) {
		if (str == null || len < 1) {
			return str;
		}
		// br tags become CRLF before other tags are stripped, so line breaks survive. Text whose
		// trimmed length is below len+3 is returned whole; otherwise it is cut to len chars, each
		// run of CR/LF becomes one <br/>, and "..." is appended. With len 10, 12 chars come back
		// whole, while 13 chars give 10 plus "...".
		String ret = str.replaceAll("<br[\\/\\ ]*>", "\r\n");
		ret = ret.replaceAll("<(.*?)>", "");
		if (ret.trim().length() < len + 3) {
			return ret;
		}
		ret = ret.substring(0, len);
		return ret.replaceAll("[\r\n]+", "<br/>").trim() + "...";
	}

	public String escHtml(String htm) {
		if (htm == null) {
			return htm;
		}
		String ret = htm.replaceAll("<br[\\/\\ ]*>", "\r\n");
		ret = ret.replaceAll("<(.*?)>", "");
		// Each CRLF pair becomes its own <br/>, so blank lines are kept here; a lone \n is left as
		// is.
		return ret.replaceAll("\r\n", "<br/>").trim();
	}

	public String html(String str) {
		if (str == null) {
			return str;
		}
		str = str.replaceAll("<(.*?)>", "");
		// The trim runs last, so leading or trailing spaces already turned into &nbsp; are kept.
		str = StringTools.replace(str, " ", "&nbsp;");
		return str.replaceAll("\n", "<br/>").trim();
	}

	public String esc(String htm, int len) {
		// Null input, or input with fewer than two non-blank chars, is returned untouched.
		if (htm == null || htm.trim().length() < 2) {
			return htm;
		}
		String ret = htm.replaceAll("<(.*?)>", "").replaceAll("\\\"", "”").replaceAll("'", "’")
				.replaceAll("\\s", "").trim();
		// Longer text keeps len-1 chars: with len 5, "abcdefg" gives "abcd".
		if (ret.length() > len) {
			ret = ret.substring(0, len - 1);
		}
		return ret;
	}

	public boolean equals(Object o1, Object o2) {
		// Two nulls count as equal, and one null does not.
		if (o1 == null || o2 == null) {
			if (o1 == o2) {
				return true;
			} else {
				return false;
			}
		}
		return o1.equals(o2);
	}

	public String getString(List<Map<String, Object>> list, String key, int len) {
		if (list == null) {
			return null;
		}
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < list.size() && i < len; i++) {
			// A missing key appends "null". The trailing comma stays, and esc then removes all
			// whitespace and caps the length at 500.
			ret.append(list.get(i).get(key)).append(",");
		}
		return esc(ret.toString(), 500);
	}

	public boolean in(String str, String s) {
		if (str == null || s == null) {
			return false;
		}
		if (str.indexOf(s) >= 0) {
			return true;
		}
		return false;
	}

	public String fd(Date pidate, String formate) {
		if (pidate == null) {
			return null;
		}
		return new SimpleDateFormat(formate).format(pidate);
	}

	public Object session(String key) {
		return ActionContext.getHttpServletRequest().getSession().getAttribute(key);
	}

	public String getAction(String ignore, boolean afix) throws Exception {
		HttpServletRequest request = ActionContext.getHttpServletRequest();
		Map<String, ?> par = request.getParameterMap();
		Iterator<String> it = par.keySet().iterator();
		StringBuffer sb = new StringBuffer();
		String name;
		// Splits on ASCII or fullwidth commas; ignore must not be null.
		List<String> ignores = Arrays.asList(ignore.split("[,，]"));
		while (it.hasNext()) {
			name = it.next();
			if (ignores.contains(name)) {
				continue;
			}
			// Servlet parameter values are arrays, so each value becomes its own URL-encoded
			// name=value pair.
			if (par.get(name) instanceof Object[]) {
				Object[] objs = ((Object[]) par.get(name));
				for (Object object : objs) {
					sb.append("&").append(URLEncoder.encode(name, "UTF-8")).append("=").append(URLEncoder.encode(object.toString(), "UTF-8"));
				}
			} else
				sb.append("&").append(URLEncoder.encode(name, "UTF-8")).append("=").append(URLEncoder.encode(par.get(name).toString(), "UTF-8"));

		}
		String query = sb.toString();
		// afix adds "?" when no parameters remain, else "&", so the caller can append more; URI /a
		// with x=1 gives "/a?x=1&".
		String queryStr = afix ? (StringTools.isNullOrSpace(query) ? "?" : "&") : "";
		if (query.startsWith("&")) {
			query = query.replaceFirst("\\&", "\\?");
		}
		return request.getRequestURI() + query + queryStr;
	}

	public String getAction(String ignore, String parameterString) throws Exception {
		// A blank parameterString adds no separator; otherwise the trimmed string follows the
		// separator.
		boolean flag = StringTools.isNullOrSpace(parameterString);
		String query = getAction(ignore, !flag);
		String queryStr = flag ? "" : parameterString.trim();
		return query + queryStr;
	}

	public String getAction() {
		HttpServletRequest request = ActionContext.getHttpServletRequest();
		if (request.getAttribute("action") != null)
			return (String) request.getAttribute("action");
		else {
			return request.getRequestURI() + ((request.getQueryString() == null) ? ""
					: ("?" + request.getQueryString()));
		}
	}

	public String purl(long page) {
		// Replaces the first ".rhtml", with any preceding underscore and digits, by "_page.rhtml":
		// /list_3.rhtml?a=1 with page 4 gives /list_4.rhtml?a=1.
		return getAction().replaceFirst("([_]{0,1}[0-9]*).rhtml", new StringBuilder("_").append(page).append(".rhtml").toString());
	}

	public String getReturnUrl() throws Exception {
		return "returnUrl_=" + URLEncoder.encode(getAction(), "UTF-8");
	}

	public String rh(String header, String def) throws Exception {
		String ret = ActionContext.getHttpServletRequest().getHeader(header);
		// A missing or blank header falls back to def.
		return ns(ret, def);
	}

	public String delRegex(String url) {
		if (url != null) {
			// Each parenthesized group is removed non-greedily: "/a(x)/b(y)" gives "/a/b".
			return url.replaceAll("\\(.*?\\)", "");
		}
		return url;
	}

	public boolean in(List list, Object o) {
		return list.contains(o);
	}

	public SqlTools getSqlTool() {
		return SqlTools.getInstance();
	}

}
