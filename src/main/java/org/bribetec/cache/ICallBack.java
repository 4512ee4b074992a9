/*
 * Supplies a value on demand; exceptions pass to the caller.
 */
package org.bribetec.cache;

public interface ICallBack<T> {
	public abstract T exec() throws Exception;
}
