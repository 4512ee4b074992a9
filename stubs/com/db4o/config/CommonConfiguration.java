/*
 * Stand-in for db4o's CommonConfiguration. The stand-in store keeps whole object graphs and serializes
 * them on commit, so these settings change nothing in how it stores.
 */
package com.db4o.config;

public class CommonConfiguration {

	public void exceptionsOnNotStorable(boolean flag) {
	}

	public ObjectClass objectClass(Class<?> clazz) {
		return new ObjectClass();
	}
}
