/*
 * Records a logged-in user with the client IP and the time this object was created, and answers
 * whether the user holds a given right or any of a comma-separated list of rights.
 */
package org.bribetec.plugin.simple.bean;

import java.util.Date;

import org.bribetec.util.StringTools;

public class LoginInfo {
	private UserInfo user;
	private String loginIP;
	private Date loginTime;

	public LoginInfo(UserInfo user, String loginIP) {
		this.user = user;
		this.loginIP = loginIP;
		this.loginTime = new Date();
	}

	public boolean isAuth(String rightId) {

		// A null or "0" right id is granted to every user; otherwise the id must match an entry of
		// the auth list, ignoring case.
		if (rightId == null || rightId.equals("0")) {
			return true;
		}
		if (this.user.getAuthList() == null || this.user.getAuthList().isEmpty()) {
			return false;
		}
		for (String auth : this.user.getAuthList()) {
			if (rightId.equalsIgnoreCase(auth)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasAuth(String rightIds) {
		if(StringTools.isNullOrSpace(rightIds)){
			return false;
		}
		// Parts are not trimmed, so "A, B" checks " B", which matches no auth "b"; any single
		// granted part grants the whole list, e.g. "A,0" is always true.
		String ids[] = rightIds.split(",");
		for (int i = 0; i < ids.length; i++) {
			if (isAuth(ids[i])) {
				return true;
			}
		}
		return false;
	}

	public UserInfo getUser() {
		return user;
	}

	public String getLoginIP() {
		return loginIP;
	}

	public Date getLoginTime() {
		return loginTime;
	}
}
