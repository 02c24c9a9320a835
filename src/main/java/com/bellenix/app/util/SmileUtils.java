package com.bellenix.app.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.bellenix.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat smileys. Each public static field is named after its drawable and holds the text that
 * stands for it in a message (SmileItemClickListener reads the fields by name, through reflection).
 */
public class SmileUtils {
	public static final String smiley_1 = "[微笑]";
	public static final String smiley_2 = "[大笑]";
	public static final String smiley_3 = "[害羞]";
	public static final String smiley_4 = "[生气]";
	public static final String smiley_5 = "[喜欢]";
	public static final String smiley_6 = "[得意]";
	public static final String smiley_7 = "[惊讶]";
	public static final String smiley_8 = "[难过]";
	public static final String smiley_9 = "[困]";
	public static final String smiley_10 = "[酷]";
	public static final String smiley_11 = "[加油]";
	public static final String smiley_12 = "[赞]";

	/** The number of smileys; their drawables are smiley_1 to smiley_N. */
	public static final int COUNT = 12;

	private static final Map<String, Integer> emoticons = new LinkedHashMap<String, Integer>();

	static {
		emoticons.put(smiley_1, R.drawable.smiley_1);
		emoticons.put(smiley_2, R.drawable.smiley_2);
		emoticons.put(smiley_3, R.drawable.smiley_3);
		emoticons.put(smiley_4, R.drawable.smiley_4);
		emoticons.put(smiley_5, R.drawable.smiley_5);
		emoticons.put(smiley_6, R.drawable.smiley_6);
		emoticons.put(smiley_7, R.drawable.smiley_7);
		emoticons.put(smiley_8, R.drawable.smiley_8);
		emoticons.put(smiley_9, R.drawable.smiley_9);
		emoticons.put(smiley_10, R.drawable.smiley_10);
		emoticons.put(smiley_11, R.drawable.smiley_11);
		emoticons.put(smiley_12, R.drawable.smiley_12);
	}

	/**
	 * The text with every smiley key shown as its image; the text itself is kept, so copying or
	 * sending it gives the keys.
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		String s = text.toString();
		for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
			String key = entry.getKey();
			int from = 0;
			int start;
			while ((start = s.indexOf(key, from)) >= 0) {
				spannable.setSpan(new ImageSpan(context, entry.getValue()), start, start + key.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				from = start + key.length();
			}
		}
		return spannable;
	}

	public static boolean containsKey(String key) {
		return emoticons.containsKey(key);
	}
}
