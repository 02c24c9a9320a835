/*
 * Sliding-menu activity whose action bar shows three tabs for one task. The communication and
 * detail tabs each get a TaskTabListener holding their fragment. The member tab's listener does
 * nothing on any event. The detail tab is selected at the end of onCreate, and the home button
 * closes the activity.
 */
package com.bellenix.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.fragment.FragmentInHuodongComm;
import com.bellenix.app.fragment.FragmentInHuodongDetail;

// 任务为粒度的TabActivity
public class TaskTabActivity extends BaseSlidingFragmentActivity {
	Fragment commFragment;
	Fragment detailFragment;
	/**
	 * Starts as the communication fragment, set before any tab is added.
	 */
	Fragment currentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setBehindContentView(R.layout.menu_frame);
		setContentView(R.layout.activity_inhuodong);
		
		ActionBar actionBar = getSupportActionBar();
		
		// Tab navigation mode lets the tabs added below appear in the action bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		setTitle("活动任务");
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		ActionBar.Tab commTab = actionBar.newTab().setText("通信");
		ActionBar.Tab detailTab = actionBar.newTab().setText("详情");
		ActionBar.Tab memberTab = actionBar.newTab().setText("成员");
		
		commFragment = new FragmentInHuodongComm();
		detailFragment = new FragmentInHuodongDetail();
		//将fragment与tab的监听关联起来，当tab的状态改变时，fragment会根据状态进行相应加载、显示等
		commTab.setTabListener(new TaskTabListener(this, commFragment));
		detailTab.setTabListener(new TaskTabListener(this,detailFragment));
		// The member tab shows nothing, because all three callbacks are empty.
		memberTab.setTabListener(new ActionBar.TabListener() {
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		});
		
		currentFragment = commFragment;
		
		actionBar.addTab(commTab);
		actionBar.addTab(detailTab);
		actionBar.addTab(memberTab);
		
		// Chosen explicitly so the screen opens on details rather than on the first tab added.
		actionBar.selectTab(detailTab);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow simply finishes this activity.
		case android.R.id.home:
			finish();
			break;
		}
		
		// True is returned for every item, so no menu selection is passed on further.
		return true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
