package org.bribetec.plugin.simple.util;

import org.bribetec.filter.ActionContext;
import org.bribetec.plugin.simple.bean.LoginInfo;
import org.bribetec.util.request.RequestUtils;

public class LoginUtil {

	public static void login(LoginInfo login, boolean keep) {
		int age = keep ? 3600 * 24 * 15 : -1;
		ActionContext.getHttpServletRequest().getSession(true).setAttribute(SessionUtil.LOGIN_INFO, login);
		RequestUtils.setCookie(SessionUtil.COOKIE_ID, login.getUser().getCode(), age);
	}
	
	public static void logout() {
		ActionContext.getHttpServletRequest().getSession(true).removeAttribute(SessionUtil.LOGIN_INFO);
		RequestUtils.deleteCookie(SessionUtil.COOKIE_ID, true);
	}
	
}
