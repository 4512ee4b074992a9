/*
 * Servlet filter that routes HTTP requests by URI: paths without a dot redirect to the default
 * page, action-suffix paths create a class and call a named method on it, and other filtered
 * extensions render a page template. doFilter stores the request and response in ActionContext,
 * offers the request to the optional URL rewriter, then calls the three-argument dispatch;
 * requests it declines go down the chain. Action results are strings with a prefix (redirect:,
 * true:, false:, file:, json:) or an IResultProcess. Headers come from the static table that init
 * loads, and each body is written once, gzip-compressed when the client accepts it.
 */
package org.bribetec.filter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPOutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bribetec.cache.CacheManager;
import org.bribetec.cache.impl.LRUCache;
import org.bribetec.face.IAccessLimit;
import org.bribetec.face.IResultProcess;
import org.bribetec.filter.page.PageComponent;
import org.bribetec.filter.page.PageTemplateFactory;
import org.bribetec.util.Config;
import org.bribetec.util.IniUtil;
import org.bribetec.util.JSONUtil;
import org.bribetec.util.StringTools;
import org.bribetec.util.request.RequestUtils;
import org.bribetec.util.request.UploadTools;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @title ActionFilter
 * @package org.bribetec.filter
 * @description 请求分发过滤器，处理Action请求和页面请求
 */
public class ActionFilter implements Filter {

	/**
	 * Header name/value maps keyed by lowercase file extension, or "*" for every request, built by
	 * IniUtil.getTitle from two ini resources; init must set it before requests arrive, since
	 * initHeader and the file: branch read it directly.
	 */
	public static Hashtable<String, LinkedHashMap<String, String>> headers;
	private static Logger logger = LoggerFactory.getLogger(ActionFilter.class);
	/**
	 * Null when no periodic tasks are configured, which is why destroy checks it.
	 */
	private Timer timer;

