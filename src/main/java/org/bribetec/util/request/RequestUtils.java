/*
 * Request helpers that read the current thread's request and response from ActionContext, plus
 * reflective binding of a parameter map onto an object's fields. setData finds fields,
 * HTML-filters string values by annotation, converts each value to the field type and sets it.
 */
package org.bribetec.util.request;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.bribetec.filter.ActionContext;
import org.bribetec.util.StringTools;
import org.bribetec.util.request.annotation.HtmlParameter;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请求处理工具：客户端信息、Cookie和把请求参数设置到对象
 */
public class RequestUtils {
	private static Logger logger = LoggerFactory.getLogger(RequestUtils.class);

	/** 获取客户端的IP地址 */
	public static String getIpAddr() {
		// Requires ActionContext to hold a request for this thread; there is no null check here.
		HttpServletRequest request = ActionContext.getHttpServletRequest();
		String ip = request.getHeader("X-Forwarded-For");
		if (StringTools.isNullOrSpace(ip) || "unknown".equalsIgnoreCase(ip))
			return request.getRemoteAddr();
		return ip.split(",")[0].trim();
	}

	/** 是否是搜索引擎的爬虫 */
	public static boolean isRobot() {
		HttpServletRequest request = ActionContext.getHttpServletRequest();
		// Unlike the other helpers this tolerates a missing request and then answers false.
		String agent = request == null ? null : request.getHeader("User-Agent");
		// Substring match on the lowercased agent, e.g. "Googlebot/2.1" matches via "bot".
		return agent != null && agent.toLowerCase().matches(".*(bot|spider|crawl|slurp).*");
	}

	/** 客户端是否支持gzip压缩 */
	public static boolean isSupportGzip() {
		String encoding = ActionContext.getHttpServletRequest().getHeader("Accept-Encoding");
		return encoding != null && encoding.toLowerCase().indexOf("gzip") >= 0;
	}

