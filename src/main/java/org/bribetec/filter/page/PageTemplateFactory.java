/*
 * Builds PageComponent objects from template files and caches them. parse prepends configured bean
 * tags to the file, turns each bean tag into a PageBean and removes the tag from the text. It then
 * wraps the result in the page's frame template, if one applies, and moves all ttop content to the
 * top. getPageTemplate caches results per server name and file path unless dev mode is on. The
 * overload tries several base directories in turn.
 */
package org.bribetec.filter.page;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bribetec.exception.KnowException;
import org.bribetec.face.IPretreatment;
import org.bribetec.filter.ActionContext;
import org.bribetec.filter.ActionParameter;
import org.bribetec.util.Config;
import org.bribetec.util.FileTool;
import org.bribetec.util.StringTools;

public final class PageTemplateFactory {

	/**
	 * Keys come from getPath, so each server name keeps its own copy of the same file.
	 */
	private static Map<String, PageComponent> cache = new ConcurrentHashMap<>();

	private static String getBeans(String file) {
		if (Config.getBeansConfig() != null) {
			return Config.getBeansConfig().getBeans(file);
		}
		return "";
	}

	private static PageComponent parse(String file) {
		PageComponent ret = new PageComponent(file);
		String body = getBeans(file) + FileTool.readFile(file);
		// Matches either a self-closing <bean .../> or <bean ...>body</bean>; group 1 is the
		// attribute text and group 5 the body, which is null for the self-closing form.
		String regex = "<bean[\\s]*(.*?)((/>{1})|(>[\\s]*(.*?)[\\s]*</bean>))";
		// Only double-quoted name="value" pairs are read; attribute names are matched regardless
		// of case.
		String attrRegex = "([\\w]+)[\\s]*=[\\s]*[\"](.*?)[\"]";
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Pattern subp = Pattern.compile(attrRegex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher matcher = pattern.matcher(body);
		Matcher subm;
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// The position counts only beans kept so far, so pretreatment beans and skipped tags
			// do not move later indexes.
			PageBean pc = new PageBean(matcher.group(5), ret.getComponentList().size() * 10 + 1, matcher.group());
			pc.getAttrs().put("content", matcher.group(5));
			// escaped quotes are masked while the attributes are parsed
			String attrs = matcher.group(1) == null ? "" : matcher.group(1).replaceAll("\\\\\"", "@``@");
			subm = subp.matcher(attrs);
			while (subm.find()) {
				if ("name".equals(subm.group(1).toLowerCase())) {
					pc.setName(subm.group(2));
				} else if ("type".equals(subm.group(1).toLowerCase())) {
					String type = subm.group(2);
					// Attributes are applied in the order written, so a method attribute placed
					// before a known type alias is overwritten by the alias's own method.
					if(Config.isContainsComponent(type)){
						pc.setType(Config.getComponent(type).getClazz().getName());
						pc.setMethod( Config.getComponent(type).getMethod());
					}else{
						pc.setType(type);
					}
				} else if ("method".equals(subm.group(1).toLowerCase())) {
					pc.setMethod(subm.group(2));
				} else if ("index".equals(subm.group(1).toLowerCase())) {
					pc.setIndex(subm.group(2));
				} else if ("noset".equals(subm.group(1).toLowerCase())) {
					pc.setNoset(new Boolean(subm.group(2)));
				} else if ("ignore".equals(subm.group(1).toLowerCase())) {
					pc.setIgnore(new Boolean(subm.group(2)));
				} else {
					pc.getUnDefineAttrs().put(subm.group(1), subm.group(2).replaceAll("@``@", "\""));
				}
				// Every attribute, including the recognised ones, is also copied into attrs with
				// quotes restored, for the bean to read through getExtAttrs.
				pc.getAttrs().put(subm.group(1), subm.group(2).replaceAll("@``@", "\""));
			}
			String repStr = "";
			// A pretreatment bean runs now, while the file is parsed; the string it returns
			// replaces its tag, and it is not added to the bean list.
			if (IPretreatment.class.isAssignableFrom(pc.getTargetClass())) {
				try {
					IPretreatment pre = (IPretreatment) pc.getTargetClass().newInstance();
					repStr = pre.exec(new File(file), ret, pc);
				} catch (Exception e) {
					// ignore="false"时转向错误页面
					if (!pc.isIgnore())
						throw new KnowException(e.getMessage());
					e.printStackTrace();
				}
			} else if (!StringTools.isNullOrSpace(pc.getName()) && !StringTools.isNullOrSpace(pc.getType())) {
				ret.getComponentList().add(pc);
			}
			// quoteReplacement makes "$" and "\" in the returned text literal instead of group
			// references.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(repStr));
		}
		matcher.appendTail(sb);
		String styleFile = Config.getStyleFrame() == null ? null
				: Config.getStyleFrame().getStyleFrame(file);
		if (!StringTools.isNullOrSpace(styleFile)) {
			PageComponent fw = getPageTemplate(styleFile);
			if (fw != null) {
				// The frame is loaded through getPageTemplate, so it is parsed and cached like a
				// page; "{MAIN}" in its text is replaced by this page's body, and its beans are
				// added here and later run in index order.
				ret.setContent(StringTools.replace(fw.getContent(), "{MAIN}", sb.toString()));
				ret.getComponentList().addAll(fw.getComponentList());
			} else {
				ret.setContent(sb.toString());
			}
		} else {
			ret.setContent(sb.toString());
		}
		// content inside <ttop> tags is moved to the top of the page
		regex = "<ttop>(.*?)</ttop>";
		pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		matcher = pattern.matcher(ret.getContent());
		StringBuffer ttop = new StringBuffer();
		sb = new StringBuffer();
		// The bodies of all ttop blocks are joined in document order, and the rest of the text
		// follows them.
		while (matcher.find()) {
			ttop.append(matcher.group(1));
			matcher.appendReplacement(sb, "");
		}
		matcher.appendTail(sb);
		ttop.append(sb);
		ret.setContent(ttop.toString());
		return ret;
	}

	public static PageComponent getPageTemplate(String file) {
		File fp = new File(file);
		PageComponent ret = null;
		if (fp.exists() && !fp.isDirectory()) {
			// Dev mode parses the file again on every call, so edits show up at once.
			if (Config.isDevModle()) {
				ret = parse(fp.getPath());
			} else {
				if (!cache.containsKey(getPath(fp.getPath()))) {
					ret = parse(fp.getPath());
					cache.put(getPath(fp.getPath()), ret);
				} else
					ret = cache.get(getPath(fp.getPath()));
			}
		}
		return ret;
	}

	private static String getPath(String path) {
		if (ActionContext.getHttpServletRequest() == null)
			return path;
		return ActionContext.getHttpServletRequest().getServerName() + path;
	}

	/**
	 * Tries the file as given, then path + "/" + file, then the include path + file with no
	 * separator added, then the web path + "/" + file. The first existing non-directory wins, and
	 * null is returned when none exists.
	 */
	public static PageComponent getPageTemplate(String path, String file) {
		PageComponent ret = getPageTemplate(file);
		if (ret != null)
			return ret;
		String f = StringTools.str(path, "/", file);
		ret = getPageTemplate(f);
		if (ret != null)
			return ret;
		f = ActionParameter.getIncludePath() + file;
		ret = getPageTemplate(f);
		if (ret != null)
			return ret;
		f = ActionParameter.getWebpath() + "/" + file;
		return getPageTemplate(f);
	}

}
