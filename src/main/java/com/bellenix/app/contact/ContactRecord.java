/*
 * Serializable row of title, subtitle, key, count and level, plus shared integer codes for sort
 * order, visibility and gender.
 */
package com.bellenix.app.contact;

import java.io.Serializable;

public class ContactRecord implements Serializable {
	private String title;
	private String subtitle;
	private String key;
	private int count;
	private int level;
	/**
	 * These codes are public but not final, so any code can reassign them.
	 */
	public static int SORT_ASC = 0;
	public static int SORT_DESC = 1;
	public static int SORT_NONE = 2;
	public static int VISIBLE_SHOWN = 0;
	public static int VISIBLE_HIDDEN = 1;
	public static int GENDER_FEMALE = 0;
	public static int GENDER_MALE = 1;

	public String getTitle() {
		return title;
	}

	/**
	 * Level is the only field this class lets callers change.
	 */
	public void setLevel(int l) {
		level = l;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getKey() {
		return key;
	}

	public int getCount() {
		return count;
	}

	public int getLevel() {
		return level;
	}
}
