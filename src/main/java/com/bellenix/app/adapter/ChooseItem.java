/*
 * One dialog choice made of an icon resource id and a display name, which
 * ChooseDialogAdapter.getView reads directly.
 */
package com.bellenix.app.adapter;

public class ChooseItem {
	final ChooseDialogAdapter adapter;
	
	int iconRes;
	String name;
	
	public ChooseItem(ChooseDialogAdapter adapter, int iconRes, String name) {
		this.adapter = adapter;
		this.iconRes = iconRes;
		this.name = name;
	}
}
