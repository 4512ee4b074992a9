/*
 * Stand-in for db4o's native query Predicate: the extent is the parameter type of match.
 */
package com.db4o.query;

import java.io.Serializable;
import java.lang.reflect.Method;

public abstract class Predicate<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract boolean match(T candidate);

	public Class<?> extentType() {
		for (Method m : getClass().getMethods()) {
			if ("match".equals(m.getName()) && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] != Object.class)
				return m.getParameterTypes()[0];
		}
		return Object.class;
	}
}
