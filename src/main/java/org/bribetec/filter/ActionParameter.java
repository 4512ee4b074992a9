/*
 * Static holder for the web root, action suffix and include path; ActionFilter sets the web root
 * at startup, and other code reads the values.
 */
package org.bribetec.filter;

import java.io.File;

public final class ActionParameter {

	private static String webpath = "";
	private static String actionPostfix = ".do";
	private static String includePath;
	
	public static String getWebpath() {
		// An unset or empty web root falls back to the classpath root directory.
		return webpath == null || webpath.equals("") ? new File(ActionParameter.class.getResource("/").getPath()).getPath():webpath;
	}
	public static String getActionPostfix() {
		return actionPostfix;
	}
	public static String getIncludePath() {
		// The default uses the raw field, so before setWebpath it is "/include/".
		return includePath == null ? webpath + "/include/" : includePath;
	}
	protected static void setWebpath(String path) {
		// Strips one trailing separator, e.g. "/srv/app/" becomes "/srv/app".
		if(path!=null&&path.endsWith(String.valueOf(File.separatorChar)))path = path.substring(0, path.length()-1);
		ActionParameter.webpath = path;
	}
	protected static void setActionPostfix(String actionPostfix) {
		ActionParameter.actionPostfix = actionPostfix;
	}
	protected static void setIncludePath(String includePath) {
		ActionParameter.includePath = includePath;
	}
}
