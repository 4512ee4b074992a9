/*
 * Memoizes values per thread by name: each thread gets its own LRUCache built with capacity 30,
 * and clear discards that thread's map.
 */
package org.bribetec.cache;

import org.bribetec.cache.impl.LRUCache;

public class ThreadCacheManager {
	private static ThreadLocal<LRUCache<String, Object>> cache = new ThreadLocal<LRUCache<String, Object>>();

	/**
	 * exec runs only when the name is absent; if it throws, nothing is stored and the exception
	 * propagates.
	 */
	public static <T> T get(String name, ICallBack<T> cb) throws Exception {
		if (cache.get() == null) {
			cache.set(new LRUCache<String, Object>(30));
		}
		if (!cache.get().containsKey(name))
			cache.get().put(name, cb.exec());
		return (T) cache.get().get(name);
	}

	public static void clear() {
		cache.remove();
	}
}
