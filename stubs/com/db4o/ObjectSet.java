/*
 * Stand-in for db4o's ObjectSet: a query result, a List that is also walked with hasNext/next.
 */
package com.db4o;

import java.util.ArrayList;

public class ObjectSet<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;
	private int position;

	public boolean hasNext() {
		return position < size();
	}

	public T next() {
		return get(position++);
	}
}
