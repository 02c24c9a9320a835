/*
 * Orders contact items by the pinyin form of their names, comparing the converted strings with
 * String.compareTo.
 */
package com.bellenix.app.adapter;

import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.util.PinyinUtil;

import java.util.Comparator;

class NameComparator2 implements Comparator {
	final PengyouListAdapter adapter;

	NameComparator2(PengyouListAdapter a) {
		super();
		adapter = a;
	}

	public int compareByName(ContactItem p1, ContactItem p2) {
		String name1 = p1.getName();
		String name2 = p2.getName();
		return PinyinUtil.toPinyin(name1).compareTo(PinyinUtil.toPinyin(name2));
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		// This is a raw Comparator, so any element that is not a ContactItem throws
		// ClassCastException here.
		return compareByName((ContactItem) arg0, (ContactItem) arg1);
	}
};
