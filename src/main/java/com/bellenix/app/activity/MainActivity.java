/*
 * Hosts four tab fragments and a left sliding menu, and switches tabs by hiding the current
 * fragment and showing or adding the target one into R.id.main. Other code reaches it through the
 * handler registered with MyApplication under "MainActivity", and through public methods that
 * refresh tabs, badges and the action-bar icon, whose badge state comes from DataStore counters.
 * handleMessage turns posted messages into a floating overlay, an upgrade dialog or the result of
 * a delete. The handler is registered in onCreate and removed in onDestroy, and onTrimMemory can
 * finish this activity after storing on StartupActivity an intent that carries the current tab.
 */
package com.bellenix.app.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.bellenix.app.R;
import com.bellenix.app.contact.ContactRecord;
import com.bellenix.app.fragment.FragmentHuodong;
import com.bellenix.app.fragment.FragmentLeftMenu;
import com.bellenix.app.fragment.FragmentPengyou;
import com.bellenix.app.fragment.FragmentProfile;
import com.bellenix.app.fragment.FragmentXiaoxi;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.SettingsSnapshot;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.Logger;

import java.util.List;

public class MainActivity extends BaseSlidingFragmentActivity implements Handler.Callback, View.OnClickListener,
		SlidingMenu.OnOpenedListener {
	/**
	 * Fragment last made visible by showTab, null until the first call; onKeyDown and
	 * onOptionsItemSelected compare it by identity with the tab fields to tell which tab is on
	 * screen.
	 */
	public Fragment currentFragment;
	public Fragment messageFragment;
	/**
	 * Tab fragments are created lazily by showTab and set back to null in onDestroy.
	 */
	public Fragment activityFragment;
	public Fragment profileFragment;
	public Fragment friendsFragment;
	public FragmentLeftMenu leftMenuFragment;

	private WindowManager windowManager;
	private LayoutInflater layoutInflater;
	private View floatWindowView;
	private TextView floatTitleView;
	private TextView floatDescView;
	private TextView floatIndexView;
	private View closeFloatButton;
	private View floatContentView;
	boolean tabSwitching;
	/**
	 * Id given to the last showTab call, stored even when it matches no tab; onResume shows it
	 * again when no fragment is current yet.
	 */
	public int currentTab = 0;

	/**
	 * Built with this activity as its callback, so every message sent to it runs handleMessage on
	 * the thread that created the activity.
	 */
	public Handler myhandler = new Handler(this);
	/**
	 * Remembers the last setActionIcon choice so setBackIcon(false) can put the same icon back.
	 */
	private boolean newNoticeIcon = false;

	private LoadingDialog helper = null;

	// refresh the activity tab if it is attached
	public void refreshActivityList() {
		if (activityFragment == null)
			return;
		// The refresh is only forwarded to an attached fragment; a created but not yet added one
		// is skipped.
		if (activityFragment.isAdded()) {
			((FragmentHuodong) activityFragment).refreshTabs();
		}
	}

	/**
	 * Each branch creates its fragment on first use, then shows it if already added or adds it
	 * otherwise, hiding currentFragment in the same transaction; for example showTab(1) while tab
	 * 0 is up adds the friends fragment and hides the activity one, and a later showTab(0) only
	 * swaps hide and show without re-adding.
	 */
	public void showTab(int tabId) {
		// Set before the branches, so an id outside 0 to 3 is kept even though no fragment
		// changes.
		currentTab = tabId;
		tabSwitching = false;
		if (tabId == 0) {
			setTitle("我的活动");
			if (activityFragment == null) {
				activityFragment = new FragmentHuodong();
			}
			if (activityFragment.isAdded()) {
				if (currentFragment == null) {
					// commitAllowingStateLoss lets a switch go through even after state is saved,
					// as when called from onNewIntent or onKeyDown.
					getSupportFragmentManager().beginTransaction().show(activityFragment).commitAllowingStateLoss();
				} else {
					getSupportFragmentManager().beginTransaction().hide(currentFragment).show(activityFragment).commitAllowingStateLoss();
				}
			} else {
				if (currentFragment == null) {
					getSupportFragmentManager().beginTransaction().add(R.id.main, activityFragment).commitAllowingStateLoss();
				} else {
					getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.main, activityFragment)
							.commitAllowingStateLoss();
				}
			}
			// Recorded last so the next switch knows which fragment to hide.
			currentFragment = activityFragment;
		} else if (tabId == 1) {
			setTitle("我的朋友");
			if (friendsFragment == null) {
				friendsFragment = new FragmentPengyou();
			}
			if (friendsFragment.isAdded()) {
				if (currentFragment == null) {
					getSupportFragmentManager().beginTransaction().show(friendsFragment).commitAllowingStateLoss();
				} else {
					getSupportFragmentManager().beginTransaction().hide(currentFragment).show(friendsFragment).commitAllowingStateLoss();
				}
			} else {
				if (currentFragment == null) {
					getSupportFragmentManager().beginTransaction().add(R.id.main, friendsFragment).commitAllowingStateLoss();
				} else {
					getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.main, friendsFragment).commitAllowingStateLoss();
				}
			}
			currentFragment = friendsFragment;
		} else if (tabId == 2) {
			setTitle("我的消息");
			if (messageFragment == null) {
				messageFragment = new FragmentXiaoxi();
			}
			if (messageFragment.isAdded()) {
				if (currentFragment == null) {
					getSupportFragmentManager().beginTransaction().show(messageFragment).commitAllowingStateLoss();
				} else {
					getSupportFragmentManager().beginTransaction().hide(currentFragment).show(messageFragment).commitAllowingStateLoss();
				}
			} else {
				if (currentFragment == null) {
					getSupportFragmentManager().beginTransaction().add(R.id.main, messageFragment).commitAllowingStateLoss();
				} else {
					getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.main, messageFragment)
							.commitAllowingStateLoss();
				}
			}
			currentFragment = messageFragment;
		} else if (tabId == 3) {
			setTitle("我的设定");
			if (profileFragment == null) {
				profileFragment = new FragmentProfile();
			}
			if (profileFragment.isAdded()) {
				if (currentFragment == null) {
					getSupportFragmentManager().beginTransaction().show(profileFragment).commitAllowingStateLoss();
				} else {
					getSupportFragmentManager().beginTransaction().hide(currentFragment).show(profileFragment).commitAllowingStateLoss();
				}
			} else {
				if (currentFragment == null) {
					getSupportFragmentManager().beginTransaction().add(R.id.main, profileFragment).commitAllowingStateLoss();
				} else {
					getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.main, profileFragment)
							.commitAllowingStateLoss();
				}
			}
			currentFragment = profileFragment;
		}

		// show menu related to current tab
		invalidateOptionsMenu();
	}

	// tab = 0 for huodong tab, tab = 1 for friend tab
	public void updateTabState(int tab, boolean criticalInfo) {
		// Refreshes are posted with runOnUiThread so callers on worker threads can use this; only
		// tabs 0 and 1 act, and nothing runs while the matching fragment has not been created.
		switch (tab) {
		case 0:
			if (activityFragment != null) {
				runOnUiThread(new HuodongRefresh(this, criticalInfo));
			}
			break;
		case 1:
			if (friendsFragment != null) {
				runOnUiThread(new PengyouRefresh(this, criticalInfo));
			}
		default:
			break;
		}
	}

	/*
	 * show a floating window for the last item of the list; an empty list only
	 * removes the current window
	 */
	public void showFloatWindow(List<ContactRecord> list) {
		// The overlay is inflated from the application context because it lives in its own window
		// rather than inside this activity's layout.
		layoutInflater = LayoutInflater.from(this.getApplication());
		// An empty list only takes down the old overlay; floatWindowView keeps pointing at the
		// removed view, so the later remove calls may throw and are ignored.
		if (list.size() == 0) {
			if (floatWindowView != null) {
				try {
					windowManager.removeViewImmediate(floatWindowView);
				} catch (Exception e) {
				}
			}
			return;
		} else {
			// remove old view first
			if (floatWindowView != null) {
				// The old overlay is removed before a new one is built, so at most one is attached
				// at a time.
				try {
					windowManager.removeViewImmediate(floatWindowView);
				} catch (Exception e) {
				}
			}
		}

		// build new view
		floatWindowView = layoutInflater.inflate(R.layout.service_float_window, null);
		// Only the newest record is shown: with three records the third fills title and
		// description and the indicator reads "3".
		ContactRecord contactItem = list.get(list.size() - 1);
		// id:Title
		floatTitleView = (TextView) floatWindowView.findViewById(R.id.notify_huodongtitle);
		floatTitleView.setText(contactItem.getTitle() + " -- " + contactItem.getSubtitle());

		// id:Desc
		floatDescView = (TextView) floatWindowView.findViewById(R.id.notify_huodongdesc);
		floatDescView.setText(contactItem.getKey());

		// id:Indicator
		floatIndexView = (TextView) floatWindowView.findViewById(R.id.notify_huodongindex);
		floatIndexView.setText(list.size() + "");

		// content clickable
		floatContentView = floatWindowView.findViewById(R.id.float_window_content);
		floatContentView.setClickable(true);
		// Clicks on the content and on the close button both go to onClick, which tells them apart
		// by view identity.
		floatContentView.setOnClickListener(this);

		// close button
		closeFloatButton = floatWindowView.findViewById(R.id.close_float_window);
		closeFloatButton.setClickable(true);
		closeFloatButton.setOnClickListener(this);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.format = 1;
		// FLAG_NOT_FOCUSABLE keeps the overlay from taking key focus, so key input still reaches
		// the window behind it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Anchored at the top-left corner, 100 pixels down, spanning the full width with its own
		// content height.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = 0;
		params.y = 100;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// A failure to add the window is swallowed, so the overlay may simply not appear.
		try {
			windowManager.addView(floatWindowView, params);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages come from other components through the handler registered in onCreate; arg1 of
		// 0 means success in the two result cases, and any other value is turned into a toast by
		// HttpApi.getErrorStr.
		switch (msg.what) {
		case 8193:
			// The list must be stored as a Serializable under "data"; a missing entry gives null
			// and nothing is shown.
			List<ContactRecord> liste = (List<ContactRecord>) msg.getData().getSerializable("data");
			if (liste != null) {
				showFloatWindow(liste);
			}
			break;
		case 24631:
			if (msg.arg1 == 0) {
				SettingsSnapshot info = (SettingsSnapshot) msg.obj;
				// obj must be a SettingsSnapshot; after the dialog is shown,
				// MyApplication.loginAllowed is cleared.
				MyApplication.getInstance().showUpgradeDialog(info, this, this.myhandler);
				MyApplication.loginAllowed = false;
			} else {
				Toast.makeText(MyApplication.getInstance(), HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
			}
			break;
		case 24727:
			if (msg.arg1 == 0) {
				Toast.makeText(MyApplication.getInstance(), "删除成功", Toast.LENGTH_SHORT).show();
				// obj must be the deleted Outting; a new one also sets profile status 0 and
				// refreshes the ongoing badge before the item leaves DataStore.
				Outting act = (Outting) msg.obj;
				if (act.isNew) {
					DataStore.setProfileStatus(0, true);
					refreshActivityTab(0);
				}
				DataStore.removeActivity(act.getId());
				// Selects the Faqi sub-tab and, through onTabAction, updates the navigation icon
				// and menu badges.
				onTabAction(0);
			} else {
				Toast.makeText(MyApplication.getInstance(), HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			// Unknown codes are only logged in hex, for example what 255 as "0xff".
			Logger.log(Logger.levelWarn, "MainActivity",
					String.format("recv unknown msg 0x%x", msg.what));
			break;
		}
		// Every message is reported as handled, including unknown ones.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == floatContentView) {
		} else if (v == closeFloatButton) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		setBehindContentView(R.layout.menu_frame);
		setTitle("我的活动");

		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		// Menu width is three fifths of the screen, multiplied before dividing: a 720-pixel screen
		// gives 720 * 3 / 5 = 432.
		slidingMenu.setBehindWidth(AppUtils.getScreenWidth(this) * 3 / 5);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setContent(R.layout.menu_frame);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setOnOpenedListener(this);

		// left sliding menu
		leftMenuFragment = new FragmentLeftMenu();
		leftMenuFragment.setActivity(this);
		// A plain commit works here because onCreate runs before any instance state is saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, leftMenuFragment).commit();

		setSlidingActionBarEnabled(true);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true); // too show up icon for home button

		// show a white sliding-menu icon in the action bar
		actionBar.setIcon(R.drawable.slide_menu_small_white);

		// Registration under "MainActivity" is what lets other code post to handleMessage;
		// onDestroy removes the same key.
		MyApplication.putHandler("MainActivity", myhandler); // insert the
																												 // handle for this
																												 // activity
		windowManager = (WindowManager) this.getApplication().getSystemService(Context.WINDOW_SERVICE);

		// show tab
		Intent mIntent = getIntent();
		// A missing tabId extra defaults to -1 and opens tab 0; with no intent at all no tab is
		// shown here and onResume shows currentTab instead.
		if (mIntent != null) {
			int index = mIntent.getIntExtra("tabId", -1);
			if (index != -1) {
				showTab(index);
			} else {
				showTab(0);
			}
		}
		// Runs last, after the action bar and first tab are set up.
		AppUtils.disableMenuKey(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The handler is unregistered first so no new message is routed to this activity while its
		// fragments are torn down.
		MyApplication.removeHandler("MainActivity"); // remove the handle for
																								 // this
																								 // activity

		if (activityFragment != null) {
			if (activityFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction().remove(activityFragment).commitAllowingStateLoss();
			}
			activityFragment = null;
		}

		if (profileFragment != null) {
			if (profileFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction().remove(profileFragment).commitAllowingStateLoss();
			}
			profileFragment = null;
		}

		if (messageFragment != null) {
			if (messageFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction().remove(messageFragment).commitAllowingStateLoss();
			}
			messageFragment = null;
		}

		if (friendsFragment != null) {
			if (friendsFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction().remove(friendsFragment).commitAllowingStateLoss();
			}
			friendsFragment = null;
		}

		if (leftMenuFragment != null) {
			if (leftMenuFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction().remove(leftMenuFragment).commitAllowingStateLoss();
			}
			leftMenuFragment = null;
		}

		// Dropped so this activity holds no handler after destruction.
		this.myhandler = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While either sliding menu is open, keys get the default handling instead of the tab
		// logic below.
		if (getSlidingMenu().isMenuShowing() || getSlidingMenu().isSecondaryMenuShowing()) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on the activity tab calls startDbTask, whose log line records it as closing the
			// database, and then moves the task to the back instead of finishing.
			if (currentFragment == activityFragment) {
				Logger.log(Logger.levelDebug, "DBRUNNABLE", "close db when quit app from MainActivity");
				MyApplication.getInstance().startDbTask(null, 0, 9, null, null);
				moveTaskToBack(true);
				return true;
			} else if (currentFragment == messageFragment || currentFragment == profileFragment) {
				showTab(0);
				if (profileFragment != null && ((FragmentProfile) profileFragment).editing) {
					((FragmentProfile) profileFragment).exitEditMode(false);
				}
				return true;
			} else if (currentFragment == friendsFragment) {
				// On the friends tab back first closes an open detail view; only when none was
				// open does it return to tab 0.
				if (!((FragmentPengyou) friendsFragment).closeDetailIfOpen()) {
					showTab(0);
				}
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A DataStore user different from the session user means the session changed, so
		// everything is finished and the app restarted.
		if (DataStore.currentUser.getUserId() != MyApplication.getUserSession().getUserId()) {
			// Exceptions from finishAllAndExit are caught so restartApp still runs.
			try {
				MyApplication.finishAllAndExit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			MyApplication.restartApp();
		} else {
			// Without a tabId extra the current tab stays as it is.
			int index = intent.getIntExtra("tabId", -1);
			if (index != -1) {
				showTab(index);
			}
		}
	}

	@Override
	public void onOpened() {
		// Opening the menu refreshes its profile and badges and resets the action-bar icon to the
		// plain version.
		if (leftMenuFragment != null) {
			leftMenuFragment.refreshProfileAndBadges();
		}

		// inform menu is being opened
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.slide_menu_small_white);

		if (activityFragment != null) {
			FragmentHuodong currentTab = (FragmentHuodong) activityFragment;
			if (currentTab.leftMenuIndicator.getVisibility() == View.VISIBLE) {
				// The activity fragment's left-menu indicator is hidden once the menu has been
				// opened, and false is stored under "INDICATOR_LEFT_MENU" in the user session.
				MyApplication.getUserSession().putBoolean("INDICATOR_LEFT_MENU", false);
				currentTab.leftMenuIndicator.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Holds whether the item was handled: true for home and add, otherwise whatever the
		// superclass returns.
		boolean indicatorShown = true;
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// let the friends tab handle it first
			if (currentFragment instanceof FragmentPengyou) {
				if (((FragmentPengyou) currentFragment).closeDetailIfOpen()) {
					break;
				}
			}
			// otherwise toggle the left-side menu
			setActionIcon(false);

			// setActionIcon(false) runs just before this, which also clears newNoticeIcon.
			toggle();
			break;
		case R.id.add:
			// Add starts a different screen per tab and clears that tab's one-time hint, storing
			// false under its session key; on the profile tab it does nothing.
			if (currentFragment == activityFragment) {
				Intent intent = new Intent(this, AddHuodongActivity.class);
				intent.putExtra("INTENT_PARAM_CALLER", "MainActivity");
				intent.putExtra("INTENT_PARAM_ACTION", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_anim);

				// hide indicator
				if (currentFragment != null && ((FragmentHuodong) currentFragment).createOutingIndicator.getVisibility() == View.VISIBLE) {
					MyApplication.getUserSession().putBoolean("INDICATOR_CREATE_OUTTING", false);
					((FragmentHuodong) currentFragment).createOutingIndicator.setVisibility(View.GONE);
				}
			} else if (currentFragment == friendsFragment) {
				startActivity(new Intent(this, AddPengyouActivity.class));

				// hide indicator
				if (currentFragment != null && ((FragmentPengyou) currentFragment).addFriendIndicator.getVisibility() == View.VISIBLE) {
					MyApplication.getUserSession().putBoolean("INDICATOR_ADD_FRIEND", false);
					((FragmentPengyou) currentFragment).addFriendIndicator.setVisibility(View.GONE);
				}
			} else if (currentFragment == messageFragment) {
				startActivity(new Intent(this, NewChatActivity.class));

				// hide indicator
				if (currentFragment != null && ((FragmentXiaoxi) currentFragment).sendPmIndicator.getVisibility() == View.VISIBLE) {
					MyApplication.getUserSession().putBoolean("INDICATOR_SEND_PM", false);
					((FragmentXiaoxi) currentFragment).sendPmIndicator.setVisibility(View.GONE);
				}
			}
			break;
		default:
			indicatorShown = super.onOptionsItemSelected(item);
			break;
		}
		return indicatorShown;
	}

	@Override
	protected void onPause() {
		super.onPause();
		tabSwitching = false;

		// Leaving the screen takes down the floating overlay; any exception, such as when no
		// overlay is attached, is ignored.
		try {
			windowManager.removeView(floatWindowView);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		updateNavigation();

		// refresh list
		if (currentFragment == null) {
			// Covers the case where onCreate showed no tab; otherwise only the activity tab is
			// refreshed on resume.
			showTab(currentTab);
		} else {
			if (currentTab == 0) {
				refreshActivityList();
			}
		}

		// clear pending notifications
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels each of the listed notification ids of this app whenever the screen comes back.
		notificationManager.cancel(16);
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(17);
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(18);
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(10);
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(12);

		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(41);

		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(2);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		// Logging of the trim level happens only with debug logging on; the real handling is in
		// the second switch.
		if (MyApplication.debugLogging) {
			switch (level) {
			case TRIM_MEMORY_UI_HIDDEN:
				Log.d("TrimMemory", "MainActivity receives trim event: TRIM_MEMORY_UI_HIDDEN");
				break;
			case TRIM_MEMORY_RUNNING_MODERATE:
				Log.d("TrimMemory", "MainActivity receives trim event: TRIM_MEMORY_RUNNING_MODERATE");
				break;
			case TRIM_MEMORY_RUNNING_LOW:
				Log.d("TrimMemory", "MainActivity receives trim event: TRIM_MEMORY_RUNNING_LOW");
				break;
			case TRIM_MEMORY_RUNNING_CRITICAL:
				Log.d("TrimMemory", "MainActivity receives trim event: TRIM_MEMORY_RUNNING_CRITICAL");
				break;
			case TRIM_MEMORY_BACKGROUND:
				Log.d("TrimMemory", "MainActivity receives trim event: TRIM_MEMORY_BACKGROUND");
				break;
			case TRIM_MEMORY_MODERATE:
				Log.d("TrimMemory", "MainActivity receives trim event: TRIM_MEMORY_MODERATE");
				break;
			case TRIM_MEMORY_COMPLETE:
				Log.d("TrimMemory", "MainActivity receives trim event: TRIM_MEMORY_COMPLETE");
				break;
			}
		}

		switch (level) {
		case TRIM_MEMORY_UI_HIDDEN:
			// Only acts when this activity is on top and StartupActivity is still registered;
			// otherwise the trim event changes nothing.
			if (MyApplication.topActivity == this) {
				StartupActivity startupActivity = (StartupActivity) MyApplication.getActivity("StartupActivity");
				if (startupActivity != null) {
					// The stored intent carries currentTab, so a later start from it can open the
					// same tab.
					startupActivity.pendingIntent = new Intent(getApplicationContext(), MainActivity.class).putExtra("tabId", currentTab);
					Logger.log(Logger.levelDebug, "TrimMemory", "MainActivity finish self for saving memory");
					// Every activity except StartupActivity is finished, this one included, and
					// then activities and friends are refreshed in DataStore.
					MyApplication.finishActivitiesExcept("StartupActivity");
					DataStore.refreshActivities(0);
					DataStore.refreshFriends(0);
				}
			}
			break;
		}
	}

	/**
	 * Resets the activity fragment's sub-tab selection, then refreshes the invited and joined
	 * badges; the ongoing badge is left alone.
	 */
	public void refreshAllTabs() {
		if (activityFragment != null) {
			((FragmentHuodong) activityFragment).selectCanyuTabAndResetShouyao();
		}
		
		refreshActivityTab(2);
		refreshActivityTab(1);
	}

	/**
	 * Actions 0 to 2 pick a sub-tab of the activity fragment, 3 reloads friends and 4 reloads
	 * messages; each one is skipped while its fragment is null.
	 */
	public void onTabAction(int action) {
		switch (action) {
		case 0:
			if (activityFragment != null) {
				((FragmentHuodong) activityFragment).selectFaqiTab();
			}
			break;
		case 1:
			if (activityFragment != null) {
				((FragmentHuodong) activityFragment).selectCanyuTab();
			}
			break;
		case 2:
			if (activityFragment != null) {
				((FragmentHuodong) activityFragment).selectShouyaoTab();
			}
			break;
		case 3:
			if (this.friendsFragment != null) {
				((FragmentPengyou) this.friendsFragment).loadFriends();
			}
			break;
		case 4:
			if (this.messageFragment != null) {
				((FragmentXiaoxi) this.messageFragment).reloadMessages();
			}
			break;
			
		}
		// Runs for every action, unknown ones included, so the icon and menu badges always follow
		// the DataStore counters.
		updateNavigation();
	}

	/**
	 * Stores the choice in newNoticeIcon so a later setBackIcon(false) restores the same icon.
	 */
	public void setActionIcon(boolean showNew) {
		if (showNew) {
			getSupportActionBar().setIcon(R.drawable.slide_menu_small_white_new);
		} else {
			getSupportActionBar().setIcon(R.drawable.slide_menu_small_white);
		}
		newNoticeIcon = showNew;
	}

	/**
	 * Showing the back icon leaves newNoticeIcon untouched, so switching back restores the earlier
	 * menu icon.
	 */
	public void setBackIcon(boolean back) {
		if (back) {
			getSupportActionBar().setIcon(R.drawable.back_small_grey);
		} else {
			this.setActionIcon(newNoticeIcon);
		}
	}

	public void updateNavigation() {
		// The four DataStore counters are summed, so any pending item lights the icon: 0 + 2 + 0 +
		// 0 = 2 shows the new icon, and an all-zero sum shows the plain one.
		int count = DataStore.getFriendProfileStatus() + DataStore.getUnreadCount() + DataStore.getGroupStatus() + DataStore.getTaskStatus();
		if (count > 0) {
			setActionIcon(true);
		} else {
			setActionIcon(false);
		}

		if (this.leftMenuFragment != null) {
			this.leftMenuFragment.refreshProfileAndBadges();
		}
	}

	/**
	 * 0 refreshes the ongoing badge, 1 the joined badge and 2 the invited badge; other numbers, or
	 * a fragment not yet created, do nothing.
	 */
	public void refreshActivityTab(int tabNumber) {
		switch (tabNumber) {
		case 0:
			if (activityFragment != null) {
				((FragmentHuodong) activityFragment).refreshOngoingBadge();
			}
			break;
		case 1:
			if (activityFragment != null) {
				((FragmentHuodong) activityFragment).refreshJoinedBadge();
			}
			break;
		case 2:
			if (activityFragment != null) {
				((FragmentHuodong) activityFragment).refreshInvitedBadge();
			}
			break;
		}
	}

}
