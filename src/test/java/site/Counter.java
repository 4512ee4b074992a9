/*
 * next gives the bean a new number from a static AtomicInteger shared by all instances, and fail
 * throws IllegalStateException so a page can show a failing bean.
 */
package site;

import java.util.concurrent.atomic.AtomicInteger;

public class Counter {
	private static AtomicInteger seq = new AtomicInteger();
	private String name;
	private int count;

	public void next() {
		count = seq.incrementAndGet();
	}

	public void fail() {
		throw new IllegalStateException("bean failed");
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}
}