	public void init(FilterConfig filterConfig) throws ServletException {
		// The real path of the web root; ActionParameter drops a trailing separator so getFile can
		// append "/".
		ActionParameter.setWebpath(filterConfig.getServletContext().getRealPath("/"));
		headers = IniUtil.getTitle(this.getClass().getResourceAsStream("/org/bribetec/HeaderFilter.ini"),
				this.getClass().getResourceAsStream("/HeaderFilter.ini"));
		// 按配置启动定时任务，配置值为间隔秒数
		LinkedHashMap<String, String> refresh = Config.getRefresh();
		if (refresh != null) {
			// Daemon timer, so it does not keep the JVM alive; destroy cancels it.
			timer = new Timer(true);
			for (Map.Entry<String, String> entry : refresh.entrySet()) {
				try {
					// Each key is a TimerTask class name created through its no-arg constructor;
					// it runs at once and then every value seconds, e.g. "60" gives a 60000 ms
					// period. A bad entry is printed and skipped so the other tasks still start.
					timer.schedule((TimerTask) Class.forName(entry.getKey()).newInstance(), new Date(),
							new Long(entry.getValue()) * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void destroy() {
		if (timer != null)
			timer.cancel();
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		if (request instanceof HttpServletRequest) {
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			// Stored before anything else because parse later reads the current request back from
			// ActionContext.
			ActionContext.setRequestResponse(httpRequest, httpResponse);
			// A configured rewriter that returns true has already answered the request, so nothing
			// else runs.
			if (Config.getUrlRewrite() != null && Config.getUrlRewrite().rewrite(httpRequest, httpResponse)) {
				return;
			}
			if (dispatch(httpRequest, httpResponse, chain))
				return;
		}
		// Non-HTTP requests and extensions that Config.isFilter does not accept continue down the
		// chain.
		chain.doFilter(request, response);
	}

	/**
	 * Runs the action method through MethodUtil and writes the response according to the returned
	 * value; a null result, or a type other than String or IResultProcess, writes nothing here.
	 */
	private void execute(Object instance, String method, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Object ret = MethodUtil.execute(instance, method, null);
		if (ret != null && ret instanceof String) {
			String r = ret.toString();
			logger.debug("来自{}的用户请求{}，处理结果为：" + r, RequestUtils.getIpAddr(), request.getRequestURI());
			// Absolute URLs are used as they are; others get the context path, e.g.
			// "redirect:user/list.html" under context "/app" goes to "/app/user/list.html".
			if (r.startsWith("redirect:")) {
				r = r.replaceFirst("redirect:", "");
				if (r.startsWith("http://") || r.startsWith("https://")) {
					response.sendRedirect(r);
				} else if (r.startsWith("/")) {
					response.sendRedirect(request.getContextPath() + r);
				} else {
					response.sendRedirect(request.getContextPath() + "/" + r);
				}
			} else if (r.startsWith("true:")) {
				// true: and false: wrap the rest in a JSON success/message object, e.g. "false:no
				// name" gives success false and message "no name".
				outJsonMsg(response, true, r.replaceFirst("true:", ""));
			} else if (r.startsWith("false:")) {
				outJsonMsg(response, false, r.replaceFirst("false:", ""));
			} else if (r.startsWith("file:")) {
				// file: renders the named page, relative to the web root, with the html headers
				// and status 200.
				initHeader(response, headers.get("html"));
				dispatch(HttpServletResponse.SC_OK, getFile(r.replaceFirst("file:", "")), request, response);
			} else if (r.startsWith("json:")) {
				// json: sends the rest unchanged as UTF-8 text and skips the toAscii conversion
				// that out can apply.
				response.setLocale(Locale.CHINA);
				response.setCharacterEncoding("UTF-8");
				response.setContentType("text/plain; charset=utf-8");
				pout(response, r.replaceFirst("json:", ""));
			} else {
				// Any other string is the response body.
				out(response, r);
			}
		} else if (ret != null && ret instanceof IResultProcess) {
			((IResultProcess) ret).process(request, response);
		}
	}

	/**
	 * Renders a page file with the given status; a missing file falls back to the configured
	 * noexists page with 404, and any exception falls back to the error page with 500.
	 */
	private void dispatch(int status, String filename, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			// When an IFixedPosition is configured, its file wins for 200 responses; for other
			// statuses only its directory is kept and joined with the requested file's name, e.g.
			// fixed "/w/m/a.html" and "/w/err/403.html" give "/w/m/403.html". A null from it falls
			// back to filename.
			String fname = Config.getFixedPosition() == null ? filename
					: Config.getFixedPosition().getFile(request);
			if (status == HttpServletResponse.SC_OK) {
				fname = fname == null ? filename : fname;
			} else {
				fname = fname != null
						? fname.substring(0, fname.lastIndexOf(File.separatorChar))
								+ filename.substring(filename.lastIndexOf(File.separatorChar))
						: filename;
			}
			// The map from UploadTools.getParameter serves as the template data.
			Map<String, Object> context = UploadTools.getParameter(request);
			if (!new File(fname).exists()) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				logger.warn("请求的文件【{}】不存在,转向默认的错误显示页面", fname);
				out(response,
						parse(getFile(Config.getString("filter", "noexists")), context, response));
			} else {
				response.setStatus(status);
				out(response, parse(fname, context, response));
			}
		} catch (Exception e) {
			// The error page gets only ERROR_MSG as data, not the request parameters.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			logger.error("处理请求发生错误，转向错误页面", e);
			Map<String, Object> p = new HashMap<String, Object>();
			p.put("ERROR_MSG", e.getMessage());
			out(response, parse(getFile(Config.getString("filter", "error")), p, response));
		}
	}

	/**
	 * For requests that RequestUtils.isRobot accepts, a page whose "action" request attribute ends
	 * in .html is served from CacheManager, keyed by server name and that attribute, and after
	 * rendering it is stored for ten minutes (600000 ms) unless in dev mode; otherwise the
	 * template is parsed with the context on every call.
	 */
	private String parse(String filename, Map<String, Object> context, HttpServletResponse response) {
		String key = null;
		String domain = null;
		if (RequestUtils.isRobot()) {
			domain = ActionContext.getHttpServletRequest().getServerName();
			key = (String) ActionContext.getHttpServletRequest().getAttribute("action");
			if (key != null && key.endsWith(".html") && CacheManager.contains(domain, key)) {
				return CacheManager.get(domain, key).toString();
			}
		}
		PageComponent pc = PageTemplateFactory.getPageTemplate(filename);
		// A null template means there is no such file: status becomes 404 and a fixed text is
		// returned instead of throwing.
		if (pc == null) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			logger.warn("请求的文件【{}】不存在", filename);
			return "You access the file does not exist!";
		}
		String ret = pc.parse(context);
		if (RequestUtils.isRobot() && key != null && key.endsWith(".html") && !Config.isDevModle()) {
			CacheManager.put(domain, key, ret, 10 * 60 * 1000);
		}
		return ret;
	}

	/**
	 * Joins the web root and a relative name with "/", e.g. "/srv/app" and "err/404.html" give
	 * "/srv/app/err/404.html".
	 */
	private String getFile(String fname) {
		return new StringBuilder().append(ActionParameter.getWebpath()).append("/").append(fname)
				.toString();
	}

	/**
	 * Returns false only when Config.isFilter rejects the extension, so doFilter passes the
	 * request on; every other outcome counts as handled, including exceptions, which are logged
	 * and set status 500.
	 */
	private boolean dispatch(HttpServletRequest request, HttpServletResponse response,
			FilterChain chain) {
		try {
			String uri = request.getRequestURI();
			// A URI with no dot is treated as a directory, e.g. "/app/shop" redirects to
			// "/app/shop/index.html" when the default page is index.html.
			if (uri.indexOf('.') < 0) {
				response.sendRedirect(request.getRequestURI()
						+ (request.getRequestURI().endsWith("/") ? "" : "/") + Config.getDefaultPage());
				return true;
			}
			// Headers are added before the filter check, so passed-through requests get them too.
			initHeader(request, response);
			if (!Config.isFilter(uri.substring(uri.lastIndexOf('.') + 1).toLowerCase())) {
				return false;
			}
			request.setCharacterEncoding("UTF-8");
			logger.info("来自{}的用户请求{}", RequestUtils.getIpAddr(), request.getServerName() + uri);
			// A global IAccessLimit that refuses sends its failure page with 403, for actions and
			// pages alike.
			if (Config.getAccessLimit() != null && !Config.getAccessLimit().accessLimit()) {
				dispatch(HttpServletResponse.SC_FORBIDDEN, getFile(Config.getAccessLimit().failure()), request, response);
			} else {
				// For action URIs the class is loaded by name, a new instance is created per
				// request, request data is copied onto it, and then the method runs.
				if (uri.endsWith(ActionParameter.getActionPostfix())) {
					String[] classMethod = getClassMethod(request);
					Class<?> clz = Class.forName(classMethod[0]);
					Object instance = clz.newInstance();
					if (setParameter(instance, request, response))
						execute(instance, classMethod[1], request, response);
				} else {
					// Other filtered URIs render the file at the servlet path under the web root.
					dispatch(HttpServletResponse.SC_OK, getFile(request.getServletPath()), request, response);
				}
			}
		} catch (Exception e) {
			logger.error("响应请求发生错误", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return true;
	}

	/**
	 * An action that implements IAccessLimit checks itself first; on refusal its failure page is
	 * sent with 403, and false stops the method from running. Otherwise RequestUtils.setData
	 * copies the request parameters onto the instance.
	 */
	private boolean setParameter(Object instance, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		if (instance instanceof IAccessLimit) {
			IAccessLimit accessLimit = (IAccessLimit) instance;
			if (!accessLimit.accessLimit()) {
				logger.warn("来自{}的用户请求{}，没有权限转向默认的403错误显示页面", RequestUtils.getIpAddr(), request.getRequestURI());
				dispatch(HttpServletResponse.SC_FORBIDDEN, getFile(accessLimit.failure()), request, response);
				return false;
			}
		}
		RequestUtils.setData(UploadTools.getParameter(request), instance);
		return true;
	}

	/**
	 * Maps full request URIs to {class name, method name}, holding up to 1000 entries.
	 */
	private static LRUCache<String, String[]> classMethodCache = new LRUCache<String, String[]>(1000);

	/**
	 * Without '!', the last path segment reads class.method.suffix, e.g.
	 * "/app/action.user.list.do" gives class "action.user" and method "list", and the class must
	 * sit in the root package. With '!', the path before '!' becomes a package under root plus a
	 * capitalised class ending in Action, e.g. "/shop/user!list.do" with root "action" gives
	 * "action.shop.UserAction" and method "list". Results are cached under the full URI, but a
	 * rejected class is thrown each time and never cached.
	 */
	private static String[] getClassMethod(HttpServletRequest request) throws ClassNotFoundException {
		String uri = request.getRequestURI();
		if (!classMethodCache.containsKey(uri)) {
			// 去掉上下文路径后解析类名和方法名
			uri = uri.replaceFirst(request.getContextPath(), "");
			String root = Config.getString("filter", "root");
			if (StringTools.isNullOrSpace(root)) {
				logger.warn("配置文件中标头为filter的root值没设置，采用默认的action包。");
				root = "action";
			}
			if (uri.indexOf('!') < 0) {
				String[] ret = new String[2];
				uri = uri.substring(uri.lastIndexOf("/") + 1);
				uri = uri.substring(0, uri.lastIndexOf("."));
				ret[0] = uri.substring(0, uri.lastIndexOf("."));
				ret[1] = uri.substring(uri.lastIndexOf(".") + 1);
				// 只调用root包下的类
				if (!ret[0].startsWith(root + "."))
					throw new ClassNotFoundException(ret[0]);
				classMethodCache.put(request.getRequestURI(), ret);
			} else {
				String[] parts = uri.split("!");
				parts[0] = parts[0].replaceAll("\\/", ".");
				if (parts[0].startsWith(".")) {
					parts[0] = parts[0].substring(1);
				}
				parts[1] = parts[1].substring(0, parts[1].indexOf("."));
				String pkg = root + (parts[0].lastIndexOf(".") < 0 ? "" : "."
						+ parts[0].substring(0, parts[0].lastIndexOf(".")));
				String simpleName = parts[0].substring(parts[0].lastIndexOf(".") + 1);
				parts[0] = pkg + "." + (simpleName.substring(0, 1).toUpperCase() + simpleName.substring(1));
				if (!parts[0].endsWith("Action")) {
					parts[0] += "Action";
				}
				classMethodCache.put(request.getRequestURI(), parts);
			}

		}
		return classMethodCache.get(request.getRequestURI());
	}

	/**
	 * Adds the "*" headers to every response, then those for the URI's lowercase extension, e.g.
	 * ".JS" uses the "js" map.
	 */
	private void initHeader(HttpServletRequest request, HttpServletResponse response) {
		String uri = request.getRequestURI();
		if (headers.containsKey("*"))
			initHeader(response, headers.get("*"));
		if (uri.indexOf(".") > 0) {
			String postfix = uri.substring(uri.lastIndexOf(".") + 1).toLowerCase();
			if (headers.containsKey(postfix))
				initHeader(response, headers.get(postfix));
		}
	}

	/**
	 * Uses addHeader, so a name found in both maps is sent twice.
	 */
	private void initHeader(HttpServletResponse response, LinkedHashMap<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet())
			response.addHeader(entry.getKey(), entry.getValue());
	}

	/**
	 * Replaces each char above 0x2500 with a decimal character reference, e.g. char 20013 becomes
	 * "&#20013;"; lower chars are copied as they are.
	 */
	private static String toAscii(String str) {
		char[] cc = str.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cc.length; i++) {
			if (cc[i] > 0x2500) {
				sb.append("&#").append((int) cc[i]).append(";");
			} else {
				sb.append(cc[i]);
			}
		}
		return sb.toString();
	}

	private void outJsonMsg(HttpServletResponse response, boolean result, String msg) throws Exception {
		response.setLocale(Locale.CHINA);
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/plain; charset=utf-8");

		// The message is escaped by JSONUtil.toJson, and result prints as true or false.
		pout(response, "{\r\n" + "	\"success\":" + result + ",\r\n"
				+ "	\"message\": " + JSONUtil.toJson(msg) + "\r\n}");
	}

	private void out(HttpServletResponse response, String str) throws Exception {
		// When filter.encoding is true, the body goes through toAscii before it is written.
		pout(response, Config.getBoolean("filter", "encoding") ? toAscii(str) : str);
	}

	/**
	 * Writes the whole string as UTF-8 and closes the stream, so each response gets one body; with
	 * gzip support, the Content-Encoding and Vary headers are added before the stream is opened.
	 */
	private void pout(HttpServletResponse response, String str) throws Exception {
		if (RequestUtils.isSupportGzip()) {
			response.addHeader("Content-Encoding", "gzip");
			response.addHeader("Vary", "Accept-Encoding");
			ServletOutputStream out = response.getOutputStream();
			GZIPOutputStream gzipStream = new GZIPOutputStream(out);
			OutputStreamWriter ow = new OutputStreamWriter(gzipStream, "UTF-8");
			ow.append(str);
			ow.flush();
			ow.close();
			gzipStream.flush();
			gzipStream.finish();
			gzipStream.close();
			out.close();
		} else {
			ServletOutputStream out = response.getOutputStream();
			OutputStreamWriter ow = new OutputStreamWriter(out, "UTF-8");
			ow.append(str);
			ow.flush();
			ow.close();
			out.close();
		}
	}

}
