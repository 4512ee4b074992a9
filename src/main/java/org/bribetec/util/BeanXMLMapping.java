/*
 * Rebuilds an object from XML in java.beans.XMLEncoder format.
 */
package org.bribetec.util;

import java.beans.XMLDecoder;
import java.io.InputStream;

/**
 * 由XML(java.beans.XMLEncoder格式)生成对象
 */
public class BeanXMLMapping {

	@SuppressWarnings("unchecked")
	public static <T> T fromXML(InputStream is, Class<T> clazz) {
		XMLDecoder decoder = new XMLDecoder(is);
		try {
			// Unchecked cast: clazz only fixes T, so a wrong class shows up as ClassCastException
			// at the caller.
			return (T) decoder.readObject();
		} finally {
			// Closing the decoder also closes the stream passed in.
			decoder.close();
		}
	}
}
