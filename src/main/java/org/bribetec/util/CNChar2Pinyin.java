/*
 * Maps single characters to their pinyin through a table built once from HzpinyinDict.HANZI_DICT,
 * whose comma-separated entries take the form char:pinyin. The string methods call the
 * per-character lookup for each char and either join the whole readings or keep only their first
 * letters.
 */
package org.bribetec.util;

import java.util.Hashtable;

/**
 * 汉字转拼音
 */
public class CNChar2Pinyin {
	private static Hashtable<String, String> data = new Hashtable<String, String>();

	static {
		String[] tmp = HzpinyinDict.HANZI_DICT.split(",");
		for (int i = 0; i < tmp.length; i++) {
			String[] words = tmp[i].split(":");
			// Entries without exactly one colon are skipped, and the containsKey check keeps the
			// first reading when a character appears more than once.
			if (words.length == 2) {
				if (!data.containsKey(words[0])) {
					data.put(words[0], words[1]);
				}

			}
		}
	}

	/**
	 * 根据汉字得到拼音
	 */
	public static String getPinyin(char word) {
		String str = String.valueOf(word);
		if (data.containsKey(str)) {
			return data.get(str);
		} else
			return str;
	}

	/**
	 * 
	 * @param words
	 *            需要处理的字串
	 * @param sep
	 *            带分隔的字符
	 * @return 转成拼音的字串
	 */
	public static String getPinyin(String words, String sep) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < words.length(); i++) {
			sb.append(getPinyin(words.charAt(i))).append(sep);
		}
		if (sb.length() == 0) {
			return "";
		}
		// Drops the separator appended after the last character, e.g. "ab" with "-" builds "a-b-"
		// and returns "a-b".
		return sb.toString().substring(0, sb.length() - sep.length());

	}

	/**
	 * 提取拼音首字母
	 */
	public static String getSimplePiny(String words) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < words.length(); i++) {
			sb.append(getPinyin(words.charAt(i)).subSequence(0, 1));
		}
		return sb.toString();

	}
}
