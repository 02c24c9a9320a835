package com.bellenix.app.util;

/**
 * The index letter of a sort key: the upper-case initial of its pinyin, or "#".
 */
public class PinyinHelper {
	private static final PinyinHelper INSTANCE = new PinyinHelper();

	public static PinyinHelper getInstance() {
		return INSTANCE;
	}

	public String toPinyin(String key) {
		String pinyin = PinyinUtil.toPinyin(key).toUpperCase();
		return pinyin.length() > 0 && pinyin.charAt(0) >= 'A' && pinyin.charAt(0) <= 'Z'
				? pinyin.substring(0, 1) : "#";
	}
}
