/*
 * Keeps a per-session breadcrumb trail as a LinkedHashMap in the session attribute "Breadcrumb",
 * keyed by each crumb's id in insertion order. creatCrumb starts a new trail holding only the
 * current page. addCrumb appends the current page, or, when that page is already in the trail,
 * cuts off everything after it. Each crumb is built from the request URI, the page's extension
 * attributes and the view's action, and current keeps the one built by the latest call.
 */
package org.bribetec.plugin.simple.crumb;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.bribetec.filter.ActionContext;
import org.bribetec.filter.page.PageBean;
import org.bribetec.util.Config;
import org.bribetec.util.ViewTools;

public class Breadcrumb {
	private static final String BREADCRUMB = "Breadcrumb";
	private Crumb current;

	public void creatCrumb() {
		HttpServletRequest request = ActionContext.getHttpServletRequest();
		LinkedHashMap<String, Crumb> tmp = new LinkedHashMap<String, Crumb>();
		current = initCrumb();
		tmp.put(current.getId(), current);
		request.getSession().setAttribute(BREADCRUMB, tmp);
	}

	public void addCrumb() {
		if (ActionContext.getHttpServletRequest().getSession().getAttribute(BREADCRUMB) != null) {
			LinkedHashMap<String, Crumb> tmp = (LinkedHashMap) ActionContext.getHttpServletRequest().getSession()
					.getAttribute(BREADCRUMB);
			current = initCrumb();
			// Putting an existing key keeps its original position in a LinkedHashMap, so
			// revisiting an earlier page leaves it in place and the loop below trims the later
			// crumbs.
			tmp.put(current.getId(), current);
			// drop every crumb that follows the current one
			Iterator<Map.Entry<String, Crumb>> it = tmp.entrySet().iterator();
			boolean flag = false;
			while (it.hasNext()) {
				Map.Entry<String, Crumb> entry = it.next();
				if (flag) {
					it.remove();
				}
				if (entry.getKey().equals(current.getId())) {
					flag = true;
				}
			}
		} else {
			// No trail in the session yet, so a new one is started.
			creatCrumb();
		}
	}

	public LinkedHashMap<String, Crumb> getBreadcrumb() {
		return (LinkedHashMap) ActionContext.getHttpServletRequest().getSession().getAttribute(BREADCRUMB);
	}

	private Crumb initCrumb() {
		HttpServletRequest request = ActionContext.getHttpServletRequest();
		// The "param" attribute names a request parameter whose value is appended to the URI, e.g.
		// URI "/a/list" with param "type" and type=2 gives "/a/list?flag=2".
		String flag = PageBean.getExtAttrs().containsKey("param") ? (String) PageBean.getExtAttrs().get("param") : null;
		flag = ActionContext.getHttpServletRequest().getRequestURI()
				+ (flag == null ? "" : "?flag=" + request.getParameter(flag));
		String title = (String) PageBean.getExtAttrs().get("title");
		// Without an explicit title, the "content" template is rendered with the page context and
		// all whitespace is removed.
		if (title == null) {
			title = Config.getRenderer().render((String) PageBean.getExtAttrs().get("content"),
					PageBean.getContextValue());
			title = title.replaceAll("\\s","");
		}
		return new Crumb(flag, ViewTools.getInstance().getAction(), title);
	}

	public Crumb getCurrent() {
		return current;
	}
}
