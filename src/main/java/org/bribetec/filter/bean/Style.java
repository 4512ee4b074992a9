/*
 * Describes one page-frame rule: a frame file name, a directory prefix for the pages it covers,
 * and suffixes to exclude. init turns this rule and its subs into one flat list of absolute-prefix
 * rules, sorted with the longest prefix first, and wraps that list in a StyleFrame that does the
 * lookups.
 */
package org.bribetec.filter.bean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Style implements Comparable<Style> {
	private String name;
	private String path;
	private String[] except;
	private Style[] subs;

	public Style() {
	}

	public Style(String name, String path, String[] except) {
		this.name = name;
		this.path = path;
		this.except = except;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String[] getExcept() {
		return except;
	}

	public void setExcept(String[] except) {
		this.except = except;
	}

	public Style[] getSubs() {
		return subs;
	}

	public void setSubs(Style[] subs) {
		this.subs = subs;
	}

	// longer (more specific) paths sort first
	@Override
	public int compareTo(Style o) {
		return Integer.compare(o.getPath().length(), path.length());
	}
	
	
	public String getFullPath(String wpath) {
		// A null path is stored back as "", so the rule then covers the whole web root. The
		// trailing separator keeps prefixes whole: wpath "/web" and path "admin" give
		// "/web/admin/", which does not match "/web/administrator/x".
		path = path == null ? "" : path;
		return new File(wpath+"/"+path).getPath() + File.separatorChar;
	}

	public StyleFrame init(String wpath) {
		List<Style> styleList = new ArrayList<Style>();
		styleList.add(new Style(name, getFullPath(wpath), except));
		if (subs != null) {
			for (int i = 0; i < subs.length; i++) {
				// A sub's path may list several directories separated by ";", giving one rule per
				// directory with the same name and exclusions.
				String[] paths = subs[i].getPath().split(";");
				for (int j = 0; j < paths.length; j++) {
					Style t = new Style(subs[i].getName(), paths[j], subs[i].getExcept());
					t.setPath(t.getFullPath(wpath));
					styleList.add(t);
				}
			}
		}
		// Sorting longest first lets StyleFrame stop at the first match and still pick the most
		// specific rule.
		Collections.sort(styleList);
		return new StyleFrame(wpath, styleList);
	}

}
