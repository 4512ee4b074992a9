/*
 * Test action that logs a user in or out through LoginUtil and answers with the logged-in user id
 * that SessionUtil reports afterwards.
 */
package action.test;

import org.bribetec.plugin.simple.bean.LoginInfo;
import org.bribetec.plugin.simple.util.LoginUtil;
import org.bribetec.plugin.simple.util.SessionUtil;
import org.bribetec.util.request.RequestUtils;

import site.SiteAccess;

public class LoginAction {
	private String user;
	private boolean keep;

	public String in() {
		// keep is passed through from the request, alongside the client address taken by
		// RequestUtils.getIpAddr.
		LoginUtil.login(new LoginInfo(SiteAccess.user(user, "admin"), RequestUtils.getIpAddr()), keep);
		return SessionUtil.getLoginUserId();
	}

	public String out() {
		LoginUtil.logout();
		return SessionUtil.getLoginUserId();
	}
}
