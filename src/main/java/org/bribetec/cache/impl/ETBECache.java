/*
 * Stores each value with an absolute expiry time in a LinkedHashMap kept in access order, so a put
 * that pushes the size past cacheSize drops the least recently accessed entry. An entry whose time
 * has passed reads as missing and is deleted then; nothing else purges expired entries.
 */
package org.bribetec.cache.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支持过期时间的缓存类 Expired,Time,Based,Cache
 */
public class ETBECache<K, V> {
	private LinkedHashMap<K, Object[]> map;
	private int cacheSize;
	private static final float hashTableLoadFactor = 0.75f;

	public ETBECache() {
		this(100);
	}

	public ETBECache(int cacheSize) {
		this.cacheSize = cacheSize;
		// Sized so cacheSize entries never force a rehash: for the default 100, ceil(100 / 0.75) +
		// 1 = 135.
		int hashTableCapacity = (int) Math.ceil(cacheSize / hashTableLoadFactor) + 1;

		// The final true selects access order, so get moves an entry to the tail and eviction
		// takes the head.
		map = new LinkedHashMap<K, Object[]>(hashTableCapacity, hashTableLoadFactor, true) {
			private static final long serialVersionUID = -2841759188737455320L;

			protected boolean removeEldestEntry(Map.Entry<K, Object[]> eldest) {
				if (size() > ETBECache.this.cacheSize)
					return true;
				return false;
			}
		};
	}

	public synchronized V get(K key) {
		if (map.containsKey(key)) {
			// Each entry is an Object[] of {expiry millis as Long, value}; one expiring exactly
			// now counts as expired.
			Long expires = (Long) map.get(key)[0];
			if ((expires - System.currentTimeMillis()) > 0)
				return (V) map.get(key)[1];
			else
				remove(key);
		}
		return null;
	}

	public void put(K key, V value) {
		put(key, value, null);
	}

	public synchronized void put(K key, V val, Integer timeMillis) {
		if (key == null) {
			throw new RuntimeException("Key cannot be null!");
		}
		// With no time given the entry lasts 9999999 ms, about 2 h 47 min; put at time T with 5000
		// keeps it until T+5000.
		timeMillis = timeMillis != null ? timeMillis : 9999999;
		map.put(key, new Object[] { System.currentTimeMillis() + timeMillis, val });
	}

	public boolean containsKey(K key) {
		// A stored null value reads the same as a missing key, so it reports false.
		if (get(key) != null)
			return true;
		else
			return false;
	}

	public Object remove(K key) {
		return map.remove(key);
	}

	public synchronized void clear() {
		map.clear();
	}

	public synchronized int size() {
		return map.size();
	}
}
