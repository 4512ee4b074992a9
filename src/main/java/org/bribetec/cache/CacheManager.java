/*
 * Keeps named caches, each an ETBECache that put, contains or get creates on first use, held in
 * one shared LRUCache built with capacity 20000. remove drops a whole named cache, so the next
 * access to that name starts empty.
 */
package org.bribetec.cache;

import org.bribetec.cache.impl.ETBECache;
import org.bribetec.cache.impl.LRUCache;

public class CacheManager {
	private static LRUCache<String, ETBECache<String, Object>> cache = new LRUCache<>(20000);

	public static void put(String name, String key, Object value) {
		getObjectCache(name).put(key, value);
	}

	public static void put(String name, String key, Object value, Integer timeMillis) {
		getObjectCache(name).put(key, value, timeMillis);
	}

	public static boolean contains(String name, String key) {
		return getObjectCache(name).containsKey(key);
	}

	public static Object get(String name, String key) {
		return getObjectCache(name).get(key);
	}

	public static synchronized void remove(String name) {
		if (cache.containsKey(name))
			cache.remove(name);
	}

	/**
	 * Synchronized so two threads asking for a new name get the same instance; reads and writes
	 * then lock on that cache itself.
	 */
	private static synchronized ETBECache<String, Object> getObjectCache(String name) {
		if (!cache.containsKey(name))
			cache.put(name, new ETBECache<String, Object>());
		return cache.get(name);
	}
}
