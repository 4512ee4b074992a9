/*
 * Supplies an access limit that sends /admin/ to /login.html and /admin/deep/ to /deeplogin.html,
 * grants access only to logins holding admin, and resolves only the key ann to a login.
 */
package site;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bribetec.plugin.simple.access.AccessLimit;
import org.bribetec.plugin.simple.bean.LoginInfo;
import org.bribetec.plugin.simple.bean.UserInfo;

public class SiteAccess extends AccessLimit {

	public Map<String, String> getLimit() {
		Map<String, String> ret = new HashMap<String, String>();
		ret.put("/admin/", "/login.html");
		ret.put("/admin/deep/", "/deeplogin.html");
		return ret;
	}

	public boolean hasAuth(LoginInfo loginInfo, String path) {
		// A null login is refused before hasAuth is called, so it never throws here.
		return loginInfo != null && loginInfo.hasAuth("admin");
	}

	public LoginInfo getLoginInfoByUserId(String key) {
		// Any key other than ann, null included, gives null; ann gets a user with id id-ann and
		// authority admin.
		return "ann".equals(key) ? new LoginInfo(user(key, "admin"), "127.0.0.1") : null;
	}

	public static UserInfo user(String code, String... auths) {
		UserInfo user = new UserInfo();
		user.setId("id-" + code);
		user.setCode(code);
		user.setAuthList(Arrays.asList(auths));
		return user;
	}
}
