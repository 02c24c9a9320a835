/*
 * Keeps a TabHost and a ViewPager in step. Each tab gets placeholder content, and the pager shows
 * a Fragment built from the class and arguments recorded for that tab. A tab change moves the
 * pager, and a page swipe moves the tab while focus is held back. The two widgets share position
 * indexes, which follow the order of addTab calls.
 */
package com.bellenix.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.bellenix.app.fragment.HuodongTabContentFactory;

import java.util.ArrayList;

public class HuodongPlusOneActivity$TabsAdapter extends FragmentStatePagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
	
	private final Context context;
	private final TabHost tabHost;
	private final ViewPager viewPager;
	/**
	 * One FragmentTabInfo per tab, indexed by the same position as both the tab and the page.
	 */
	private final ArrayList tabs = new ArrayList();

	public HuodongPlusOneActivity$TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager viewPager) {
		super(activity.getSupportFragmentManager());
		context = activity;
		this.tabHost = tabHost;
		this.viewPager = viewPager;
		this.tabHost.setOnTabChangedListener(this);
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Instantiates a new fragment from the recorded class name and arguments; the state pager
		// adapter calls this whenever it needs that page again.
		FragmentTabInfo fragmenttabinfo = (FragmentTabInfo)tabs.get(position);
		return Fragment.instantiate(context, fragmenttabinfo.clazz.getName(), fragmenttabinfo.args);
	}


	@Override
	public void onPageScrollStateChanged(int i) {
	}

	@Override
	public void onPageScrolled(int i, float f, int j) {
	}

	@Override
	public void onPageSelected(int i) {
		// Block descendant focus while switching tabs so the tab widget does not pull focus from the pager
		TabWidget widget = tabHost.getTabWidget();
		// Saves the current focus setting so it can be restored after the tab switch.
		int j = widget.getDescendantFocusability();
		widget.setDescendantFocusability(0x60000);
		tabHost.setCurrentTab(i);
		widget.setDescendantFocusability(j);
	}

	@Override
	public void onTabChanged(String s) {
		// Tab to page: the tab's index is used directly as the pager position.
		int i = tabHost.getCurrentTab();
		viewPager.setCurrentItem(i);
	}

	/**
	 * The tab content is a placeholder from HuodongTabContentFactory, since the visible page comes from
	 * the pager. The order of calls defines positions.
	 */
	public void addTab(TabHost.TabSpec tabspec, Class class1, Bundle bundle) {
		tabspec.setContent(new HuodongTabContentFactory(context));
		String s = tabspec.getTag();
		FragmentTabInfo fragmenttabinfo = new FragmentTabInfo(s, class1, bundle);
		tabs.add(fragmenttabinfo);
		tabHost.addTab(tabspec);
		// Tells the pager the page count has grown so the new tab's page becomes reachable.
		notifyDataSetChanged();
	}
}
