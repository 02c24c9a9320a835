/*
 * A bottom-anchored screen with two tabs, "faqi" and "canyu", backed by a ViewPager through the
 * tabs adapter. Each tab shows one of two fragments. Badges on both tabs are stored in AppState's
 * static fields, where other code can reach them, and onDestroy clears them only if this instance
 * created them. The current tab tag is saved and restored across recreation.
 */
package com.bellenix.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.actionbarsherlock.app.ActionBar;
import com.bellenix.app.R;
import com.bellenix.app.contact.AppState;
import com.bellenix.app.fragment.FragmentHuodongPlusJiaren;
import com.bellenix.app.fragment.FragmentHuodongPlusPengyou;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.BadgeView;

public class HuodongPlusOneActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, ActionBar.TabListener {
	TabHost tabHost;
	ViewPager pager;
	HuodongPlusOneActivity$TabsAdapter tabsAdapter;
	private TabWidget tabWidget;

	@Override
	public void onTabReselected(com.actionbarsherlock.app.ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(com.actionbarsherlock.app.ActionBar.Tab tab, FragmentTransaction ft) {
		// Action bar tab positions map straight onto pager pages.
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(com.actionbarsherlock.app.ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_plusone);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		pager = (ViewPager) findViewById(R.id.huodongpager);

		tabsAdapter = new HuodongPlusOneActivity$TabsAdapter(this, tabHost, pager);
		// The call order fixes positions: "faqi" is page 0 and "canyu" is page 1.
		tabsAdapter.addTab(tabHost.newTabSpec("faqi").setIndicator("发起"), FragmentHuodongPlusJiaren.class, null);
		tabsAdapter.addTab(tabHost.newTabSpec("canyu").setIndicator("参与"), FragmentHuodongPlusPengyou.class, null);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);

		// Badge indexes 0 and 1 match the tab order above; both start with the value from
		// DataStore.getProfileStatus.
		AppState.primaryStore = new BadgeView(this, tabWidget, 0);
		AppState.primaryStore.setText("" + DataStore.getProfileStatus());
		AppState.primaryStore.refresh();

		AppState.secondaryStore = new BadgeView(this, tabWidget, 1);
		AppState.secondaryStore.setText("" + DataStore.getProfileStatus());
		AppState.secondaryStore.refresh();

		// Restoring by tag has to come after both tabs are added, or the tag would not be found.
		if (savedInstanceState != null) {
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
	}

	@Override
	public void onDestroy() {
		// Clears a badge only if it belongs to this instance, so badges created by a newer
		// instance stay in place.
		if (AppState.primaryStore != null && AppState.primaryStore.getContext() == this) {
			AppState.primaryStore = null;
		}
		if (AppState.secondaryStore != null && AppState.secondaryStore.getContext() == this) {
			AppState.secondaryStore = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied on every resume so the window stays full width and pinned to the bottom.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the tag that onCreate reads back to select the same tab.
		outState.putString("tab", tabHost.getCurrentTabTag());
		
	}
}
