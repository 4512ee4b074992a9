/*
 * Null-tolerant string helpers: blank test, literal replace-all, concatenation, repeated separator
 * lists, equality and length sort.
 */
package org.bribetec.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 字符串工具类
 */
public class StringTools {

	/** 是否为null或空白 */
	public static boolean isNullOrSpace(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 按字面替换全部的匹配内容 */
	public static String replace(String str, String from, String to) {
		// An empty search string returns the input unchanged, which also keeps the loop below from
		// never advancing.
		if (str == null || from == null || from.length() == 0 || to == null)
			return str;
		StringBuilder sb = new StringBuilder();
		int start = 0, pos;
		// Matches are taken left to right without overlap: replace("aaa", "aa", "b") gives "ba".
		while ((pos = str.indexOf(from, start)) >= 0) {
			sb.append(str, start, pos).append(to);
			start = pos + from.length();
		}
		return sb.append(str.substring(start)).toString();
	}

	/** 连接字符串 */
	public static String str(String... strs) {
		StringBuilder sb = new StringBuilder();
		// A null element is appended as "null".
		for (String s : strs)
			sb.append(s);
		return sb.toString();
	}

	/** 生成以sep分隔的count个str，如"?,?,?" */
	public static String generateStr(String str, String sep, int count) {
		StringBuilder sb = new StringBuilder();
		// A count of zero or less gives "".
		for (int i = 0; i < count; i++) {
			if (i > 0)
				sb.append(sep);
			sb.append(str);
		}
		return sb.toString();
	}

	/** 可为null的比较 */
	public static boolean equals(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	/** 按长度排序，长的在前 */
	public static List<String> sortByLength(List<String> list) {
		// Sorts the given list in place and returns that same list; the difference of two
		// non-negative lengths cannot overflow.
		Collections.sort(list, new Comparator<String>() {
			public int compare(String o1, String o2) {
				return o2.length() - o1.length();
			}
		});
		return list;
	}
}
