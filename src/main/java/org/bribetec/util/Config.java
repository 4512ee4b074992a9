/*
 * Loads the INI configuration once in a static block and turns its sections into ready-to-use
 * caches and plugin instances. [component] entries become ComponentInfo objects, [interceptor]
 * keys become regexes mapped to instantiated classes, [template-engine] entries become renderers,
 * and named [filter] keys pick implementation classes created by reflection. All state is static
 * and filled before any accessor runs, so callers only read it. A class that fails to load is
 * logged, and its field stays null.
 */
package org.bribetec.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bribetec.bean.ComponentInfo;
import org.bribetec.face.IAccessLimit;
import org.bribetec.face.IBeansConfig;
import org.bribetec.face.IFixedPosition;
import org.bribetec.face.IRenderer;
import org.bribetec.face.IStyleFrame;
import org.bribetec.face.IURLRewrite;
import org.bribetec.face.IViewUtil;
import org.bribetec.face.Interceptor;
import org.bribetec.filter.ActionParameter;
import org.bribetec.filter.bean.Style;
import org.bribetec.filter.page.PageTemplateFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置文件读取类
 */
public class Config {
	private static Logger logger = LoggerFactory.getLogger(Config.class);

	/** 配置文件的内容 */
	private static Hashtable<String, LinkedHashMap<String, String>> config;

	/** 组件配置文件 */
	private static Map<String, ComponentInfo> componentCache = new ConcurrentHashMap<String, ComponentInfo>();

	/** 拦截器的缓冲区 */
	private static Map<Pattern, Interceptor> interceptorCache = new HashMap<Pattern, Interceptor>();

	/** 模板引擎配置 */
	private static Map<String, IRenderer> templateEngineCache = new HashMap<String, IRenderer>();

	/** 要过滤的内容 */
	private static List<String> filter = null;

	/** 存取工具 */
	private static IAccessLimit accessLimit = null;

	/** 重新定位解析的文件 */
	private static IFixedPosition fixedPosition = null;

	/** 重新定位url */
	private static IURLRewrite urlRewrite = null;

	/** 视图处理工具 */
	private static IViewUtil viewUtil = null;

	/** 模板模式程序 */
	private static IStyleFrame styleFrame = null;

	/** 统一页面配置bean */
	private static IBeansConfig beansConfig = null;

