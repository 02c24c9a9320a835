/*
 * Hosts a three-tab screen built from a TabHost, a ViewPager and a FragmentHuodong$TabsAdapter.
 * onCreateView finds the views and calls setupTabs, which creates the adapter, adds tabs in faqi,
 * canyu, shouyao order and attaches a count badge to each tab. onDetach drops the adapter, and
 * refreshTabs and onResume rebuild it when it is null. The select methods reload a cached child
 * fragment, then move both the pager and the tab styling. Badge refresh methods read counts from
 * DataStore, and updateIndicators shows hint images according to session flags.
 */
package com.bellenix.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.app.SherlockFragment;
import com.bellenix.app.R;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.BadgeView;

public class FragmentHuodong extends SherlockFragment implements OnPageChangeListener, TabListener {
	TabHost tabHost;
	FragmentHuodong$TabsAdapter tabsAdapter;
	private ViewPager viewPager;
	private BadgeView ongoingBadge;
	private BadgeView joinedBadge;
	private BadgeView invitedBadge;
	private Activity activity;
	private RelativeLayout noticeLayout;


	public ImageView leftMenuIndicator;

	public ImageView tabChangeIndicator;

	public ImageView createOutingIndicator;

	public TabWidget tabWidget;

	/**
	 * Written by FragmentHuodong$TabsAdapter.selectTab whenever a tab is chosen.
	 */
	public int selectedTab = 0;

	/**
	 * Needs tabHost, viewPager and tabWidget to be assigned first. setup() is required for a
	 * TabHost taken from a layout, and clearAllTabs stops a repeated call from doubling the tabs.
	 * Each call also creates a new adapter and new badges.
	 */
	protected void setupTabs()
	{
		tabHost.setup();
		tabHost.clearAllTabs();
		tabsAdapter = new FragmentHuodong$TabsAdapter( this, getActivity(), tabHost, viewPager );

		// This order fixes positions 0, 1 and 2, which the adapter's getItem casts rely on.
		tabsAdapter.addTab(tabHost.newTabSpec("faqi").setIndicator("发起"),FragmentHuodongFaqi.class, null);
		tabsAdapter.addTab(tabHost.newTabSpec("canyu").setIndicator("参与"),FragmentHuodongCanyu.class, null);
		tabsAdapter.addTab(tabHost.newTabSpec("shouyao").setIndicator("受邀"), FragmentHuodongShouyao.class, null);

		for( int i = 0; i < tabWidget.getTabCount(); i++ ) {
			View v = tabWidget.getChildAt( i );
		    final TextView tv = (TextView) v.findViewById(android.R.id.title);
		    final ImageView iv = (ImageView) v.findViewById(android.R.id.icon);
		    // Every tab starts with the grey unselected text color. selectTab later recolors the
		    // current one.
		    tv.setTextSize(14f);
		    tv.setTextColor(0xffc2c2c2);
		}

		// Badges attach to tab indexes 0, 1 and 2 with the current DataStore counts. Their
		// visibility is changed only by the refresh methods below.
		ongoingBadge = new BadgeView( getActivity(), tabWidget, 0 );
		ongoingBadge.setText("" + DataStore.getProfileStatus() );

		joinedBadge = new BadgeView( getActivity(), tabWidget, 1 );
		joinedBadge.setText("" + DataStore.getFriendshipStatus() );

		invitedBadge = new BadgeView( getActivity(), tabWidget, 2 );
		invitedBadge.setText("" + DataStore.getActivityStatus() );
	}

	public void setNoticeVisible(boolean b) {
		if( noticeLayout != null ) {
			if( b ) {
				noticeLayout.setVisibility( View.VISIBLE );
			}
			else {
				// INVISIBLE keeps the notice's space in the layout, unlike GONE.
				noticeLayout.setVisibility( View.INVISIBLE );
			}
		}
	}

