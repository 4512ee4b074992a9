/*
 * Stand-in for db4o's ObjectContainer: a client of the embedded ObjectServer stand-in.
 * Stored and deleted objects stay the client's own until commit, which applies them and writes the db file;
 * close drops what is not committed. A query runs the predicate over the objects of its extent type.
 */
package com.db4o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.db4o.query.Predicate;

public class ObjectContainer {
	private final ObjectServer server;
	private final List<Object> stored = new ArrayList<Object>();
	private final List<Object> deleted = new ArrayList<Object>();

	ObjectContainer(ObjectServer server) {
		this.server = server;
	}

	/** the committed objects with this client's own changes */
	private List<Object> objects() {
		List<Object> ret;
		synchronized (server) {
			ret = new ArrayList<Object>(server.objects);
		}
		ret.addAll(stored);
		for (Object o : deleted) {
			if (indexOf(ret, o) >= 0)
				ret.remove(indexOf(ret, o));
		}
		return ret;
	}

	private static int indexOf(List<Object> list, Object obj) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == obj)
				return i;
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	public <T> ObjectSet<T> query(Predicate<T> predicate) {
		ObjectSet<T> ret = new ObjectSet<T>();
		Class<?> extent = predicate.extentType();
		for (Object o : objects()) {
			if (extent.isInstance(o) && predicate.match((T) o))
				ret.add((T) o);
		}
		return ret;
	}

	public <T> ObjectSet<T> query(Predicate<T> predicate, Comparator<T> comparator) {
		ObjectSet<T> ret = query(predicate);
		Collections.sort(ret, comparator);
		return ret;
	}

	@SuppressWarnings("unchecked")
	public <T> ObjectSet<T> query(Class<T> clazz) {
		ObjectSet<T> ret = new ObjectSet<T>();
		for (Object o : objects()) {
			if (clazz.isInstance(o))
				ret.add((T) o);
		}
		return ret;
	}

	public void store(Object obj) {
		if (indexOf(deleted, obj) >= 0)
			deleted.remove(indexOf(deleted, obj));
		else if (indexOf(objects(), obj) < 0)
			stored.add(obj);
	}

	public void delete(Object obj) {
		if (indexOf(stored, obj) >= 0)
			stored.remove(indexOf(stored, obj));
		else
			deleted.add(obj);
	}

	public void commit() {
		synchronized (server) {
			server.objects.addAll(stored);
			for (Object o : deleted) {
				if (indexOf(server.objects, o) >= 0)
					server.objects.remove(indexOf(server.objects, o));
			}
			server.write();
		}
		stored.clear();
		deleted.clear();
	}

	/**
	 * This drops uncommitted changes, unlike db4o, whose close commits first.
	 */
	public void close() {
		stored.clear();
		deleted.clear();
	}
}
