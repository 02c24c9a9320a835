/*
 * Shows one event, looked up by the "huodong_id" extra in DataStore.activities, as a three-page
 * ViewPager kept in step with ActionBar tabs, with a sliding menu on each side. onCreate resolves
 * the event, wraps it in a ContactWrapper, builds the menus and action bar, and calls setupTabs
 * last, which creates the fragment list and adapter; several methods return early while that list
 * is null. Swipes, tab clicks, the back key and new intents all end in selectTab, which swaps
 * icons, toggles the menu item, starts fragment timers and records currentTab. A Handler
 * registered with MyApplication under "InHuodongTabActivity" delivers result messages to
 * handleMessage, which refreshes tabs through refreshTab.
 */
package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener;
import com.bellenix.app.R;
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.fragment.FragmentInHuodongDetail;
import com.bellenix.app.fragment.FragmentInHuodongTask;
import com.bellenix.app.fragment.FragmentLeftMenu;
import com.bellenix.app.fragment.FragmentRightMenu;
import com.bellenix.app.fragment.IMChatAllHistoryFragment;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class InHuodongTabActivity extends BaseSlidingFragmentActivity implements
		Handler.Callback, OnPageChangeListener, TabListener, OnOpenedListener {

	RelativeLayout noticeLayout;

	FragmentRightMenu rightMenu;
	public FragmentLeftMenu leftMenu;
	MenuItem menuItem;

	/**
	 * Id of the shown event, taken from the launching intent in onCreate, or 0 when there is no
	 * intent; handleIntent compares it with the controller's profile id.
	 */
	public int huodongId = 0;

	/**
	 * Index last applied by selectTab; the back key and resetTabIcon compare against it.
	 */
	private int currentTab;
	private ViewPager viewPager;
	private ActionBar actionBar;

	/**
	 * Index 0 is the chat history fragment, 1 the detail fragment and 2 the task fragment; every
	 * cast elsewhere relies on this order. It is null until setupTabs runs and again after
	 * onDestroy.
	 */
	public List fragments;
	InHuodongTabActivity$TabPagerAdapter pagerAdapter;
	/**
	 * The title and three icon arrays are parallel by tab index, so a tab added here needs an
	 * entry in each of them.
	 */
	private String[] tabTitles = { "群组", "详情",
			"成员" };
	private int[] tabIconsUnselected = { R.drawable.icon_im_unselected,
			R.drawable.icon_activity_unseleted, R.drawable.icon_task_unselected };
	private int[] tabIconsLarge = { R.drawable.icon_im_large,
			R.drawable.icon_activity_large, R.drawable.icon_task_large };
	private int[] tabIconsNew = { R.drawable.icon_im_new,
			R.drawable.icon_activity_new, R.drawable.icon_task_new };

	/**
	 * The activity is the callback, so every message posted to this handler reaches handleMessage
	 * on the main thread.
	 */
	Handler handler = new Handler(this);
	private Context context;
	public ContactWrapper huodongController = null;

	Outting huodongDetails;

	private boolean menuIconNew = false;

	/**
	 * Sized from tabTitles, which works because tabTitles is declared, and therefore initialized,
	 * earlier in the class.
	 */
	ActionBar.Tab[] tabs = new ActionBar.Tab[tabTitles.length];
	private boolean needsReload = true;

	/**
	 * Saves the event id under the same key the launching intent uses.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("huodong_id", huodongId);
	}

	/**
	 * Reacts to an intent delivered to an instance that is already running.
	 */
	private void handleIntent(Intent intent) {
		if (intent.hasExtra("huodong_id")) {
			huodongId = intent.getIntExtra("huodong_id", 0);

			// When no controller exists or it belongs to another event, the activity finishes and
			// relaunches with the same intent, so onCreate rebuilds everything for the new id.
			if (huodongController == null
					|| huodongController.getProfile() == null
					|| huodongController.getProfile().getId() != huodongId) {
				// finish self and start a new activity
				finish();
				startActivity(intent);
				return;
			}

		} else {
			return;
		}

		// tabId mapping: 0 to 2 open that page, 3 opens the detail page and marks it for refresh,
		// 4 and larger values change nothing, and a missing extra (-1) opens the detail page.
		int index_id = intent.getIntExtra("tabId", -1);
		if (index_id != -1) {
			if (index_id <= 2) {
				selectTab(index_id);
			} else {
				switch (index_id) {
				case 3:
					selectTab(1);
					// The cast to the detail fragment is done only when the list holds exactly
					// three fragments.
					if (fragments != null && fragments.size() == 3) {
						((FragmentInHuodongDetail) fragments.get(1)).pendingRefresh = true;
					}
					break;
				case 4:
					break;
				default:
					break;
				}
			}
		} else {
			selectTab(1);
		}

	}

	/**
	 * Calls the non-public setHasEmbeddedTabs(true) by reflection. getDeclaredMethod searches only
	 * the runtime class, not its superclasses. Any failure, including a NullPointerException when
	 * the action bar is null, is caught and printed only when debug logging is on.
	 */
	private void enableEmbeddedTabs(Object actionBar) {
		try {
			Method setHasEmbeddedTabsMethod = actionBar.getClass()
					.getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
			setHasEmbeddedTabsMethod.setAccessible(true);
			setHasEmbeddedTabsMethod.invoke(actionBar, true);
		} catch (Exception e) {
			if (MyApplication.debugLogging) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the tabs, the fragments and the adapter from scratch; it needs huodongController,
	 * viewPager and actionBar to be set already.
	 */
	protected void setupTabs() {
		enableEmbeddedTabs(getActionBar());

		// The list is empty while the tabs are added, so any selectTab that adding a tab sets off
		// does nothing, because pos < size fails.
		fragments = new ArrayList();
		actionBar.removeAllTabs();
		for (int i = 0; i < tabTitles.length; i++) {
			tabs[i] = actionBar.newTab();
			tabs[i].setTabListener(this);
			actionBar.addTab(tabs[i], i);
		}
		// Starting icons only; the selectTab call further down replaces them with the large or
		// unselected icons.
		tabs[0].setIcon(R.drawable.icon_im);
		tabs[1].setIcon(R.drawable.icon_activity_large);
		tabs[2].setIcon(R.drawable.icon_task);
		IMChatAllHistoryFragment im = new IMChatAllHistoryFragment();
		im.setHuodong(huodongController);
		FragmentInHuodongDetail detail = new FragmentInHuodongDetail(
				huodongController);

		FragmentInHuodongTask task = new FragmentInHuodongTask();
		task.bindHuodong(huodongController);

		// Order must match the tab order and the casts in refreshTab and selectTab.
		fragments.add(im);
		fragments.add(detail);
		fragments.add(task);

		pagerAdapter = new InHuodongTabActivity$TabPagerAdapter(this, getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);

		// Same tabId mapping as handleIntent, except that case 3 flags the local detail fragment
		// directly.
		if (getIntent() != null) {
			int index = getIntent().getIntExtra("tabId", -1);
			if (index != -1) {
				if (index <= 2) {
					selectTab(index);
				} else {
					switch (index) {
					case 3:
						selectTab(1);
						detail.pendingRefresh = true;
						break;
					case 4:
						break;
					default:
						break;
					}
				}
			} else {
				selectTab(1);
			}
		}
	}

	/**
	 * Ids 0 to 2 refresh that fragment and mark its tab as new; 3 refreshes the member counts on
	 * the detail page and marks tab 1; 4 shows the notice on the detail page and reloads the right
	 * menu's notices, with no icon change. isAdded guards each fragment call so that a fragment
	 * not yet attached is left alone. For example, refreshTab(2) while currentTab is 1 refreshes
	 * the task page and shows icon_task_new.
	 */
	public void refreshTab(int id) {
		if (fragments == null) {
			return;
		}

		switch (id) {
		case 0:
			if (((Fragment) fragments.get(id)).isAdded()) {
				((IMChatAllHistoryFragment) fragments.get(id)).refreshView();
			}
			resetTabIcon(id);
			break;
		case 1:
			if (((Fragment) fragments.get(id)).isAdded()) {
				((FragmentInHuodongDetail) fragments.get(id)).refreshViews();
			}
			resetTabIcon(id);
			break;
		case 2:
			if (((Fragment) fragments.get(id)).isAdded()) {
				((FragmentInHuodongTask) fragments.get(id)).refreshUi();
			}
			resetTabIcon(id);
			break;
		case 3:
			if (((Fragment) fragments.get(1)).isAdded()) {
				((FragmentInHuodongDetail) fragments.get(1))
						.refreshMemberCounts();
			}
			resetTabIcon(1);
			break;
		case 4:
			if (((Fragment) fragments.get(1)).isAdded()) {
				((FragmentInHuodongDetail) fragments.get(1)).showNotice();
			}
			rightMenu.refreshNotices();
			break;
		default:
			break;

		}

	}

 
	/**
	 * Swaps the home icon between its plain and "new" variants; updateBadges and the home button
	 * drive it.
	 */
	public void updateMenuIcon(boolean isNew) {
		if (isNew) {
			getSupportActionBar().setIcon(R.drawable.slide_menu_small_white_new);
			menuIconNew = true;
		} else {
			getSupportActionBar().setIcon(R.drawable.slide_menu_small_white);
			menuIconNew = false;
		}
	}

	public void onDataRefreshed() {
	}

	/**
	 * The embedded-tab setting is applied again after each configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		enableEmbeddedTabs(getActionBar());
	}

	/**
	 * Order matters here: the event lookup must succeed before anything else, the menus and action
	 * bar must exist before setupTabs, and the handler is registered before results can arrive.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			huodongId = getIntent().getIntExtra("huodong_id", 0);
		} else {
			huodongId = 0;
		}

		context = this;

		huodongDetails = (Outting) DataStore.activities
				.get(huodongId);
		// A missing event finishes the activity and opens MainActivity; the early return leaves
		// fragments null.
		if (huodongDetails == null) {
			// 活动不存在时跳到MainActivity
			finish();
			Logger.log(Logger.levelError, "InHuodongTabActivity",
					"Oncreat, null ot " + huodongId);
			startActivity(new Intent(this, MainActivity.class));
			return;
		}

		huodongController = new ContactWrapper(huodongDetails);
		DataStore.refreshActivities(huodongId);
		DataStore.refreshFriends(0);
		setContentView(R.layout.activity_inhuodong);
		noticeLayout = (RelativeLayout) findViewById(R.id.notice);

		setBehindContentView(R.layout.menu_frame);
		SlidingMenu sm = getSlidingMenu();
		sm.showMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// Integer arithmetic multiplies first: a 1080-pixel-wide screen gives 1080 * 3 / 5 = 648.
		sm.setBehindWidth(AppUtils.getScreenWidth(context) * 3 / 5);
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.setSecondaryMenu(R.layout.menu_frame_two);
		sm.setOnOpenedListener(this);

		leftMenu = new FragmentLeftMenu();
		leftMenu.setActivity(this);
		FragmentTransaction tfa = getSupportFragmentManager()
				.beginTransaction();
		tfa.replace(R.id.menu_frame, leftMenu);
		tfa.commit();

		rightMenu = new FragmentRightMenu();
		rightMenu.setNoticeList(huodongController.getProfile());
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.menu_frame_two, rightMenu);
		t.commit();

		setTitle("");
		viewPager = (ViewPager) findViewById(R.id.inhuodong);
		viewPager.setOnPageChangeListener(this);

		// setup action bar for tabs
		actionBar = getSupportActionBar();
		actionBar.show();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// 注册handler
		MyApplication.putHandler("InHuodongTabActivity", handler);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.slide_menu_small_white);

		// Destroy menu key
		AppUtils.disableMenuKey(this);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The end-activity prompt is offered only to the event's owner.
		if (DataStore.getCurrentUserId() == huodongDetails.people.ownerId) {
			promptEndActivity();
		}

		// close senior activity if necessary
		if (MyApplication.getActivity("MainActivity") != null) {
			MyApplication.getActivity("MainActivity").finish();
		}

		setupTabs();
	}

	/**
	 * Request 4112 clears the shared list in place, refills it with new fragments and installs a
	 * new adapter; request 4116 is passed on to the task fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 4112) {
			needsReload = true;
			fragments.clear();
			IMChatAllHistoryFragment im = new IMChatAllHistoryFragment();
			im.setHuodong(huodongController);
			FragmentInHuodongDetail detail = new FragmentInHuodongDetail(
					huodongController);

			FragmentInHuodongTask task = new FragmentInHuodongTask();
			task.bindHuodong(huodongController);

			fragments.add(im);
			fragments.add(detail);
			fragments.add(task);

			// This local shadows the field, so the pagerAdapter field still points at the earlier
			// adapter, which holds the same list object.
			InHuodongTabActivity$TabPagerAdapter pagerAdapter = new InHuodongTabActivity$TabPagerAdapter(this,
					getSupportFragmentManager(), fragments);
			viewPager.setAdapter(pagerAdapter);
		} else if (requestCode == 4116
				&& fragments.get(2) != null) {
			((FragmentInHuodongTask) fragments.get(2)).onActivityResult(
					requestCode, resultCode, data);
		}
	}

	/**
	 * Also called when an intent reaches a running instance.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the stored current user differs from the application's user id, every activity is
		// closed and the app restarts instead of handling the intent.
		if (DataStore.currentUser.getId() != MyApplication.getInstance()
				.getUserId()) {
			// switch new user, restart
			try {
				MyApplication.finishAllAndExit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			MyApplication.restartApp();
			return;
		}
		handleIntent(intent);
	}

	/**
	 * Each back press is consumed, in this order: a tab other than detail returns to detail; an
	 * open member panel collapses; otherwise MainActivity opens and this activity finishes.
	 */
	@Override
	public boolean onKeyDown(int k, KeyEvent event) {

		if (k == KeyEvent.KEYCODE_BACK) {
	
			if (currentTab != 1) {
				selectTab(1);
				return true;
			}

			if (fragments == null) {
				return true;
			}

			FragmentInHuodongDetail detail = (FragmentInHuodongDetail) fragments
					.get(1);
			// A nonzero memberListOffset is taken to mean the member panel is out of its resting
			// place.
			if (detail != null && detail.memberListOffset != 0) {
				detail.collapseMemberPanel(300);
				return true;
			}

			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
			return true;
		}

		// Keys other than back return false without calling super.
		return false;
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * A swipe selects the matching ActionBar tab, which reaches selectTab through onTabSelected,
	 * and then clears the detail page's change-tab indicator.
	 */
	public void onPageSelected(int pos) {
		if (fragments == null) {
			return;
		}
		actionBar.setSelectedNavigationItem(pos);
		FragmentInHuodongDetail detail = (FragmentInHuodongDetail) fragments
				.get(1);
		if (detail != null) {
			detail.dismissIndicator("INDICATOR_HD_DETAIL_CHANGE_TAB");
		}
	}

	public void onTabReselected(Tab tab, FragmentTransaction transaction) {
	}

	/**
	 * Central tab switch, reached from swipes, tab clicks, intents and the back key; it does
	 * nothing before the list exists.
	 */
	public void selectTab(int pos) {
		if (fragments == null) {
			return;
		}

		if (1 < fragments.size()) {
			FragmentInHuodongDetail detail = (FragmentInHuodongDetail) fragments
					.get(1);
			if (detail != null) {
				detail.dismissIndicator("INDICATOR_HD_DETAIL_CHANGE_TAB");
			}
		}

		// Only positions inside the list are applied; currentTab changes only on this path.
		if (pos < fragments.size()) {
			viewPager.setCurrentItem(pos);
			for (int i = 0; i < tabs.length; i++) {
				if (tabs[i] != null) {
					if (i == pos) {
						tabs[i].setIcon(tabIconsLarge[i]);
					} else {
						tabs[i].setIcon(tabIconsUnselected[i]);
					}
				}
			}

			// The menu item is visible only to admins, on the chat and task tabs; each page's own
			// timers start when it is selected.
			switch (pos) {
			case 0:
				if (menuItem != null) {
					if (!huodongController.getProfile().isAdmin()) {
						menuItem.setVisible(false);
					} else {
						menuItem.setVisible(true);
					}
				}
				((IMChatAllHistoryFragment) fragments.get(0))
						.startTimers();
				break;
			case 1:
				((FragmentInHuodongDetail) fragments.get(1))
						.startIndicatorTimers();
				break;
			case 2:
				if (menuItem != null) {
					if (!huodongController.getProfile().isAdmin()) {
						menuItem.setVisible(false);
					} else {
						menuItem.setVisible(true);
					}
				}
				((FragmentInHuodongTask) fragments.get(2)).startTimers();
				break;
			default:
				break;
			}

			currentTab = pos;
		}

	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction transaction) {
		selectTab(tab.getPosition());
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction transaction) {
	}

	/**
	 * Posts the visibility change to the UI thread so callers on other threads can use it; it is
	 * skipped when the notice layout is absent.
	 */
	public void showNotice(final boolean show) {
		if (noticeLayout != null) {
			runOnUiThread(new ToggleVisibilityRunnable(this, show));
		}
	}

	/**
	 * arg1 of 0 means success; any other value is an error code passed to HttpApi.getErrorStr. On
	 * failure of the two admin changes, msg.obj must be an Outting whose id lists are rolled back
	 * before the member counts refresh.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 24647:
			if (msg.arg1 == 0) {
				/* 设置管理员成功 */
				Toast.makeText(context, "设置管理员成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						context,
						("设置管理员失败\r\n" + HttpApi
								.getErrorStr(msg.arg1)),
						Toast.LENGTH_SHORT).show();
				// Every comma-separated piece must be a decimal integer, since Integer.valueOf
				// throws NumberFormatException otherwise; each listed id has its access set back
				// to 1.
				Outting details = (Outting) msg.obj;
				String[] toBeSet = details.people
						.getAddAdminIds().split(",");
				for (String str : toBeSet) {
					int uid = Integer.valueOf(str);
					details.people.setAccess2(
							uid, 1);
				}
			}
			refreshTab(3);
			break;
		case 24648:
			if (msg.arg1 == 0) {
				/* 取消管理员成功 */
				Toast.makeText(context, "取消管理员成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						context,
						"取消管理员失败",
						Toast.LENGTH_SHORT).show();
				// Same rollback for removed ids, setting access back to 2.
				Outting details = (Outting) msg.obj;
				String[] toBeReset = details.people
						.getRemoveAdminIds().split(",");
				for (String str : toBeReset) {
					int uid = Integer.valueOf(str);
					details.people.setAccess2(
							uid, 2);
				}
			}
			refreshTab(3);
			break;
		// Success reloads the detail page; failure shows only the error text.
		case 24726:
			if (msg.arg1 == 0) {
				refreshTab(1);
			} else {
				Toast.makeText(context,
						HttpApi.getErrorStr(msg.arg1),
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Unknown codes are logged in hex when debug logging is on.
		default:
			if (MyApplication.debugLogging) {
				Logger.log(
						Logger.levelWarn,
						"TaskCreateBillActivity",
						String.format("debug: unknown msg  0x%x.",
								msg.what));
			}
			break;
		}
		// Returns true for every code, so no message is passed on to other handling.
		return true;
	}

	/**
	 * The loop changes only the tab equal to index, and only when it is not the current tab.
	 * resetTabIcon(1) with currentTab 1 changes nothing; an index outside 0 to 2 does nothing.
	 */
	public void resetTabIcon(int index) {
		for (int i = 0; i < tabs.length; i++) {
			if (index == i && i != currentTab) {
				tabs[i].setIcon(tabIconsNew[i]);
			}
		}
	}

	/**
	 * Adds four DataStore counters; any positive total switches the home icon to its "new"
	 * variant, then the left menu's badges are refreshed.
	 */
	public void updateBadges() {
		int count = DataStore.getFriendProfileStatus();
		count += DataStore.getUnreadCount();
		count += DataStore.getGroupStatus();
		count += DataStore.getTaskStatus();
		if (count > 0) {
			updateMenuIcon(true);
		} else {
			updateMenuIcon(false);
		}

		if (leftMenu != null) {
			leftMenu.refreshProfileAndBadges();
		}
	}

	/**
	 * Shows the dialog only when the planned end date is before now and the status equals 3; the
	 * positive button gets this activity and the negative button also gets the same "now".
	 */
	void promptEndActivity() {

		if (huodongDetails != null) {
			DateTime now = DateTime.now();
			if (huodongDetails.getEndDate().before(now)
					&& huodongDetails.getStatus() == 3) {
				new AlertDialog.Builder(this)
						.setTitle("结束活动")
						.setIcon(R.drawable.warningreminder)
						.setMessage("已超过计划活动结束时间，是否结束活动？")
						.setPositiveButton("立刻结束", new EndActivityClickListener(this))
						.setNegativeButton("明天再说", new ConfirmExtendClickListener(this, now))
						.show();
			}
		}
	}

	/**
	 * Badges are refreshed on each resume; the tabs are built here too if no fragment list exists
	 * yet.
	 */
	@Override
	public void onResume() {

		super.onResume();

		updateBadges();

		if (fragments == null) {
			setupTabs();
		}

		// Clears a fixed set of notification ids with the system NotificationManager.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(6);
		mNotificationManager.cancel(8);

		NotificationManager mNotificationManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager2.cancel(21);

		NotificationManager mNotificationManager3 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager3.cancel(31);

		NotificationManager mNotificationManager4 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager4.cancel(25);

		NotificationManager mNotificationManager5 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager5.cancel(29);

		NotificationManager mNotificationManager6 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager6.cancel(23);

		NotificationManager mNotificationManager7 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager7.cancel(27);

		NotificationManager mNotificationManager8 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager8.cancel(34);

		NotificationManager mNotificationManager9 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager9.cancel(35);

		NotificationManager mNotificationManager10 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager10.cancel(36);

	}

	/**
	 * Unregisters the handler first so no further messages reach this instance.
	 */
	@Override
	public void onDestroy() {
		MyApplication.removeHandler("InHuodongTabActivity");
		if (pagerAdapter != null) {
			// The adapter's list is the same object as fragments when it came from setupTabs, so
			// this empties both.
			pagerAdapter.clearFragments();
			pagerAdapter = null;
			if (viewPager != null) {
				viewPager.setAdapter(null);
			}
		}
		if (fragments != null) {
			fragments.clear();
			fragments = null;
		}
		leftMenu = null;
		leftMenu = null;
		handler = null;
		super.onDestroy();
	}

	/**
	 * The home button clears the "new" menu icon and opens or closes the sliding menu.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			updateMenuIcon(false);
			toggle();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Called when either sliding menu opens; the secondary-menu check decides which side opened.
	 */
	@Override
	public void onOpened() {
		if (fragments == null) {
			return;
		}

		FragmentInHuodongDetail detail = (FragmentInHuodongDetail) fragments
				.get(1);
		// Right menu: reload its notices, hide the notice on the detail page and clear the related
		// indicator.
		if (rightMenu != null && getSlidingMenu() != null
				&& getSlidingMenu().isSecondaryMenuShowing()) {
			rightMenu.refreshNotices();
			if (detail != null) {
				detail.hideNotice();
				detail.dismissIndicator("INDICATOR_HD_DETAIL_SHOW_NOTIFICATION");
			}
		}

		// Left menu: refresh profile and badges and clear the detail page's menu indicator.
		if (leftMenu != null && getSlidingMenu() != null
				&& !getSlidingMenu().isSecondaryMenuShowing()) {
			leftMenu.refreshProfileAndBadges();
			if (detail != null) {
				detail.dismissIndicator("INDICATOR_HD_DETAIL_LEFT_MEMU");
			}
		}
	}

	/**
	 * Logs the trim level when debug logging is on, then acts only on TRIM_MEMORY_UI_HIDDEN.
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		if(MyApplication.debugLogging) {
			switch(level) {
			case TRIM_MEMORY_RUNNING_CRITICAL:
				Logger.log(Logger.levelDebug, "TrimMemory", "InHuodongTabActivity receives trim event: TRIM_MEMORY_RUNNING_CRITICAL");
				break;
			case TRIM_MEMORY_RUNNING_LOW:
				Logger.log(Logger.levelDebug, "TrimMemory", "InHuodongTabActivity receives trim event: TRIM_MEMORY_RUNNING_LOW");
				break;
			case TRIM_MEMORY_RUNNING_MODERATE:
				Logger.log(Logger.levelDebug, "TrimMemory", "InHuodongTabActivity receives trim event: TRIM_MEMORY_RUNNING_MODERATE");
				break;
			case TRIM_MEMORY_UI_HIDDEN:
				Logger.log(Logger.levelDebug, "TrimMemory", "InHuodongTabActivity receives trim event: TRIM_MEMORY_UI_HIDDEN");
				break;
			case TRIM_MEMORY_BACKGROUND:
				Logger.log(Logger.levelDebug, "TrimMemory", "InHuodongTabActivity receives trim event: TRIM_MEMORY_BACKGROUND");
				break;
			case TRIM_MEMORY_MODERATE:
				Logger.log(Logger.levelDebug, "TrimMemory", "InHuodongTabActivity receives trim event: TRIM_MEMORY_MODERATE");
				break;
			case TRIM_MEMORY_COMPLETE:
				Logger.log(Logger.levelDebug, "TrimMemory", "InHuodongTabActivity receives trim event: TRIM_MEMORY_COMPLETE");
				break;
			}
		}

		switch(level) {
		case TRIM_MEMORY_UI_HIDDEN:
			// Acts only when this activity is on top and StartupActivity is still alive to hold a
			// pending intent.
			if(MyApplication.topActivity == InHuodongTabActivity.this) {
				StartupActivity ah = (StartupActivity) MyApplication.getActivity("StartupActivity");
				if(ah != null) {
					// The pending intent reopens this event at the current tab; failing that, the
					// current DataStore activity without a tab; otherwise MainActivity.
					if(huodongController!=null && huodongController.getProfile() != null) {
						ah.pendingIntent = new Intent(getApplicationContext(), InHuodongTabActivity.class)
								.putExtra("huodong_id", huodongController.getProfile().getId())
								.putExtra("tabId", currentTab);
					} else if(DataStore.getCurrentActivity() != null) {
						ah.pendingIntent = new Intent(getApplicationContext(), InHuodongTabActivity.class)
								.putExtra("huodong_id", DataStore.getCurrentActivity().getId());
					} else {
						ah.pendingIntent = new Intent(getApplicationContext(), MainActivity.class);
					}
					// Finish all activities except the startup one
					Logger.log(Logger.levelDebug, "TrimMemory", "InHuodongTabActivity finish self for saving memory");
					// Finishes every activity except StartupActivity, then refreshes the DataStore
					// activity and friend data with id 0.
					MyApplication.finishActivitiesExcept("StartupActivity");
					DataStore.refreshActivities(0);
					DataStore.refreshFriends(0);
					
				}
			}
			break;
		}
	}
}
