/*
 * Builds, once at class load, a "char:pinyin," string covering the basic CJK Unified Ideographs
 * block.
 */
package org.bribetec.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字拼音表 "字:pinyin,字:pinyin,..."，由pinyin4j生成，取第一个读音
 */
public class HzpinyinDict {

	/**
	 * Built eagerly, so the first use of the class pays for about twenty thousand pinyin4j
	 * lookups.
	 */
	public static final String HANZI_DICT = build();

	private static String build() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Lowercase and toneless, with ü written as v, e.g. 绿 becomes "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		// U+4E00 to U+9FA5 is the basic CJK Unified Ideographs range; the loop ends before char
		// overflow because U+9FA5 is far below U+FFFF.
		for (char c = '\u4E00'; c <= '\u9FA5'; c++) {
			try {
				String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
				// Characters with no reading are left out, and for characters with several
				// readings only the first is kept.
				if (py != null && py.length > 0)
					sb.append(c).append(':').append(py[0]).append(',');
			} catch (Exception e) {
			}
		}
		return sb.toString();
	}
}
