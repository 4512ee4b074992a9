/*
 * Immutable serializable record of an id, an action and a title; it has no behaviour beyond the
 * getters.
 */
package org.bribetec.plugin.simple.crumb;

import java.io.Serializable;

public class Crumb implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String action;
	private String title;

	public Crumb(String id, String action, String title) {
		this.id = id;
		this.action = action;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getAction() {
		return action;
	}

	public String getTitle() {
		return title;
	}
}