	static {
		// 以默认配置文件为基础
		config = IniUtil.getTitle(Config.class.getResourceAsStream("/org/bribetec/config.ini"), Config.class.getResourceAsStream("/config.ini"));

		// 加载组件
		LinkedHashMap<String, String> section = config.get("component");
		// A missing section leaves the cache empty rather than failing.
		if (section != null) {
			for (Map.Entry<String, String> entry : section.entrySet()) {
				componentCache.put(entry.getKey(), new ComponentInfo(entry.getKey(), entry.getValue()));
			}
		}

		// 加载拦截器
		section = config.get("interceptor");
		if (section != null) {
			for (Map.Entry<String, String> entry : section.entrySet()) {
				try {
					// Each key is compiled with getPattern, and the value must name a class with a
					// public no-argument constructor that implements Interceptor.
					interceptorCache.put(getPattern(entry.getKey()), (Interceptor) Class.forName(entry.getValue()).newInstance());
				} catch (Exception e) {
					logger.error("拦截器配置错误:" + entry.getKey() + "=" + entry.getValue(), e);
				}
			}
		}

		// 模板引擎配置
		section = config.get("template-engine");
		if (section != null) {
			for (Map.Entry<String, String> entry : section.entrySet()) {
				try {
					templateEngineCache.put(entry.getKey(), (IRenderer) Class.forName(entry.getValue()).newInstance());
				} catch (Exception e) {
					logger.error("拦截器配置错误:" + entry.getKey() + "=" + entry.getValue(), e);
				}
			}
		}

		// Splits the [filter] uri value on commas and trims each part, so isFilter compares
		// against entries without surrounding spaces.
		String[] uris = getValue("filter", "uri").split(",");
		filter = new ArrayList<String>();
		for (String uri : uris) {
			filter.add(uri.trim());
		}

		String className = getValue("filter", "accessLimit"); // 权限配置接口
		if (!StringTools.isNullOrSpace(className)) {
			try {
				accessLimit = (IAccessLimit) Class.forName(className).newInstance();
			} catch (Exception e) {
				logger.error("存取控制类配置错误:" + className, e);
			}
		}

		className = getValue("filter", "FixedPosition"); // 重新定位解析的文件接口
		if (!StringTools.isNullOrSpace(className)) {
			try {
				fixedPosition = (IFixedPosition) Class.forName(className).newInstance();
			} catch (Exception e) {
				logger.error("重新定位解析的文件类配置错误:" + className, e);
			}
		}

		className = getValue("filter", "URLRewrite"); // 重新定位url接口
		if (!StringTools.isNullOrSpace(className)) {
			try {
				urlRewrite = (IURLRewrite) Class.forName(className).newInstance();
			} catch (Exception e) {
				logger.error("重新定位url配置错误:" + className, e);
			}
		}

		className = getValue("filter", "ViewUtil"); // 显示处理工具
		if (!StringTools.isNullOrSpace(className)) {
			try {
				viewUtil = (IViewUtil) Class.forName(className).newInstance();
			} catch (Exception e) {
				logger.error("显示处理工具配置错误:" + className, e);
			}
		}

		className = getValue("filter", "BeansConfig"); // 统一页面配置bean
		if (!StringTools.isNullOrSpace(className)) {
			try {
				beansConfig = (IBeansConfig) Class.forName(className).newInstance();
			} catch (Exception e) {
				logger.error("统一页面配置bean的类配置错误:" + className, e);
			}
		}
		
		className = getValue("filter", "StyleFrame"); // 模板模式程序
		// With no StyleFrame class configured, the frame comes from /style.xml on the classpath,
		// mapped to Style and initialised with the web path; if that resource is absent too,
		// styleFrame stays null.
		if (StringTools.isNullOrSpace(className)) {
			if (PageTemplateFactory.class.getResource("/style.xml")!=null){
				styleFrame = BeanXMLMapping.fromXML(PageTemplateFactory.class.getResourceAsStream("/style.xml"), Style.class).init(ActionParameter.getWebpath());
			}
		} else {
			try {
				styleFrame = (IStyleFrame) Class.forName(className).newInstance();
			} catch (Exception e) {
				logger.error("模板模式程序配置错误:" + className, e);
			}
		}
	}

	/** 获取IAccessLimit类 */
	public static IAccessLimit getAccessLimit() {
		return accessLimit;
	}
	
	/****************************************** 公开的方法 */

	public static LinkedHashMap<String, String> getValue(String title) {
		return config.get(title);
	}

	public static String getString(String title, String key) {
		String ret = getValue(title, key);
		// Missing sections or keys read as the empty string here, unlike getValue(title, key),
		// which returns null.
		return ret == null ? "" : ret;
	}

	public static boolean getBoolean(String title, String key) {
		String ret = getString(title, key).toLowerCase();
		// Matches case-insensitively after toLowerCase, so "TRUE" or "Y" give true; any other
		// value, including an absent key, gives false.
		if ("1".equals(ret) || "true".equals(ret) || "t".equals(ret) || "y".equals(ret)) {
			return true;
		}
		return false;
	}

	/**
	 * 根据名称获取渲染引擎
	 */
	public static IRenderer getRenderer() {
		// Uses the [template] engine value as a name in the [template-engine] cache; returns null
		// when either is missing or the engine class failed to load.
		return templateEngineCache.get(getValue("template", "engine"));
	}

	/**
	 * controller配置文件
	 */
	public static boolean isContainsComponent(String key) {
		return componentCache.containsKey(key);
	}