	public static String getCookieValue(String name) {
		// Returns the first cookie with that name, or null when there is none or the request has
		// no cookies.
		Cookie[] cookies = ActionContext.getHttpServletRequest().getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(name))
					return cookie.getValue();
			}
		}
		return null;
	}

	/** 设置Cookie，maxAge为秒数，-1表示关闭浏览器即失效 */
	public static void setCookie(String name, String value, int maxAge) {
		Cookie cookie = new Cookie(name, value);
		// Root path makes the cookie visible to every path of the host.
		cookie.setPath("/");
		cookie.setMaxAge(maxAge);
		ActionContext.getHttpServletResponse().addCookie(cookie);
	}

	/** 删除Cookie，root表示Cookie在根路径下，否则在当前应用的路径下 */
	public static void deleteCookie(String name, boolean root) {
		Cookie cookie = new Cookie(name, null);
		// The path must equal the one the cookie was set with, or the browser keeps the old
		// cookie; a max age of 0 asks it to delete the cookie.
		cookie.setPath(root ? "/" : ActionContext.getHttpServletRequest().getContextPath());
		cookie.setMaxAge(0);
		ActionContext.getHttpServletResponse().addCookie(cookie);
	}

	/**
	 * 获取类的非静态属性，属性名为key
	 * @param onlyDeclared 为true时只取本类声明的属性，否则包含父类的属性
	 */
	public static Map<String, Field> getFields(Class<?> clazz, boolean onlyDeclared) {
		// Recursion adds superclass fields first, so a subclass field hides a same-named parent
		// field while keeping declaration order; it stops at a class with no superclass.
		Map<String, Field> ret = new LinkedHashMap<String, Field>();
		if (!onlyDeclared && clazz.getSuperclass() != null)
			ret.putAll(getFields(clazz.getSuperclass(), false));
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()))
				ret.put(field.getName(), field);
		}
		return ret;
	}

	/** 把数据按同名属性设置到对象中 */
	public static void setData(Map<String, Object> data, Object target) {
		if (data == null)
			return;
		// Inherited fields are bound too; keys without a matching field are ignored.
		Map<String, Field> fields = getFields(target.getClass(), false);
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			Field field = fields.get(entry.getKey());
			// Final fields are skipped so no constant is overwritten.
			if (field == null || Modifier.isFinal(field.getModifiers()))
				continue;
			Object value = entry.getValue();
			try {
				if (value instanceof String[] && String[].class.equals(field.getType())) {
					// Filters a copy, leaving the caller's array untouched.
					String[] vs = ((String[]) value).clone();
					for (int i = 0; i < vs.length; i++)
						vs[i] = filterHtml(field, vs[i]);
					value = vs;
				} else if (String.class.equals(field.getType())) {
					// A String field takes the first element of an array value, then filtering.
					value = filterHtml(field, (String) convert(value, String.class));
				}
				setPropValue(target, field, entry.getKey(), value);
			} catch (Exception e) {
				logger.debug("属性{}设置失败:{}", entry.getKey(), e.getMessage());
			}
		}
	}

	/** 按属性的类型转换后设置属性值 */
	public static void setPropValue(Object target, Field field, String name, Object value) throws Exception {
		Object v = convert(value, field.getType());
		// A null for a primitive field leaves the field's current value.
		if (v == null && field.getType().isPrimitive())
			return;
		// Needed to write private fields.
		field.setAccessible(true);
		field.set(target, v);
	}

	// 按@HtmlParameter的级别处理html内容，没有注解时转义<和>
	private static String filterHtml(Field field, String value) {
		if (value == null)
			return null;
		// Without the annotation angle brackets are escaped: "<b>x</b>" becomes
		// "&lt;b&gt;x&lt;/b&gt;".
		if (!field.isAnnotationPresent(HtmlParameter.class))
			return value.replace("<", "&lt;").replace(">", "&gt;");
		switch (field.getAnnotation(HtmlParameter.class).level()) {
		case Simple:
			// Strips every tag, even across line breaks because of (?s): "<b>x</b>" gives "x".
			return value.replaceAll("(?s)<[^>]*>", "");
		case Normal:
			// 按白名单清理：只留常用的排版标签和属性，链接只许http、https、ftp、mailto和相对地址
			return Jsoup.clean(value, "http://localhost/",
					Safelist.relaxed().addAttributes(":all", "style", "class").preserveRelativeLinks(true),
					new Document.OutputSettings().prettyPrint(false));
		// Any other level, Free included, returns the text unchanged.
		default:
			return value;
		}
	}

	private static Object convert(Object value, Class<?> type) throws Exception {
		// A value already of the target type, or null, is returned as is.
		if (value == null || type.isInstance(value))
			return value;
		if (type.isArray()) {
			// A single value becomes a one-element array and each element is converted
			// recursively, e.g. "5" to int[] gives [5].
			Object[] vs = value instanceof Object[] ? (Object[]) value : new Object[] { value };
			Object ret = Array.newInstance(type.getComponentType(), vs.length);
			for (int i = 0; i < vs.length; i++)
				Array.set(ret, i, convert(vs[i], type.getComponentType()));
			return ret;
		}
		// For a non-array target only the first element is used; an empty array becomes null.
		if (value instanceof Object[])
			value = ((Object[]) value).length > 0 ? ((Object[]) value)[0] : null;
		if (value == null || String.class.equals(type))
			return value == null ? null : value.toString();
		String str = value.toString().trim();
		// Blank text gives null for object types; for primitives it goes on, so e.g. "" to int
		// throws NumberFormatException, which setData catches.
		if (str.length() == 0 && !type.isPrimitive())
			return null;
		if (type == int.class || type == Integer.class)
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(str);
		if (type == long.class || type == Long.class)
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(str);
		if (type == double.class || type == Double.class)
			return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(str);
		if (type == float.class || type == Float.class)
			return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(str);
		if (type == short.class || type == Short.class)
			return value instanceof Number ? ((Number) value).shortValue() : Short.valueOf(str);
		if (type == BigDecimal.class)
			return new BigDecimal(str);
		// Only "1" and "true" in any case are true; everything else, blank included, is false.
		if (type == boolean.class || type == Boolean.class)
			return "1".equals(str) || "true".equalsIgnoreCase(str);
		if (Date.class.equals(type)) {
			// Picks the pattern by length: over 16 characters parses seconds, 11 to 16 parses
			// minutes, otherwise date only.
			String fmt = str.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : str.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
			return new SimpleDateFormat(fmt).parse(str);
		}
		// Unhandled types are returned unconverted, so Field.set may reject them and setData skips
		// the property.
		return value;
	}
}
