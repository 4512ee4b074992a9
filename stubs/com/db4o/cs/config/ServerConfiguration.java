/*
 * Stand-in for db4o's ServerConfiguration.
 */
package com.db4o.cs.config;

import com.db4o.config.CommonConfiguration;

/**
 * A plain class in this stub; db4o declares ServerConfiguration as an interface.
 */
public class ServerConfiguration {
	private final CommonConfiguration common = new CommonConfiguration();

	public CommonConfiguration common() {
		return common;
	}
}
