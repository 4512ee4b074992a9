/*
 * Stand-in for db4o's ObjectField: the stand-in store has no indexes, a query looks at every object.
 */
package com.db4o.config;

public class ObjectField {

	public void indexed(boolean flag) {
	}
}
