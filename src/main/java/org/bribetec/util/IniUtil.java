/*
 * Parses INI-style streams into a table from section title to ordered key/value map. Streams are
 * read in order; a repeated section merges into the same map, so later keys override earlier ones.
 */
package org.bribetec.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * ini配置文件读取，后面的文件按键覆盖前面的
 */
public class IniUtil {

	public static Hashtable<String, LinkedHashMap<String, String>> getTitle(InputStream... streams) {
		Hashtable<String, LinkedHashMap<String, String>> ret = new Hashtable<String, LinkedHashMap<String, String>>();
		// Null streams are skipped, so missing resources give an empty result rather than an
		// error.
		for (InputStream is : streams) {
			if (is == null)
				continue;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				LinkedHashMap<String, String> section = null;
				String line;
				while ((line = reader.readLine()) != null) {
					// Removes a UTF-8 byte order mark wherever it appears, then trims whitespace.
					line = line.replace("\uFEFF", "").trim();
					// Lines starting with # or ; are comments.
					if (line.length() == 0 || line.startsWith("#") || line.startsWith(";"))
						continue;
					if (line.startsWith("[") && line.endsWith("]")) {
						String title = line.substring(1, line.length() - 1).trim();
						// A title already seen keeps its map, so sections are merged, not
						// replaced.
						if (!ret.containsKey(title))
							ret.put(title, new LinkedHashMap<String, String>());
						section = ret.get(title);
					} else if (section != null && line.indexOf('=') > 0) {
						// Splits at the first '=', so "url=a=b" gives key "url" and value "a=b".
						section.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
					}
				}
				reader.close();
			} catch (Exception e) {
				throw new RuntimeException("读取配置文件出错", e);
			}
		}
		return ret;
	}
}
