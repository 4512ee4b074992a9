/*
 * Mutable holder of a user's id, code and list of authority strings.
 */
package org.bribetec.plugin.simple.bean;

import java.util.List;

public class UserInfo {
	private String id;
	private String code;
	/**
	 * The list is stored and returned as given, with no copy.
	 */
	private List<String> authList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<String> getAuthList() {
		return authList;
	}

	public void setAuthList(List<String> authList) {
		this.authList = authList;
	}
}
