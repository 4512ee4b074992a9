package org.bribetec.util;

import java.util.UUID;

/**
 * 生成32位的GUID
 */
public class RandomGUID {

	public static String getGUID() {
		// A random UUID without hyphens, uppercased: always 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
