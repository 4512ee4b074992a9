/*
 * Handles sign-in state in two places: the LoginInfo goes into the HTTP session, and a cookie
 * holds the user code followed by ':' and an HmacSHA256 hex digest. getCookieUserId checks that
 * cookie by signing the code again with the same KEY and comparing the result to the cookie value.
 */
package org.bribetec.plugin.simple.util;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bribetec.filter.ActionContext;
import org.bribetec.plugin.simple.bean.LoginInfo;
import org.bribetec.util.Config;
import org.bribetec.util.RandomGUID;
import org.bribetec.util.StringTools;
import org.bribetec.util.request.RequestUtils;

public class LoginUtil {

	// 自动登录Cookie的签名密钥，取自配置项[filter]的loginKey，没有配置时每次启动随机生成
	private static final String KEY = StringTools.isNullOrSpace(Config.getString("filter", "loginKey"))
			? RandomGUID.getGUID() : Config.getString("filter", "loginKey");

	public static void login(LoginInfo login, boolean keep) {
		// A kept login lasts 15 days, which is 1,296,000 seconds; -1 gives a cookie that ends with
		// the browser session.
		int age = keep ? 3600 * 24 * 15 : -1;
		ActionContext.getHttpServletRequest().getSession(true).setAttribute(SessionUtil.LOGIN_INFO, login);
		RequestUtils.setCookie(SessionUtil.COOKIE_ID, sign(login.getUser().getCode()), age);
	}
	
	public static void logout() {
		ActionContext.getHttpServletRequest().getSession(true).removeAttribute(SessionUtil.LOGIN_INFO);
		RequestUtils.deleteCookie(SessionUtil.COOKIE_ID, true);
	}

	/** 自动登录Cookie中签名正确的用户编码，没有Cookie或签名不对时为null */
	public static String getCookieUserId() {
		String value = RequestUtils.getCookieValue(SessionUtil.COOKIE_ID);
		// The split uses the last ':' because the hex digest has no colons, so a user code that
		// contains ':' is still kept intact.
		if (value == null || value.lastIndexOf(':') < 0)
			return null;
		String code = value.substring(0, value.lastIndexOf(':'));
		// MessageDigest.isEqual compares the whole byte arrays rather than stopping at the first
		// difference.
		return MessageDigest.isEqual(sign(code).getBytes(), value.getBytes()) ? code : null;
	}

	// 用户编码加上它的HmacSHA256签名
	private static String sign(String code) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(KEY.getBytes("UTF-8"), "HmacSHA256"));
			StringBuilder sb = new StringBuilder(code).append(':');
			for (byte b : mac.doFinal(code.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException("自动登录Cookie签名出错", e);
		}
	}
	
}
