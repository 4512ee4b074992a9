/*
 * Fixed-size cache that drops the least recently read or written entry; all access goes through
 * synchronized methods on a wrapped access-ordered LinkedHashMap.
 */
package org.bribetec.cache.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最近最少使用的缓存类 Least Recently Used
 */
public class LRUCache<K, V> {
	private LinkedHashMap<K, V> map;
	private int cacheSize;
	private static final float hashTableLoadFactor = 0.75f;

	public LRUCache() {
		this(100);
	}

	public LRUCache(int cacheSize) {
		this.cacheSize = cacheSize;
		// Sized so the map never rehashes before eviction starts, e.g. 100 entries gives ceil(100
		// / 0.75) + 1 = 135.
		int hashTableCapacity = (int) Math.ceil(cacheSize / hashTableLoadFactor) + 1;

		// The third argument true orders entries by access, so get() moves a key to the newest
		// end.
		map = new LinkedHashMap<K, V>(hashTableCapacity, hashTableLoadFactor, true) {
			private static final long serialVersionUID = 1L;

			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				// Evicts the eldest entry as soon as a put makes the size exceed the limit.
				return size() > LRUCache.this.cacheSize;
			}
		};
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized void put(K key, V value) {
		map.put(key, value);
	}

	public synchronized boolean containsKey(K key) {
		return map.containsKey(key);
	}

	public synchronized V remove(K key) {
		return map.remove(key);
	}
}
