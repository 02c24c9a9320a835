package com.bellenix.app.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty placeholder view; the visible page comes from the ViewPager.
 */
public class HuodongTabContentFactory implements TabHost.TabContentFactory {

	private final Context context;

	public HuodongTabContentFactory(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		View v = new View(context);
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}
}
