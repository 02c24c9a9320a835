/*
 * Shows the detail screen of one outing held in a ContactWrapper. onCreateView binds the layout,
 * refreshViews fills it from the wrapper's Outting profile, and fetchDetail asks the API manager
 * for a fresh copy; that reply comes back to handleMessage as code 24732, which reruns
 * refreshViews on the UI thread. The options menu depends on the outing's status and on whether
 * the current user owns it, and it opens dialogs to change status or counts, invite people, quit,
 * cancel or remove. handleMessage also takes the replies for quitting, count edits, invitations
 * and status changes, and on failure it puts back the saved counts or status. Tapping the person
 * row opens or closes an animated member panel, and five first-use hint images follow flags kept
 * in the user session.
 */
package com.bellenix.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.bellenix.app.R;
import com.bellenix.app.activity.AddHuodongActivity;
import com.bellenix.app.activity.BaiduMapActivity;
import com.bellenix.app.activity.HuodongDetailPopupActivity;
import com.bellenix.app.activity.InHuodongTabActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.adapter.ChooseDialogAdapter;
import com.bellenix.app.adapter.ChooseItem;
import com.bellenix.app.adapter.InviteContactAdapter;
import com.bellenix.app.adapter.InviteFriendAdapter;
import com.bellenix.app.adapter.MemberListAdapter;
import com.bellenix.app.contact.ContactEntry;
import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.notice.BMSShortData;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.ImageLoadTask;
import com.bellenix.app.util.LocationInfo;
import com.bellenix.app.util.Logger;
import com.bellenix.app.util.Sidebar;
import com.bellenix.app.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Suppresses the lint check on the extra constructor. When the system recreates the fragment it
 * uses the empty constructor, so huodong must then be rebuilt from the saved outing id by
 * recoverState.
 */
