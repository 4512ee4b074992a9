/*
 * Lookup contract mapping a key to a value; Label uses it as its default dict class.
 */
package org.bribetec.plugin.simple.orm.bean;

public interface DictFace {
	
	Object get(Object key); 

}