	/**
	 * Builds the tabs when there is no adapter yet or it was dropped in onDetach. Otherwise it
	 * only re-notifies the list adapters of child fragments already created; their adapters are
	 * null after releaseResources.
	 */
	public void refreshTabs() {
		if( tabsAdapter == null ) {
			setupTabs();
		}
		else {
			if( tabsAdapter.faqiFragment != null && tabsAdapter.faqiFragment.adapter != null ) {
				tabsAdapter.faqiFragment.adapter.notifyDataSetChanged();
			}
			if( tabsAdapter.canyuFragment != null && tabsAdapter.canyuFragment.adapter != null ) {
				tabsAdapter.canyuFragment.adapter.notifyDataSetChanged();
			}
			if( tabsAdapter.shouyaoFragment != null && tabsAdapter.shouyaoFragment.adapter != null ) {
				tabsAdapter.shouyaoFragment.adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View baseView = (View) inflater.inflate(
				R.layout.activity_huodong, container, false );

		noticeLayout = (RelativeLayout) baseView.findViewById(R.id.notice);
		tabHost = (TabHost) baseView.findViewById( android.R.id.tabhost );
		createOutingIndicator = (ImageView) baseView.findViewById(R.id.indicator_create_outtting);
		createOutingIndicator.setOnClickListener( new HuodongIndicatorClickListener(this) );
		leftMenuIndicator = (ImageView) baseView.findViewById( R.id.indicator_left_menu );
		leftMenuIndicator.setOnClickListener( new HuodongLeftMenuClickListener(this) );
		tabChangeIndicator = (ImageView) baseView.findViewById(R.id.indicator_tab_change );
		tabChangeIndicator.setOnClickListener(new HuodongChangeTabClickListener(this));

		viewPager = (ViewPager) baseView.findViewById(R.id.huodongpager);
		tabWidget = (TabWidget) baseView.findViewById( android.R.id.tabs );
		// Called after viewPager and tabWidget are found, because setupTabs uses both.
		setupTabs();

		if( savedInstanceState != null ) {
		    // Restores the tag written in onSaveInstanceState.
		    tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		updateIndicators();

		return baseView;
	}


	@Override
	public void onPageScrollStateChanged( int arg0 ) {
	}

	@Override
	public void onPageScrolled( int arg0, float arg1, int arg2 ) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onTabReselected( Tab arg0, FragmentTransaction arg1 ) {
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		int pos = tab.getPosition();
		// The ActionBar tab position is used directly as the pager item.
		viewPager.setCurrentItem(pos);
	}

	@Override
	public void onTabUnselected( Tab arg0, FragmentTransaction arg1 ) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if( MyApplication.debugLogging ) {
			Log.d("FragmentHuodong", "onDestroy" );
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
		// With the adapter gone, the select methods do nothing until refreshTabs or onResume
		// rebuilds it.
		tabsAdapter = null;
		if( MyApplication.debugLogging ) {
			Log.d("FragmentHuodong", "onDetach" );
		}
	}

	/**
	 * Reloads the faqi list if it exists, then moves the pager and restyles tab 0.
	 */
	public void selectFaqiTab() {
		if( tabsAdapter != null ) {
			if( tabsAdapter.faqiFragment != null ) {
				tabsAdapter.faqiFragment.loadHuodong();
			}
			viewPager.setCurrentItem(0);
			tabsAdapter.selectTab(0);
		}
	}

	public void selectCanyuTab() {
		if( tabsAdapter != null ) {
			if( tabsAdapter.canyuFragment != null ) {
				tabsAdapter.canyuFragment.reloadList();
			}
			viewPager.setCurrentItem(1);
			tabsAdapter.selectTab(1);
		}
	}

	/**
	 * Reloads the shouyao list as well as the canyu list, but shows the canyu tab.
	 */
	public void selectCanyuTabAndResetShouyao() {
		if( tabsAdapter != null ) {
			if( tabsAdapter.shouyaoFragment != null ) {
				tabsAdapter.shouyaoFragment.loadList();
			}
			if( tabsAdapter.canyuFragment != null ) {
				tabsAdapter.canyuFragment.reloadList();
			}
			viewPager.setCurrentItem(1);
			tabsAdapter.selectTab(1);
		}
	}

	public void selectShouyaoTab() {
		if( tabsAdapter != null ) {
			if( tabsAdapter.shouyaoFragment != null ) {
				tabsAdapter.shouyaoFragment.loadList();
			}
			viewPager.setCurrentItem(2);
			tabsAdapter.selectTab(2);
		}
	}


	/**
	 * The badge shows only a count above 0; zero or a negative count hides it. The same pattern
	 * applies to the two methods below.
	 */
	public void refreshOngoingBadge() {
		if( ongoingBadge != null ) {
			if( DataStore.getProfileStatus() > 0 ) {
				ongoingBadge.setText("" + DataStore.getProfileStatus() );
				ongoingBadge.show();
			}
			else {
				ongoingBadge.hide();
			}
		}
	}

	public void refreshJoinedBadge() {
		if( joinedBadge != null ) {
			if( DataStore.getFriendshipStatus() > 0 ) {
				joinedBadge.setText("" + DataStore.getFriendshipStatus() );
				joinedBadge.show();
			}
			else {
				joinedBadge.hide();
			}
		}
	}

	public void refreshInvitedBadge() {
		if( invitedBadge != null ) {
			if( DataStore.getActivityStatus() > 0 ) {
				invitedBadge.setText("" + DataStore.getActivityStatus() );
				invitedBadge.show();
			}
			else {
				invitedBadge.hide();
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		if ( tabsAdapter == null ) {
			setupTabs();
		}
		else {
			if( DataStore.getActivityStatus() > 0 ) {
				viewPager.setCurrentItem(2);
				tabsAdapter.selectTab(2);
			}
			else {
				viewPager.setCurrentItem(0);
				tabsAdapter.selectTab(0);
			}
		}
		DataStore.setFriendProfileStatus(0, true);
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.updateNavigation();
		updateIndicators();
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState(outState);
		// The tag saved here is read back in onCreateView.
		outState.putString("tab", tabHost.getCurrentTabTag());
	}

	@Override
	public void onAttach( Activity activity ) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * Each hint image is visible only while its session flag is true, and GONE otherwise. The null
	 * checks let this run before onCreateView has found the views.
	 */
	public void updateIndicators() {
		if( tabChangeIndicator != null ) {
			if( MyApplication.getUserSession().getFlag("INDICATOR_CHANGE_TAB") ) {
				tabChangeIndicator.setVisibility( View.VISIBLE );
			}
			else {
				tabChangeIndicator.setVisibility( View.GONE );
			}
		}

		if( createOutingIndicator != null ) {
			if( MyApplication.getUserSession().getFlag("INDICATOR_CREATE_OUTTING") ) {
				createOutingIndicator.setVisibility( View.VISIBLE );
			}
			else {
				createOutingIndicator.setVisibility( View.GONE );
			}
		}

		if( leftMenuIndicator != null ) {
			if( MyApplication.getUserSession().getFlag("INDICATOR_LEFT_MENU") ) {
				leftMenuIndicator.setVisibility( View.VISIBLE );
			}
			else {
				leftMenuIndicator.setVisibility( View.GONE );
			}
		}
	}
}
