/*
 * Supplies a ViewPager with one fragment per position from a list given by the caller. The list is
 * held by reference, not copied, so getCount and getItem follow its current contents and
 * clearFragments empties the caller's list as well.
 */
package com.bellenix.app.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class InHuodongTabActivity$TabPagerAdapter extends FragmentStatePagerAdapter {
	private List fragments;
	final InHuodongTabActivity activity;

	public InHuodongTabActivity$TabPagerAdapter(
			InHuodongTabActivity hostActivity,
			FragmentManager fm, List fragmentList) {
		super(fm);
		activity = hostActivity;
		this.fragments = fragmentList;
	}

	public Fragment getItem(int position) {
		return ((Fragment) this.fragments.get(position));
	}

	public int getCount() {
		return this.fragments.size();
	}

	public void clearFragments() {
		this.fragments.clear();
	}
}
