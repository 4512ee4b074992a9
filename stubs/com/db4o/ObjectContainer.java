/*
 * Stand-in for db4o's ObjectContainer: a client of the embedded ObjectServer stand-in.
 * A query runs the predicate over the stored objects of its extent type; commit writes the db file.
 */
package com.db4o;

import java.util.Collections;
import java.util.Comparator;

import com.db4o.query.Predicate;

public class ObjectContainer {
	private final ObjectServer server;

	ObjectContainer(ObjectServer server) {
		this.server = server;
	}

	@SuppressWarnings("unchecked")
	public <T> ObjectSet<T> query(Predicate<T> predicate) {
		ObjectSet<T> ret = new ObjectSet<T>();
		Class<?> extent = predicate.extentType();
		synchronized (server) {
			for (Object o : server.objects) {
				if (extent.isInstance(o) && predicate.match((T) o))
					ret.add((T) o);
			}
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
		synchronized (server) {
			for (Object o : server.objects) {
				if (clazz.isInstance(o))
					ret.add((T) o);
			}
		}
		return ret;
	}

	public void store(Object obj) {
		synchronized (server) {
			for (Object o : server.objects) {
				if (o == obj)
					return;
			}
			server.objects.add(obj);
		}
	}

	public void delete(Object obj) {
		synchronized (server) {
			for (int i = 0; i < server.objects.size(); i++) {
				if (server.objects.get(i) == obj) {
					server.objects.remove(i);
					return;
				}
			}
		}
	}

	public void commit() {
		server.write();
	}
}
