/*
 * Stand-in for db4o's ObjectClass: per class settings, which the stand-in store does not need.
 */
package com.db4o.config;

public class ObjectClass {

	public ObjectField objectField(String name) {
		return new ObjectField();
	}

	public void cascadeOnUpdate(boolean flag) {
	}

	public void updateDepth(int depth) {
	}

	public void cascadeOnDelete(boolean flag) {
	}

	public void cascadeOnActivate(boolean flag) {
	}
}
