/*
 * Reads login state from the current request's session and checks permissions stored as bit masks.
 */
package org.bribetec.plugin.simple.util;

import javax.servlet.http.HttpServletRequest;

import org.bribetec.filter.ActionContext;
import org.bribetec.plugin.simple.bean.LoginInfo;

public class SessionUtil {
	
	public static final String LOGIN_INFO = "LOGININFO";
	
	public static final String COOKIE_ID = "COOKIE_ID";
	
	public static LoginInfo getLoginInfo() {
		HttpServletRequest request = ActionContext.getHttpServletRequest();
		if (request == null) return null;
		return (LoginInfo) request.getSession().getAttribute(LOGIN_INFO);
	}
	
	public static String getLoginUserId() {
		LoginInfo login = getLoginInfo();
		// When nobody is logged in, the fixed id "demo" is returned.
		if (login == null) return "demo";
		return login.getUser().getId();
	}

	/**
	 * Repeatedly takes the highest power of two out of allCan and returns true when oneOpe equals
	 * one of those. Example: 255 with 2 removes 128, 64, 32, 16, 8 and 4, then 2 matches. An
	 * oneOpe above the remaining total returns false.
	 */
	public static boolean canAcess(long allCan, long oneOpe) {
		if (oneOpe > allCan) {
			return false;
		}
		long j = 1;
		Boolean ok = true;
		while (ok) {
			j = 1;
			// j溢出为负时停下，无符号右移后仍是不大于allCan的最大的2的幂
			while ((j *= 2) <= allCan && j > 0);
			long big = j >>> 1;
			if (oneOpe == big) {
				return true;
			}
			if (allCan - big < oneOpe) {
				return false;
			}
			allCan -= big;
		}
		return true;
	}
	
	public static void main(String[] args) {
		System.out.println(canAcess(255, 2));
	}

}