	/**
	 * controller配置文件
	 */
	public static ComponentInfo getComponent(String key) {
		// An unknown key is added as a ComponentInfo that uses the key for both arguments and is
		// kept, so later isContainsComponent calls for that key return true.
		if (!componentCache.containsKey(key)) {
			componentCache.put(key, new ComponentInfo(key, key));
		}
		return componentCache.get(key);
	}

	/**
	 * 获取需要刷新的html文件
	 */
	public static LinkedHashMap<String, String> getRefresh() {
		return config.get("refresh");
	}

	/** 获取拦截器 */
	public static List<Interceptor> getInterceptorList(String className) {
		List<Interceptor> ret = new ArrayList<Interceptor>();
		// Interceptors are kept in a HashMap, so the returned order follows its iteration order,
		// not the order in the configuration file.
		for (Map.Entry<Pattern, Interceptor> entry : interceptorCache.entrySet()) {
			if (matcher(entry.getKey(), className)) {
				ret.add(entry.getValue());
			}
		}
		return ret;
	}

	/** 是否过滤内容 */
	public static boolean isFilter(String postfix) {
		return filter.contains(postfix);
	}

	/******************************************** 私有方法 ***************************************/

	/** 根据名称获取 */
	private static String getValue(String title, String key) {
		// Returns null both for a missing section and for a missing key.
		if (config.get(title) == null || !config.get(title).containsKey(key))
			return null;
		return config.get(title).get(key);
	}

	/** 根据当前内容获取字符流 */
	private static Pattern getPattern(String key) {
		// ".." is swapped for a placeholder first so that the single-dot escape does not touch it.
		// Then "." becomes a literal dot, "*" matches word characters, and the placeholder matches
		// word characters and dots. For example, "org..*Action" becomes "org[\w\.]*[\w]*Action".
		String reg = StringTools.replace(key, "..", "。。");
		reg = StringTools.replace(reg, ".", "\\.");
		reg = StringTools.replace(reg, "*", "[\\w]*");
		reg = StringTools.replace(reg, "。。", "[\\w\\.]*");
		return Pattern.compile(reg);
	}

	/** 获取是否匹配的一个值 */
	private static boolean matcher(Pattern p, String str) {
		// A bare "*" key compiles to this pattern and matches every name. It is special-cased
		// because find would stop at the first run of word characters, e.g. "org" in "org.Foo",
		// and fail the equality check.
		if ("[\\w]*".equals(p.pattern())) {
			return true;
		}
		Matcher matcher = p.matcher(str);
		if (matcher.find()) {
			// Only the first match is compared with the whole name, so "a\.[\w]*" accepts "a.Foo"
			// but rejects "x.a.Foo", whose first match is "a.Foo".
			return str.equals(matcher.group());
		}
		return false;
	}

	/** 获取重新定位解析的文件接口 */
	public static IFixedPosition getFixedPosition() {
		return fixedPosition;
	}

	/** 获取重新定位url接口 */
	public static IURLRewrite getUrlRewrite() {
		return urlRewrite;
	}

	/** 获取视图处理工具 */
	public static IViewUtil getViewUtil() {
		return viewUtil;
	}
	
	/** 获取是否开发状态 */
	public static boolean isDevModle(){
		// Returns true unconditionally; no configuration key is consulted.
		return true;
	}

	/** 获取统一页面配置bean */
	public static IBeansConfig getBeansConfig() {
		return beansConfig;
	}

	/** 获取模板模式程序 */
	public static IStyleFrame getStyleFrame() {
		return styleFrame;
	}

	/** 获取默认的页面 */
	public static String getDefaultPage() {
		String ret = getValue("filter", "DefaultPage");
		// Falls back to index.html only when DefaultPage is absent; an empty value is returned as
		// is.
		if (ret == null) {
			ret = "index.html";
		}
		return ret;
	}

}
