/*
 * Holds a rewrite target URL and optional ids. cl returns its string when eq finds the id equal to
 * the URL or any id, else an empty string: a bean for /a.html gives cl("/a.html", "on") = on.
 */
package org.bribetec.plugin.simple.access;

import org.bribetec.util.StringTools;

public class TargetURLBean {

	private String url;
	private String[] ids;

	public TargetURLBean(String url,String... oid) {
		this.url = url;
		this.ids = oid;
	}

	public String getUrl() {
		return url;
	}

	public String[] getIds() {
		return ids;
	}

	public boolean eq(String id) {
		if(StringTools.equals(id, url))
			return true;
		if(ids == null || ids.length < 1)
			return false;
		for(int i=0;i<ids.length;i++)
			if(StringTools.equals(ids[i], id))
				return true;
		return false;
	}

	public String cl(String id, String s) {
		if(eq(id))
			return s;
		else
			return "";
	}

}
