/*
 * Tests for the expiring cache, the named cache manager, the LRU cache and the per-thread cache
 * manager.
 */
package org.bribetec.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.bribetec.cache.impl.ETBECache;
import org.bribetec.cache.impl.LRUCache;
import org.junit.Test;

public class CacheTest {

	@Test
	public void etbeCacheExpires() throws Exception {
		ETBECache<String, String> cache = new ETBECache<String, String>();
		// The three-argument put gives an expiry that the 60 ms sleep below outlasts; the
		// two-argument put keeps its entry.
		cache.put("short", "v", 30);
		cache.put("long", "v");
		assertTrue(cache.containsKey("short"));
		Thread.sleep(60);
		assertFalse(cache.containsKey("short"));
		assertEquals("v", cache.get("long"));
	}

	@Test
	public void cacheManagerByName() {
		CacheManager.put("n1", "k", "v");
		CacheManager.put("n2", "k", "w", 60000);
		assertTrue(CacheManager.contains("n1", "k"));
		assertEquals("w", CacheManager.get("n2", "k"));
		// Removing a cache by name drops all of that cache's keys but leaves other named caches
		// alone.
		CacheManager.remove("n1");
		assertFalse(CacheManager.contains("n1", "k"));
		assertEquals("w", CacheManager.get("n2", "k"));
	}

	@Test
	public void lruDropsTheLeastRecentlyUsed() {
		LRUCache<String, Integer> cache = new LRUCache<String, Integer>(2);
		cache.put("a", 1);
		cache.put("b", 2);
		// Reading "a" makes "b" the eldest, so putting "c" into the two-slot cache evicts "b", not
		// "a".
		cache.get("a");
		cache.put("c", 3);
		assertFalse(cache.containsKey("b"));
		assertEquals(Integer.valueOf(1), cache.get("a"));
		assertEquals(Integer.valueOf(3), cache.remove("c"));
		assertNull(cache.get("c"));
	}

	@Test
	public void threadCacheKeepsAValuePerThreadUntilCleared() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		ICallBack<Integer> cb = () -> calls.incrementAndGet();
		// The first call runs the callback (1); the second on the same thread reuses the cached
		// value.
		assertEquals(Integer.valueOf(1), ThreadCacheManager.get("x", cb));
		assertEquals(Integer.valueOf(1), ThreadCacheManager.get("x", cb));
		Thread other = new Thread(() -> {
			try {
				// A second thread gets its own slot and runs the callback again, so calls reaches
				// 2.
				ThreadCacheManager.get("x", cb);
			} catch (Exception e) {
			}
		});
		other.start();
		other.join();
		assertEquals(2, calls.get());
		ThreadCacheManager.clear();
		// After clear the callback runs a third time, returning 3.
		assertEquals(Integer.valueOf(3), ThreadCacheManager.get("x", cb));
		// Cleared again so no value is left on this thread for later tests.
		ThreadCacheManager.clear();
	}
}