@SuppressLint("ValidFragment")
public class FragmentInHuodongDetail extends SherlockFragment implements
		Handler.Callback, View.OnClickListener, IWXAPIEventHandler {
	/**
	 * 活动详情MAIN
	 */
	ContactWrapper huodong = null;
	private ImageView huodongImage;
	private LinearLayout infoContainer;
	private LinearLayout descLayout;
	private LinearLayout addressLayout;
	private LinearLayout scheduleLayout;
	private LinearLayout personLayout;
	private TextView titleText;
	private TextView statusText;
	private TextView dateText;
	TextView timeText;
	TextView periodText;
	TextView timeSplitText;
	private TextView locationText;
	private TextView descText;
	private TextView addressText;
	private TextView scheduleText;
	private TextView personText;
	private TextView ownerText;
	private TextView femaleNumText;
	private TextView maleNumText;
	private TextView childrenNumText;
	private TextView carNumText;
	/**
	 * List view that hosts memberAdapter, which refreshViews replaces on every refresh and
	 * refreshMemberCounts fills with members.
	 */
	private ListView pengyouList;
	/**
	 * Shown only while the member panel is open; expandMemberPanel sizes it to the info container
	 * minus the person row.
	 */
	LinearLayout memberList;
	LinearLayout memberTextLayout;
	LinearLayout notice;
	MemberListAdapter memberAdapter;
	RelativeLayout mainContent;
	RelativeLayout huodongMembers;
	ImageView memberLessIcon;
	ImageView timeIcon;
	/**
	 * When true, refreshViews schedules a MemberRefreshTimerTask right away.
	 */
	public boolean pendingRefresh = false;
	/**
	 * Zero means the member panel is closed, and onClick uses that to choose between opening and
	 * closing it. Otherwise it holds the vertical shift applied to mainContent by
	 * expandMemberPanel, which collapseMemberPanel reverses.
	 */
	public int memberListOffset = 0;
	/**
	 * Status value that a failed status-change reply writes back to the outing in handleMessage.
	 */
	int pendingStatus;
	/**
	 * Snapshot of male, female, children and car counts, in that order, taken when the count
	 * dialog opens, so a failed reply can restore them.
	 */
	int[] savedCounts;
	/**
	 * Set in onAttach, or looked up again in recoverState, and cleared in onDetach.
	 */
	InHuodongTabActivity activity;
	public AlertDialog shareDialog;
	public ProgressBar loadingProgress;
	/**
	 * Created in onCreate with this fragment as callback and handed to the API manager; cleared in
	 * onDestroy.
	 */
	Handler handler;
	/**
	 * 新手指示button
	 */
	ImageView actionMenuIndicator;
	ImageView leftMenuIndicator;
	ImageView tabChangeIndicator;
	ImageView notificationIndicator;
	ImageView showMemberIndicator;

	/**
	 * Rebuilds huodong and activity from the outing id that onSaveInstanceState stored. It returns
	 * false in two cases: the outing is gone from DataStore.activities, where the app is
	 * restarted, or no InHuodongTabActivity is registered, where MainActivity is launched instead.
	 * True means both fields can be used.
	 */
	private boolean recoverState(Bundle savedInstanceState) {
		if (MyApplication.debugLogging) {
			Logger.log(Logger.levelDebug, "FragmentInHuodongDetail", "recover: hdid"
					+ savedInstanceState.getInt("INTENT_PARAM_HDID", 0));
		}

		// getInt returns 0 when the key is absent, so a bundle without the id looks up outing 0.
		Outting outing = (Outting) DataStore.activities
				.get(savedInstanceState.getInt("INTENT_PARAM_HDID"));
		if (null == outing) {
			MyApplication.restartApp();
			if (MyApplication.debugLogging) {
				Logger.log(Logger.levelDebug, "FragmentInHuodongDetail",
						"APP has been destroyed, restart the APP");
			}
			return false;
		}
		huodong = new ContactWrapper(outing);

		// onAttach normally sets activity before this runs, so the registry lookup is only a
		// fallback.
		if (null == activity) {
			activity = (InHuodongTabActivity) MyApplication
					.getActivity("InHuodongTabActivity");
			if (null == activity) {
				Intent intent = new Intent(MyApplication.getInstance(),
						MainActivity.class);
				// The start is made from the application context rather than an activity, which
				// requires FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApplication.getInstance().startActivity(intent);
				return false;
			}
		}
		return true;
	}

	/**
	 * Used when the system recreates the fragment; huodong stays null until recoverState finds the
	 * outing.
	 */
	public FragmentInHuodongDetail() {

	}

	/**
	 * Normal creation path: the caller supplies the wrapped outing directly.
	 */
	public FragmentInHuodongDetail(ContactWrapper huodong) {
		this.huodong = huodong;
	}

	/**
	 * Opens the member panel by shifting mainContent by memberListOffset, which is mainContent's
	 * window y minus personLayout's window y, plus 10. For example, mainContent at y=200 and
	 * personLayout at y=600 give 200-600+10 = -390, so the content moves up 390 px and the person
	 * row comes near the top. The member-updated flag on the profile is cleared first.
	 */
	void expandMemberPanel(int duration) {
		if (huodong != null) {
			huodong.getProfile().setMemberUpdated(false, true);
		}
		int[] loc = new int[2];
		personLayout.getLocationInWindow(loc);
		int[] loc2 = new int[2];
		mainContent.getLocationInWindow(loc2);
		memberListOffset = loc2[1] - loc[1] + 10;
		// Pins each section to its current measured height, so the sections keep their size when
		// mainContent's height is changed below.
		infoContainer.getLayoutParams().height = infoContainer.getHeight();
		descLayout.getLayoutParams().height = descLayout.getHeight();
		addressLayout.getLayoutParams().height = addressLayout.getHeight();
		scheduleLayout.getLayoutParams().height = scheduleLayout.getHeight();
		personLayout.getLayoutParams().height = personLayout.getHeight();
		memberList.getLayoutParams().height = infoContainer.getHeight()
				- personLayout.getHeight();
		// Doubling mainContent's height makes room for the member list. collapseMemberPanel halves
		// it again, so the two calls must alternate.
		mainContent.getLayoutParams().height = mainContent.getHeight() * 2;

		// With a positive duration the move is animated, and UiUpdateTimerTask runs once that time
		// has passed. java.util.Timer runs its task on its own background thread.
		if (duration > 0) {
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
					memberListOffset);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setDuration(duration);
			animation.setStartOffset(0);
			animation.setAnimationListener(new ShowLayoutAnimationListener(
					FragmentInHuodongDetail.this));
			this.mainContent.startAnimation(animation);

			new Timer().schedule(new UiUpdateTimerTask(this), duration);
		} else {
			memberList.setVisibility(View.VISIBLE);
			huodongMembers.setVisibility(View.GONE);

			memberTextLayout.setVisibility(View.VISIBLE);
			memberLessIcon.setVisibility(View.VISIBLE);
			int top = mainContent.getTop();
			top += memberListOffset;
			int bottom = top + mainContent.getLayoutParams().height;

			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
					mainContent.getLayoutParams());
			p.setMargins(p.leftMargin, top, p.rightMargin, bottom);
			mainContent.setLayoutParams(p);
		}
	}

	/**
	 * Accepts only the digits 0-9 and commas, so "12,30" passes and "12.5" or "-3" fail. An empty
	 * string returns true because the loop never runs.
	 */
	final boolean isNumeric(String s) {
		for (int i = 0; i < s.length(); i++) {
			if ((s.charAt(i) < '0' || s.charAt(i) > '9') && s.charAt(i) != ',') {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate. After recreation through the empty constructor huodong is
		// still null here, so the host is finished and MainActivity is started instead.
		this.activity = (InHuodongTabActivity) activity;

		if ((null == huodong || null == huodong.getProfile())
				&& null != this.activity) {
			Intent intent = new Intent(this.activity.getApplicationContext(),
					MainActivity.class);
			this.activity.startActivity(intent);
			this.activity.finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Description and schedule rows open the same popup activity and differ only in the type
		// extra; the address row opens the map.
		if (v == descLayout) {
			Intent intent = new Intent(
					activity.getApplicationContext(),
					HuodongDetailPopupActivity.class);
			intent.putExtra("huodong_id", huodong.getProfile().getId());
			intent.putExtra("type", HuodongDetailPopupActivity.TYPE_DESC);
			startActivity(intent);
		} else if (v == addressLayout) {
			Intent intent = new Intent(activity, BaiduMapActivity.class);
			LocationInfo loc = AppUtils.parseLocation(huodong.getProfile()
					.getPlace());
			// A coordinate of exactly 0 counts as missing, so a parse failure or a place without
			// coordinates only shows a toast and opens no map.
			if (loc == null || loc.latLng.latitude == 0
					|| loc.latLng.longitude == 0) {
				Toast.makeText(
						activity,
						String.format("暂时没有更详细的位置信息了"),
						Toast.LENGTH_SHORT).show();
				return;
			}

			intent.putExtra("INTENT_PARAM_LATITUDE",
					loc.latLng.latitude);
			intent.putExtra("INTENT_PARAM_LONGITUDE",
					loc.latLng.longitude);
			intent.putExtra("INTENT_PARAM_ADDRESS", loc.address);
			startActivity(intent);
		} else if (v == scheduleLayout) {
			Intent intent = new Intent(
					activity.getApplicationContext(),
					HuodongDetailPopupActivity.class);
			intent.putExtra("huodong_id", huodong.getProfile().getId());
			intent.putExtra("type", HuodongDetailPopupActivity.TYPE_SCHEDULE);
			startActivity(intent);
		} else if (v == personLayout) {
			dismissIndicator("INDICATOR_HD_DETAIL_SHOW_MEMBERS");
			// Opening the panel also collects the member list; closing it does not.
			if (memberListOffset == 0) {
				// The collect runnable is run directly on the calling thread, not posted, so it
				// runs while the open animation starts.
				expandMemberPanel(300);
				new CollectMembersRunnable(this).run();
			} else {
				collapseMemberPanel(300);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true); // 启用选项菜单

		if (null != savedInstanceState) {
			// The result is ignored here; onCreateView calls recoverState again and stops binding
			// views when it fails.
			recoverState(savedInstanceState);

			if (MyApplication.debugLogging) {
				Logger.log(Logger.levelDebug, "FragmentInHuodongDetail", "onCreate.recover");
			}
		}

		// A Handler built with a callback is bound to the looper of the thread calling onCreate,
		// so API replies reach handleMessage on that thread.
		handler = new Handler(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Same guard as onAttach: with no outing profile the menu is not built and the host is
		// replaced by MainActivity.
		if ((null == huodong || null == huodong.getProfile())
				&& null != activity) {
			Intent intent = new Intent(activity.getApplicationContext(),
					MainActivity.class);
			activity.startActivity(intent);
			activity.finish();
			return;
		}

		// While the outing is not ended (status 4), invite is shown to everyone; edit and statics
		// use isOwner(), and status and delete compare the current user id with
		// people.getOwnerId(). Quit is for non-owners, and remove appears only once the outing has
		// ended. The items are kept in fields so handleMessage can hide them later without
		// rebuilding the menu.
		inflater.inflate(R.menu.inhuodong, menu);
		// 状态 4 为已结束
		if (huodong.getProfile() != null) {
			addMenuItem = menu.findItem(R.id.add);
			if (huodong.getProfile().getStatus() != 4) {
				addMenuItem.setVisible(true);
			} else {
				addMenuItem.setVisible(false);
			}

			editMenuItem = menu.findItem(R.id.edit);
			if (huodong.getProfile().isOwner()
					&& huodong.getProfile().getStatus() != 4) {
				editMenuItem.setVisible(true);
			} else {
				editMenuItem.setVisible(false);
			}

			staticsMenuItem = menu.findItem(R.id.statics);
			if (huodong.getProfile().isOwner()
					&& huodong.getProfile().getStatus() != 4) {
				staticsMenuItem.setVisible(true);
			} else {
				staticsMenuItem.setVisible(false);
			}

			statusMenuItem = menu.findItem(R.id.status);
			if (DataStore.getCurrentUserId() == huodong.getProfile().people
					.getOwnerId()
					&& huodong.getProfile().getStatus() != 4) {
				statusMenuItem.setVisible(true);
			} else {
				statusMenuItem.setVisible(false);
			}

			quitMenuItem = menu.findItem(R.id.quit);
			if (DataStore.getCurrentUserId() != huodong.getProfile().people
					.getOwnerId()
					&& huodong.getProfile().getStatus() != 4) {
				quitMenuItem.setVisible(true);
			} else {
				quitMenuItem.setVisible(false);
			}

			deleteMenuItem = menu.findItem(R.id.delete);
			if (DataStore.getCurrentUserId() == huodong.getProfile().people
					.getOwnerId()
					&& huodong.getProfile().getStatus() != 4) {
				deleteMenuItem.setVisible(true);
			} else {
				deleteMenuItem.setVisible(false);
			}

			removeMenuItem = menu.findItem(R.id.remove);
			if (huodong.getProfile().getStatus() == 4) {
				removeMenuItem.setVisible(true);
			} else {
				removeMenuItem.setVisible(false);
			}

		} else {
			addMenuItem.setVisible(false);
			editMenuItem.setVisible(false);
			staticsMenuItem.setVisible(false);
			statusMenuItem.setVisible(false);
			quitMenuItem.setVisible(false);
			deleteMenuItem.setVisible(false);
			removeMenuItem.setVisible(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Asks for the menu to be rebuilt so onCreateOptionsMenu sees the current huodong.
		if (activity != null) {
			activity.supportInvalidateOptionsMenu();
		}

		View view = inflater.inflate(R.layout.fragment_huodong_detail,
				container, false);

		if (null != savedInstanceState) {
			if (!recoverState(savedInstanceState)) {
				if (MyApplication.debugLogging) {
					Logger.log(Logger.levelDebug, "FragmentInHuodongDetail", "onCreateView.recover failed");
				}
				// On failed recovery the bare layout is returned and no view field is bound.
				// refreshViews then returns at its timeText check, so later refreshes do nothing.
				return view;
			}
			if (MyApplication.debugLogging) {
				Logger.log(Logger.levelDebug, "FragmentInHuodongDetail", "onCreateView.recover success");
			}
		}

		huodongImage = (ImageView) view.findViewById(R.id.huodongimage);

		/**
		 * 新手指示
		 */
		actionMenuIndicator = (ImageView) view.findViewById(R.id.indicator_hddetail_action_memu);
		// Each hint image dismisses itself through its own listener when tapped.
		actionMenuIndicator.setOnClickListener(new ActionMenuClickListener(this));
		leftMenuIndicator = (ImageView) view.findViewById(R.id.indicator_hddetail_left_menu);
		leftMenuIndicator.setOnClickListener(new LeftMenuTipDismissListener(this));
		tabChangeIndicator = (ImageView) view.findViewById(R.id.indicator_hddetail_tab_change);
		tabChangeIndicator.setOnClickListener(new ChangeTabTipDismissListener(this));
		notificationIndicator = (ImageView) view.findViewById(R.id.indicator_hddetail_show_notification);
		notificationIndicator.setOnClickListener(new NotificationTipDismissListener(this));
		showMemberIndicator = (ImageView) view.findViewById(R.id.indicator_hddetail_show_member);
		showMemberIndicator.setOnClickListener(new MembersTipDismissListener(this));

		// 更改活动高度
		RelativeLayout hd = (RelativeLayout) view.findViewById(R.id.huodong);
		// The banner is 16:9 at the screen width minus 20 dp. For example, a 1080 px screen at
		// density 3 gives 1080-60 = 1020; integer division makes 1020/16 = 63, times 9 = 567 px.
		int width = AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 20);
		hd.getLayoutParams().height = width / 16 * 9;
		huodongImage.getLayoutParams().height = width / 16 * 9;

		timeText = (TextView) view.findViewById(R.id.huodongtime);
		periodText = (TextView) view.findViewById(R.id.huodongperiod);
		timeSplitText = (TextView) view.findViewById(R.id.time_split);
		locationText = (TextView) view.findViewById(R.id.huodonglocation);

		notice = (LinearLayout) view.findViewById(R.id.huodong_tongzhi);
		infoContainer = (LinearLayout) view.findViewById(R.id.info_container);
		Button notificaiton = (Button) view.findViewById(R.id.tongzhi);
		notificaiton.setOnClickListener(new OpenSlidingMenuListener(this));

		descLayout = (LinearLayout) view.findViewById(R.id.desc);
		addressLayout = (LinearLayout) view.findViewById(R.id.address);
		scheduleLayout = (LinearLayout) view.findViewById(R.id.schedule);
		personLayout = (LinearLayout) view.findViewById(R.id.person);
		memberList = (LinearLayout) view.findViewById(R.id.member_list);
		descLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		scheduleLayout.setOnClickListener(this);
		personLayout.setOnClickListener(this);

		titleText = (TextView) view.findViewById(R.id.huodongtitile);
		statusText = (TextView) view.findViewById(R.id.status);
		dateText = (TextView) view.findViewById(R.id.date);
		timeText = (TextView) view.findViewById(R.id.huodongtime);
		descText = (TextView) view.findViewById(R.id.desc_text);
		addressText = (TextView) view.findViewById(R.id.address_text);
		scheduleText = (TextView) view.findViewById(R.id.schedule_text);
		personText = (TextView) view.findViewById(R.id.person_text);
		ownerText = (TextView) view.findViewById(R.id.huodong_owner);
		femaleNumText = (TextView) view.findViewById(R.id.female_num);
		maleNumText = (TextView) view.findViewById(R.id.male_num);
		childrenNumText = (TextView) view.findViewById(R.id.children_num);
		carNumText = (TextView) view.findViewById(R.id.car_num);
		pengyouList = (ListView) view.findViewById(R.id.pengyoulist);
		huodongMembers = (RelativeLayout) view
				.findViewById(R.id.huodong_members);
		memberLessIcon = (ImageView) view.findViewById(R.id.member_less);
		mainContent = (RelativeLayout) view.findViewById(R.id.main_content);
		loadingProgress = (ProgressBar) view.findViewById(R.id.loading_update);
		timeIcon = (ImageView) view.findViewById(R.id.time_icon);

		memberTextLayout = (LinearLayout) view.findViewById(R.id.member_text);
		RelativeLayout time = (RelativeLayout) view.findViewById(R.id.time);
		RelativeLayout location = (RelativeLayout) view
				.findViewById(R.id.location);

		// All views must be bound before refreshViews runs. fetchDetail comes last because it sets
		// loadingProgress visible, and a refresh started by the reply hides it again.
		refreshViews();

		startIndicatorTimers();

		fetchDetail();

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the field does not withdraw the handler already given to the API manager.
		handler = null;
		if (memberAdapter != null) {
			memberAdapter.release();
			memberAdapter = null;
		}
		if (huodongBitmap != null) {
			// recycle frees the pixel memory of the default picture decoded in refreshViews, so
			// that bitmap must not be drawn afterwards.
			huodongBitmap.recycle();
			huodongBitmap = null;
		}
		if (MyApplication.debugLogging) {
			Log.d("FragmentInHuodongDetail", "onDestroy");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// From here on, handleMessage's fetch-complete branch skips the refresh because it checks
		// activity for null.
		activity = null;
		if (MyApplication.debugLogging) {
			Log.d("FragmentInHuodongDetail", "onDetach");
		}
	}

	/**
	 * Captured in onCreateOptionsMenu; each stays null until the menu has been created once.
	 */
	MenuItem addMenuItem;
	MenuItem editMenuItem;
	MenuItem statusMenuItem;
	MenuItem staticsMenuItem;
	MenuItem quitMenuItem;
	MenuItem deleteMenuItem;
	MenuItem removeMenuItem;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu selection first dismisses the action-menu hint.
		dismissIndicator("INDICATOR_HD_DETAIL_ACTION_MEMU");

		switch (item.getItemId()) {
		case android.R.id.home:
			if (null != activity) {
				startActivity(new Intent(activity, MainActivity.class));
				activity.finish();
			}
			break;
		case R.id.status: // 更改活动状态
			showStatusDialog();
			break;
		case R.id.quit: // 退出活动
			new AlertDialog.Builder(this.getActivity())
					.setTitle("退出活动？")
					.setMessage("活动成员将收到你退出的消息。")
					.setPositiveButton("确认",
							new OutingQuitClickListener(this))
					.setNegativeButton("放弃",
							new QuitCancelListener(this)).show();
			break;
		case R.id.edit: // 编辑活动
		{
			Intent intent2 = new Intent(activity, AddHuodongActivity.class);
			// Passes the outing id so the editor opens on this outing.
			intent2.putExtra("INTENT_PARAM_ACTION", 2);
			intent2.putExtra("INTENT_PARAM_HDID", huodong
					.getProfile().getId());
			startActivity(intent2);
			// Called right after startActivity so the new screen slides in from the top instead of
			// using the default transition.
			activity.overridePendingTransition(R.anim.slide_in_from_top,
					R.anim.no_anim);

		}
			break;
		case R.id.add: // 邀请好友
			showInviteMenu();
			break;
		case R.id.statics: // 更改统计数据
			showStaticsDialog();
			break;
		case R.id.delete: // 取消活动
		{
			new AlertDialog.Builder(this.getActivity())
					.setTitle("取消活动？")
					.setMessage("活动成员将收到活动取消的消息。")
					.setPositiveButton("确认",
							new DeleteConfirmListener(this))
					.setNegativeButton("放弃",
							new DeleteCancelListener(this)).show();
		}
			break;
		case R.id.remove: // 删除活动记录
		{
			new AlertDialog.Builder(this.getActivity())
					.setTitle("删除活动记录？")
					.setMessage("删除后可能无法回复！")
					.setPositiveButton("确认",
							new OutingDeleteClickListener(this))
					.setNegativeButton("放弃", new NoOpClickListener(this))
					.show();
		}
			break;
		case R.id.share: // 分享
			if (huodong == null || huodong.getProfile() == null) {
				break;
			}
			// The share dialog is shown only while shareHuodong runs and is dismissed as soon as
			// it returns.
			View shareView = getLayoutInflater(null).inflate(
					R.layout.wx_share_dialog, null);
			shareDialog = new AlertDialog.Builder(getActivity())
					.setView(shareView).create();
			shareDialog.show();
			WXEntryActivity.shareHuodong(huodong.getProfile().getId());
			shareDialog.dismiss();
			break;
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}

	@Override
	public void onReq(BaseReq req) {
		// No request type is handled; the switch only falls to its default.
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		// Maps the WeChat SDK result code to a message string. Any code other than OK, cancel or
		// auth-denied counts as unknown.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		// The toast uses the application context, so it still shows if the fragment has detached.
		Toast.makeText(MyApplication.getInstance(), result, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/** 组建 朋友姓名 */
	private String buildPersonNames() {
		// 首先获取owner的显示名
		UserProfile owner = DataStore.getPerson(huodong.getProfile().people
				.getOwnerId());
		// Besides returning the names, this sets ownerText, so refreshMemberCounts also updates
		// the owner label.
		if (owner != null) {
			ownerText.setText(owner.resolveDisplayName());
		}
		String personsName = "";
		// Joins the members other than the owner with commas, in keyAt order. For example, ids 5
		// (the owner), 7 (name A) and 9 (not in DataStore) give "A,陌生人". An outing whose only
		// member is the owner gives "".
		for (int i = 0; i < huodong.getProfile().people.members.size(); i++) {
			UserProfile person = DataStore
					.getPerson(huodong.getProfile().people.members.keyAt(i));
			String name;
			// A member missing from DataStore is listed with the placeholder name. The owner check
			// needs a profile, so an owner missing from DataStore is listed this way too.
			if (person == null) {
				name = "陌生人";
			} else {
				if (person.getId() == huodong.getProfile().people.getOwnerId()) { // owner 不用插入
					continue;
				}

				name = person.resolveDisplayName();
			}

			if (personsName.equals("")) {
				personsName = name;
			} else {
				personsName = personsName + "," + name;
			}
		}
		return personsName;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the outing id is saved; recoverState looks the outing up again in
		// DataStore.activities.
		outState.putInt("INTENT_PARAM_HDID", huodong.getProfile().getId());

		if (MyApplication.debugLogging) {
			Logger.log(Logger.levelDebug, "FragmentInHuodongDetail", "onSaveInstanceState: hdid" + huodong.getProfile().getId());
		}
	}

	private void showStaticsDialog() {
		View staticsView = LayoutInflater.from(activity).inflate(
				R.layout.member_statics, null);
		// Takes the snapshot before the inputs are filled, so handleMessage can restore these four
		// values if the server rejects the edit.
		savedCounts = new int[4];
		final EditText maleInput = (EditText) staticsView
				.findViewById(R.id.male_num);
		savedCounts[0] = huodong.getProfile().people.maleSum;
		maleInput.setText(String.valueOf(savedCounts[0]));

		final EditText femaleInput = (EditText) staticsView
				.findViewById(R.id.female_num);
		savedCounts[1] = huodong.getProfile().people.femaleSum;
		femaleInput.setText(String.valueOf(savedCounts[1]));

		final EditText childrenInput = (EditText) staticsView
				.findViewById(R.id.children_num);
		savedCounts[2] = huodong.getProfile().people.childSum;
		childrenInput.setText(String.valueOf(savedCounts[2]));

		final EditText carInput = (EditText) staticsView
				.findViewById(R.id.car_num);
		savedCounts[3] = huodong.getProfile().people.carSum;
		carInput.setText(String.valueOf(savedCounts[3]));

		// The confirm listener receives the four inputs and reads them when the button is pressed.
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setTitle("修改人员车辆统计数据")
				.setView(staticsView)
				.setPositiveButton("确认",
						new StatsEditConfirmListener(this,
								maleInput, femaleInput, childrenInput,
								carInput))
				.setNegativeButton("取消",
						new LocationDialogDismissListener(this)).create();
		alertDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		alertDialog.show();
	}

	private void showStatusDialog() {

		View statusView = LayoutInflater.from(activity).inflate(
				R.layout.modify_status, null);
		final RadioButton planRB = (RadioButton) statusView
				.findViewById(R.id.status_plan);
		final RadioButton onGoingRB = (RadioButton) statusView
				.findViewById(R.id.status_ongoing);
		final RadioButton closeRB = (RadioButton) statusView
				.findViewById(R.id.status_close);
		final ImageView planBg = (ImageView) statusView
				.findViewById(R.id.plan_bg);
		final ImageView onGoingBg = (ImageView) statusView
				.findViewById(R.id.onging_bg);
		final ImageView closeBg = (ImageView) statusView
				.findViewById(R.id.close_bg);

		// Preselects the current status. At 1, the plan option is only dimmed and stays enabled;
		// at 3, plan and ongoing are both disabled, leaving only close. At 4, or any other value,
		// nothing is dimmed, and only 1, 3 and 4 check a button.
		switch (huodong.getProfile().getStatus()) {
		case 1: // 计划中
			planRB.setChecked(true);
			planBg.setAlpha(0.2f);
			planRB.setAlpha(0.2f);
			planBg.setAlpha(0.1f);
			break;
		case 3: // 进行中
			onGoingRB.setChecked(true);
			planRB.setEnabled(false);
			planRB.setAlpha(0.2f);
			planBg.setAlpha(0.1f);
			onGoingRB.setEnabled(false);
			onGoingRB.setAlpha(0.2f);
			onGoingBg.setAlpha(0.1f);
			break;
		case 4: // 已结束
			closeRB.setChecked(true);
			break;
		}
		AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(
				"更改活动状态").setView(statusView).setPositiveButton("确认",
				new ActivityStatusRadioListener(this, onGoingRB,
						closeRB)).setNegativeButton("取消",
				new ActivityDialogDismissListener(this)).create();
		alertDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		alertDialog.show();
	}

	private List buildFriendList() {
		// Membership is checked against the outing stored in DataStore.activities, not against the
		// wrapper's profile.
		Outting activitiy = (Outting) DataStore.activities
				.get(huodong.getProfile().getId());

		List<ContactItem> list = new ArrayList<ContactItem>();
		// Keeps friends whose isLoggedIn() is true and who are not yet members. With no such
		// friends the list is empty.
		for (int i = 0; i < DataStore.friends.size(); i++) {
			if (((UserProfile) DataStore.friends.valueAt(i)).isLoggedIn()) {
				int id = ((UserProfile) DataStore.friends.valueAt(i)).getId();
				if (!activitiy.people.hasMember(id)) {
					ContactItem item = new ContactItem(
							(UserProfile) DataStore.friends.valueAt(i));
					list.add(item);
				}
			}
		}

		return list;
	}

	public void refreshViews() {
		if (timeText == null) {
			return; // 视图还未创建
		}

		DateTime startDate = huodong.getProfile().startDate;
		DateTime endDate = huodong.getProfile().endDate;
		long periodDays = 0;
		// Counts days inclusively with integer division. For example, a start at 10:00 and an end
		// at 09:00 three days later differ by 71 h, so 71/24 = 2, plus 1 = 3, shown as "3天". A
		// same-day outing gives 1 and hides the label. Missing dates give 0.
		if (startDate != null && endDate != null) {
			periodDays = (endDate.toMillis(true) - startDate.toMillis(true))
					/ (1000 * 60 * 60 * 24) + 1;
		}
		if (periodDays > 1) {
			periodText.setText(String.format("%d天", periodDays));
			periodText.setVisibility(View.VISIBLE);
			timeSplitText.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the period label's space in the layout, while the separator is
			// removed with GONE.
			periodText.setVisibility(View.INVISIBLE);
			timeSplitText.setVisibility(View.GONE);
		}

		timeText.setText(huodong.getRemark());

		// The region string is parsed into a LocationInfo, and only its address part is displayed.
		String address = AppUtils.parseLocation(huodong.getRegion()).address;
		locationText.setText(address);
		if (huodongImage != null && huodong != null) {
			// huodongBitmap keeps the decoded default picture so onDestroy can recycle it.
			huodongBitmap = BitmapFactory.decodeResource(MyApplication
					.getInstance().getResources(), R.drawable.hd_default_pic_2);
			ImageLoadTask.loadInto(huodong.getProfile().getId(), huodongBitmap,
					huodongImage, huodong.getProfile(), "hddesc.jpg");
		}

		titleText.setText(huodong.getNickname());
		statusText.setText(huodong.getPhoneNumber());
		// Status 2, or any unlisted value, leaves the label's background as it was.
		switch (huodong.getProfile().getStatus()) {
		case 0: // 草稿
			statusText.setBackgroundResource(R.drawable.hd_state_draft_bg);
			break;
		case 1: // 计划中
			statusText.setBackgroundResource(R.drawable.hd_state_bg);
			break;
		case 3: // 进行中
			statusText.setBackgroundResource(R.drawable.hd_state_ongoing_bg);
			break;
		case 4: // 已结束
			statusText.setBackgroundResource(R.drawable.hd_state_close_bg);
			break;
		}

		descText.setText(huodong.getGender());
		addressText
				.setText(AppUtils.parseLocation(huodong.getRegion()).address);
		scheduleText.setText(huodong.getProfile().getPlansText());
		personText.setText(buildPersonNames());
		femaleNumText.setText(String.valueOf(huodong.getProfile().people.femaleSum));
		maleNumText.setText(String.valueOf(huodong.getProfile().people.maleSum));
		childrenNumText.setText(String.valueOf(huodong.getProfile().people.childSum));
		carNumText.setText(String.valueOf(huodong.getProfile().people.carSum));
		// Each refresh creates a new adapter, and refreshMemberCounts later fills whichever one is
		// current.
		memberAdapter = new MemberListAdapter(activity);
		pengyouList.setAdapter(memberAdapter);

		// The notice bar is shown once any notice has loadStatus 1. Nothing here hides it again;
		// only hideNotice does.
		for (Object bms : huodong.getProfile().getNotices()) {
			if (((BMSShortData) bms).loadStatus() == 1) {
				notice.setVisibility(View.VISIBLE);
				break;
			}
		}

		if (pendingRefresh) {
			new Timer().schedule(new MemberRefreshTimerTask(this), 0);
		}

		loadingProgress.setVisibility(View.INVISIBLE);

		// Hints are re-synced from the session flags on every refresh.
		updateIndicators();
	}

	/**
	 * Reverses expandMemberPanel: it hides the list, halves mainContent's height and animates it
	 * by -memberListOffset. It assumes the panel was opened first, because halving is only correct
	 * after the doubling.
	 */
	public void collapseMemberPanel(int duration) {
		int[] loc = new int[2];
		personLayout.getLocationInWindow(loc);
		int[] loc2 = new int[2];
		mainContent.getLocationInWindow(loc2);

		memberList.setVisibility(View.GONE);
		mainContent.getLayoutParams().height = mainContent.getHeight() / 2;

		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				-memberListOffset);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(duration);
		animation.setStartOffset(0);
		animation.setAnimationListener(new HideLayoutAnimationListener(this));
		mainContent.startAnimation(animation);

		// The summary block comes back at the start of the animation, not at its end.
		huodongMembers.setVisibility(View.VISIBLE);
		memberTextLayout.setVisibility(View.GONE);
		memberLessIcon.setVisibility(View.GONE);
	}

	/**
	 * Checks only that the digit after an optional "+86" or "86" prefix is 1. For example,
	 * "+861..." checks index 3, "861..." checks index 2 and "1..." passes, while "010..." fails.
	 * Length is not checked.
	 */
	protected boolean isPhoneNumber(String phone) {
		if (phone.startsWith("+86")) {
			return phone.startsWith("1", 3);
		}
		if (phone.startsWith("86")) {
			return phone.startsWith("1", 2);
		}
		return phone.startsWith("1");
	}

	public void startIndicatorTimers() {
		// Two one-shot timers fire at 500 ms and 1000 ms, each on its own Timer thread.
		new Timer().schedule(new ScheduledUiTimerTask(this), 500);
		new Timer().schedule(new HuodongDetailScaleTimerTask(this), 1000);
	}

	/**
	 * Hides a hint only if it is currently visible, and records in the session that it should not
	 * be shown again, so updateIndicators keeps it hidden. A null or unknown key does nothing.
	 */
	public void dismissIndicator(String indicatorKey) {
		if (null == indicatorKey) {
			return;
		}

		if (indicatorKey.compareTo("INDICATOR_HD_DETAIL_ACTION_MEMU") == 0) {
			if (null != actionMenuIndicator
					&& actionMenuIndicator.getVisibility() == View.VISIBLE) {
				MyApplication.getUserSession().setIndicatorShown(
						"INDICATOR_HD_DETAIL_ACTION_MEMU", false);
				actionMenuIndicator.setVisibility(View.GONE);
			}
		} else if (indicatorKey.compareTo("INDICATOR_HD_DETAIL_SHOW_MEMBERS") == 0) {
			if (null != showMemberIndicator
					&& showMemberIndicator.getVisibility() == View.VISIBLE) {

				MyApplication.getUserSession().setIndicatorShown("INDICATOR_HD_DETAIL_SHOW_MEMBERS", false);
				showMemberIndicator.setVisibility(View.GONE);
			}
		} else if (indicatorKey.compareTo("INDICATOR_HD_DETAIL_CHANGE_TAB") == 0) {
			if (null != tabChangeIndicator
					&& tabChangeIndicator.getVisibility() == View.VISIBLE) {
				MyApplication.getUserSession().setIndicatorShown("INDICATOR_HD_DETAIL_CHANGE_TAB", false);
				tabChangeIndicator.setVisibility(View.GONE);
			}
		} else if (indicatorKey.compareTo("INDICATOR_HD_DETAIL_SHOW_NOTIFICATION") == 0) {
			if (null != notificationIndicator
					&& notificationIndicator.getVisibility() == View.VISIBLE) {
				MyApplication.getUserSession().setIndicatorShown("INDICATOR_HD_DETAIL_SHOW_NOTIFICATION", false);
				notificationIndicator.setVisibility(View.GONE);
			}
		} else if (indicatorKey.compareTo("INDICATOR_HD_DETAIL_LEFT_MEMU") == 0) {
			if (null != leftMenuIndicator
					&& leftMenuIndicator.getVisibility() == View.VISIBLE) {
				MyApplication.getUserSession().setIndicatorShown("INDICATOR_HD_DETAIL_LEFT_MEMU", false);
				leftMenuIndicator.setVisibility(View.GONE);
			}
		}
	}

	public void refreshMemberCounts() {
		// Each view is checked for null, so this can run before onCreateView has bound them.
		if (personText != null) {
			personText.setText(buildPersonNames());
			personText.invalidate();
		}
		if (femaleNumText != null) {
			femaleNumText.setText(String.valueOf(huodong.getProfile().people.femaleSum));
			femaleNumText.invalidate();
		}
		if (maleNumText != null) {
			maleNumText.setText(String.valueOf(huodong.getProfile().people.maleSum));
			maleNumText.invalidate();
		}
		if (childrenNumText != null) {
			childrenNumText.setText(String.valueOf(huodong.getProfile().people.childSum));
			childrenNumText.invalidate();
		}
		if (carNumText != null) {
			carNumText.setText(String.valueOf(huodong.getProfile().people.carSum));
			carNumText.invalidate();
		}

		// The adapter receives a new list of the member values rather than the profile's own
		// collection.
		ArrayList members = new ArrayList();
		for (int i = 0; i < huodong.getProfile().people.members.size(); i++) {
			members.add(huodong.getProfile().people.members.valueAt(i));
		}
		memberAdapter.setMembers(members);
	}

	public void showNotice() {
		if (notice != null) {
			// runOnUiThread runs the slide-in immediately when called on the UI thread and posts
			// it otherwise.
			activity.runOnUiThread(new NotificationSlideInRunnable(this));
		}
	}

	public void hideNotice() {
		if (notice != null) {
			// INVISIBLE keeps the notice bar's space, so the layout below does not shift.
			notice.setVisibility(View.INVISIBLE);
			notice.invalidate();
		}
	}

	public void showInviteMenu() {
		@SuppressWarnings("unused")
		CharSequence[] menu = { "从好友列表中选取", "从电话联系人中选取", "手工输入电话号码" };
		ChooseDialogAdapter adapter = new ChooseDialogAdapter(activity);

		// Positions 0, 1 and 2 are friend list, phone contacts and manual entry, in that order;
		// DialogChoiceListener receives the tapped position.
		ArrayList<ChooseItem> inviteMenu = new ArrayList<ChooseItem>();
		inviteMenu.add(new ChooseItem(adapter, R.drawable.icon_friends_list,
				"从好友列表中选取"));
		inviteMenu.add(new ChooseItem(adapter, R.drawable.icon_phone_contact,
				"从电话联系人中选取"));
		inviteMenu.add(new ChooseItem(adapter, R.drawable.icon_input, "手工输入电话号码"));

		adapter.setItems(inviteMenu);
		AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(
				"邀请加入活动").setAdapter(adapter, new DialogChoiceListener(this))
				.create();
		alertDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		alertDialog.show();
	}

	/**
	 * Kept in fields so getSelectedFriendIds and getSelectedContactNames can read the selection
	 * after confirm. Each is null until its picker has been opened.
	 */
	protected InviteFriendAdapter friendAdapter;
	protected InviteContactAdapter contactAdapter;

	public void showFriendPicker() {
		View friendView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_plus_pengyou, null);
		ListView pListView = (ListView) friendView
				.findViewById(R.id.selectpengyoulist);

		friendAdapter = new InviteFriendAdapter(activity);
		// Mode 1 is multi-select, so the neutral button can select every friend at once.
		friendAdapter.setMode(1); // 多选
		friendAdapter.setItems(buildFriendList());
		pListView.setAdapter(friendAdapter);

		AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setTitle("邀请好友").setView(friendView)
				.setPositiveButton("确认", new InviteConfirmListener(this))
				.setNegativeButton("取消", new MemberDialogDismissListener(this))
				.setNeutralButton("全选", new SelectAllToggleListener(this))
				.create();
		alertDialog.show();
	}

	public void showContactPicker() {
		View contactView = LayoutInflater.from(activity).inflate(
				R.layout.fragment_plus_contact, null);
		ListView contacts = (ListView) contactView
				.findViewById(R.id.selectContactlist);
		Sidebar sidebar = (Sidebar) contactView.findViewById(R.id.sidebar);

		contactAdapter = new InviteContactAdapter(activity);
		contacts.setAdapter(contactAdapter);
		// Invitees already on the outing are given to the adapter before the phone contacts are
		// loaded.
		contactAdapter.setContactsJson(huodong.getProfile().getInvitees(), false);
		// readPhoneContacts runs synchronously, so the dialog appears only after the whole
		// contacts query has been read.
		contactAdapter.setContacts(readPhoneContacts());
		sidebar.bind(contacts, contactAdapter);
		AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(
				"邀请电话联系人").setView(contactView)
				.setPositiveButton("确认", new InviteByNameListener(this))
				.setNegativeButton("取消", new InviteDialogDismissListener(this))
				.create();
		alertDialog.show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message is reported as handled. The codes are the ones passed with this handler to
		// the API manager.
		switch (msg.what) {
		case 24732: // 活动详情获取完成
			if (null != activity) {
				// The detail fetch reply triggers a full refreshViews on the UI thread, which also
				// hides loadingProgress.
				activity.runOnUiThread(new RefreshRunnable(this));
			}
			break;
		case 24728: // 退出活动返回
			if (0 != msg.arg1) {
				Toast.makeText(
						activity.getApplicationContext(),
						"退出失败！\r\n" + HttpApi.getErrorStr(msg.arg1),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 24729: // 修改成员及车辆数返回
			if (huodong == null) {
				break;
			}
			Outting x = huodong.getProfile();
			if (x == null) {
				break;
			}
			if (0 != msg.arg1) {
				Toast.makeText(
						activity.getApplicationContext(),
						"成员及车辆修改失败，请稍后再试\r\n"
								+ HttpApi.getErrorStr(msg.arg1),
						Toast.LENGTH_SHORT).show();

				// Restores the pre-dialog counts only when a complete four-value snapshot exists.
				if (null != savedCounts && 4 == savedCounts.length) {
					x.people.maleSum = savedCounts[0];
					x.people.femaleSum = savedCounts[1];
					x.people.childSum = savedCounts[2];
					x.people.carSum = savedCounts[3];
				}
			} else {
				Toast.makeText(activity.getApplicationContext(), "成员及车辆修改成功",
						Toast.LENGTH_SHORT).show();

				if (huodong != null && huodong.getProfile() != null && 
						null != femaleNumText &&
						null != maleNumText &&
						null != childrenNumText &&
						null != carNumText) {
					femaleNumText.setText(String.valueOf(huodong.getProfile().people.femaleSum));
					femaleNumText.invalidate();
					maleNumText.setText(String.valueOf(huodong.getProfile().people.maleSum));
					maleNumText.invalidate();
					childrenNumText.setText(String.valueOf(huodong.getProfile().people.childSum));
					childrenNumText.invalidate();
					carNumText.setText(String.valueOf(huodong.getProfile().people.carSum));
					carNumText.invalidate();
				}
			}
			break;
		case 24676: // 发送邀请返回
			if (msg.arg1 != 0) {
				Toast.makeText(
						activity.getApplicationContext(),
						"邀请失败，请稍后再试\r\n" + HttpApi.getErrorStr(msg.arg1),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity.getApplicationContext(), "邀请已发送",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 24726: // 更改活动状态返回
			if (huodong == null) {
				break;
			}
			Outting outting = huodong.getProfile();
			if (outting == null) {
				break;
			}

			if (msg.arg1 != 0) {
				Toast.makeText(
						activity.getApplicationContext(),
						"状态更新失败，请稍后再试\r\n" + HttpApi.getErrorStr(msg.arg1),
						Toast.LENGTH_SHORT).show();
				// Puts back the status kept in pendingStatus, undoing the value set before the
				// request.
				outting.setStatus(pendingStatus);
			} else {
				Toast.makeText(activity.getApplicationContext(), "状态更新成功",
						Toast.LENGTH_SHORT).show();
				statusText.setText(huodong.getPhoneNumber());
				// After a successful change to ended (4), every action except remove is hidden.
				// Remove stays as it was until the menu is rebuilt.
				switch (huodong.getProfile().getStatus()) {
				case 0:
					statusText.setBackgroundResource(R.drawable.hd_state_draft_bg);
					break;
				case 1:
					statusText.setBackgroundResource(R.drawable.hd_state_bg);
					break;
				case 3:
					statusText.setBackgroundResource(R.drawable.hd_state_ongoing_bg);
					break;
				case 4:
					statusText.setBackgroundResource(R.drawable.hd_state_close_bg);
					if (addMenuItem != null) {
						addMenuItem.setVisible(false);
					}
					if (quitMenuItem != null) {
						quitMenuItem.setVisible(false);
					}
					if (statusMenuItem != null) {
						statusMenuItem.setVisible(false);
					}
					if (editMenuItem != null) {
						editMenuItem.setVisible(false);
					}
					if (staticsMenuItem != null) {
						staticsMenuItem.setVisible(false);
					}
					if (deleteMenuItem != null) {
						deleteMenuItem.setVisible(false);
					}
					break;
				}
				statusText.invalidate();
			}
			break;
		}

		return true;
	}

	public void showInputInvite() {
		View contactView = LayoutInflater.from(activity).inflate(
				R.layout.fragment_plus_contact_by_input, null);
		EditText input_phone = (EditText) contactView.findViewById(R.id.input);
		// The confirm listener receives the input field and reads the typed value when pressed.
		AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(
				"输入邀请人").setView(contactView)
				.setPositiveButton("确认", new InvitePhoneNumberListener(this, input_phone))
				.setNegativeButton("取消", new ShareDialogDismissListener(this))
				.create();
		alertDialog.show();
	}

	// 读取通迅录的函数
	public List readPhoneContacts() {
		// The progress dialog is shown and dismissed within this same call on the calling thread.
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage("正在读取手机通讯录...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		String[] projection = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER, "sort_key" };
		// 获取手机联系人
		Cursor cursor = activity.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				null, null, "sort_key"); // 排序
		List<ContactEntry> phoneContacts = new ArrayList<ContactEntry>();
		if (cursor != null && cursor.moveToFirst()) {
			int idIdx = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
			int nameIdx = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int sIndex = cursor.getColumnIndex("sort_key");
			int pIdx = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			do {
				ContactEntry contact = new ContactEntry();
				contact.setName(cursor.getString(nameIdx));

				if (cursor.getString(sIndex) != null && cursor.getString(sIndex).length() > 0) {
					// Only the first character of the sort key is kept, for the sidebar index. A
					// missing or empty key becomes "".
					contact.setSortKey(cursor.getString(sIndex).substring(0, 1));
				} else {
					contact.setSortKey("");
				}
				String phone = cursor.getString(pIdx);
				if (phone != null) {
					// Spaces are removed before validation, so "+86 1xx xxxx" is checked as
					// "+861xxxxxx".
					phone = phone.replace(" ", "");
				}
				// Skips rows with no number, rows that fail isPhoneNumber and the current user's
				// own number. Friends are skipped just below.
				if (phone == null || "".equals(phone) || !isPhoneNumber(phone)
						|| DataStore.getCurrentUser().getPhoneNumber() != null && 
						DataStore.getCurrentUser().getPhoneNumber().equals(phone)) {
					continue;
				}
				contact.setPhone(phone);

				if (DataStore.isFriend(phone)) {
					continue;
				}
				phoneContacts.add(contact);
			} while (cursor.moveToNext());
		} else {
			// The same toast appears whether the query returned null or simply had no phone rows.
			Toast.makeText(activity, "请到设置->应用中打开蚁呼百应的联系人权限",
					Toast.LENGTH_SHORT).show();
		}
		if (cursor != null)
			cursor.close();
		dialog.dismiss();
		return phoneContacts;
	}

	public int[] getSelectedFriendIds() {
		// The array is sized from the selection first and then filled in the adapter's iteration
		// order; this needs showFriendPicker to have set friendAdapter.
		int[] friendIds = new int[friendAdapter.getSelected().size()];
		int i = 0;
		for (Object ids : friendAdapter.getSelected())
			friendIds[i++] = ((ContactItem) ids).profile.getId();
		return friendIds;
	}

	/**
	 * Returns the selected contacts' phone numbers, not their names, joined by commas. For
	 * example, two selections give "p1,p2", and none gives "".
	 */
	public String getSelectedContactNames() {
		List<ContactEntry> tmpContacts = contactAdapter.getSelectedContacts();
		String phoneNumbers = "";
		for (ContactEntry contact : tmpContacts) {
			phoneNumbers = phoneNumbers.length() == 0 ?
					contact.getPhone() :  phoneNumbers + "," + contact.getPhone();
		}
		return phoneNumbers;
	}

	protected void fetchDetail() {
		if (huodong != null) {
			// A request is sent only when the profile reports pending changes; its reply code
			// 24732 leads handleMessage back to refreshViews.
			if (huodong.getProfile().hasPendingChanges()) {
				MyApplication
						.getVbtsApiManager()
						.getOutingDetail(
								handler,
								24732,
								huodong.getProfile(), true, null, false);
				// The spinner stays visible until the reply's refreshViews sets it invisible.
				loadingProgress.setVisibility(View.VISIBLE);	
			} else {
				loadingProgress.setVisibility(View.INVISIBLE);
			}
		}
	}

	private Bitmap huodongBitmap;

	/**
	 * Sets each of the five hints to match its session flag. Hints not yet bound are skipped, so
	 * this is harmless before onCreateView.
	 */
	public void updateIndicators() {
		if (null != actionMenuIndicator) {
			if (MyApplication.getUserSession().isIndicatorShown(
					"INDICATOR_HD_DETAIL_ACTION_MEMU")) {
				actionMenuIndicator.setVisibility(View.VISIBLE);
			} else {
				actionMenuIndicator.setVisibility(View.GONE);
			}
		}

		if (null != showMemberIndicator) {
			if (MyApplication.getUserSession().isIndicatorShown(
					"INDICATOR_HD_DETAIL_SHOW_MEMBERS")) {
				showMemberIndicator.setVisibility(View.VISIBLE);
			} else {
				showMemberIndicator.setVisibility(View.GONE);
			}
		}

		if (null != tabChangeIndicator) {
			if (MyApplication.getUserSession().isIndicatorShown(
					"INDICATOR_HD_DETAIL_CHANGE_TAB")) {
				tabChangeIndicator.setVisibility(View.VISIBLE);
			} else {
				tabChangeIndicator.setVisibility(View.GONE);
			}
		}

		if (null != notificationIndicator) {
			if (MyApplication.getUserSession().isIndicatorShown(
					"INDICATOR_HD_DETAIL_SHOW_NOTIFICATION")) {
				notificationIndicator.setVisibility(View.VISIBLE);
			} else {
				notificationIndicator.setVisibility(View.GONE);
			}
		}

		if (null != leftMenuIndicator) {
			if (MyApplication.getUserSession().isIndicatorShown(
					"INDICATOR_HD_DETAIL_LEFT_MEMU")) {
				leftMenuIndicator.setVisibility(View.VISIBLE);
			} else {
				leftMenuIndicator.setVisibility(View.GONE);
			}
		}
	}
}
