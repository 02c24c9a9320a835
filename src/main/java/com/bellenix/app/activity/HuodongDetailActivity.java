/*
 * Shows the details of one outing. onCreate reads the "outingId" extra and looks the Outting up in
 * DataStore.activities. It wraps the Outting in the ContactWrapper held in outingDetail, fills the
 * header, and then calls refreshDetail to fill the rows from the wrapper and from DataStore
 * people. Taps on the description and schedule rows open HuodongDetailPopupActivity, and a tap on
 * the address row opens a map screen. The person row toggles a member panel: showMembers and
 * hideMembers slide mainContent by membersOffset, which is zero exactly while the panel is closed.
 * The back key returns to MainActivity, and invite mode chooses the title and the menu.
 */
package com.bellenix.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.adapter.MemberListAdapter;
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.LocationInfo;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HuodongDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView bannerImage;
	private TextView titleText;
	private TextView statusText;
	private TextView dateText;
	private TextView timeText;

	private View descView;
	private View addressView;
	private View scheduleButton;
	private View personButton;

	private TextView descText;
	private TextView addressText;
	private TextView scheduleText;
	private TextView personText;

	private TextView periodText;
	private TextView timeSplitText;
	private TextView ownerText;
	private TextView femaleNumText;
	private TextView maleNumText;
	private TextView childrenNumText;
	private TextView carNumText;
	private TextView locationText;

	private ListView pengyouList;
	LinearLayout memberList;

	ImageView memberLessIcon;
	RelativeLayout membersLayout;
	RelativeLayout mainContent;
	private LinearLayout infoContainer;
	LinearLayout memberTextLayout;
	
	/**
	 * Read from the "outingId" extra, where -1 means missing and closes the screen; it is passed
	 * on to JoinHuodongActivity when the user confirms.
	 */
	private int outingId;
	private ContactWrapper outingDetail;

	/**
	 * Taken from the "invite" extra; it picks the title in onCreate and the menu resource in
	 * onCreateOptionsMenu.
	 */
	private boolean inviteMode;

	private MemberListAdapter memberAdapter;

	/**
	 * Pixel distance that mainContent was moved when the member panel opened; onClick treats 0 as
	 * closed, and hideMembers resets it to 0.
	 */
	int membersOffset = 0;

	/**
	 * Opens the member panel by measuring positions in the window, fixing view heights, and moving
	 * mainContent by the computed offset, either animated or at once.
	 */
	private void showMembers(int animationDuration) {
		int[] infoLocation = new int[2];
		personButton.getLocationInWindow(infoLocation);
		int[] containerLocation = new int[2];
		mainContent.getLocationInWindow(containerLocation);
		// The offset is the container's window y minus the person row's y plus 10; for example,
		// container at 120 and person row at 600 give 120 - 600 + 10 = -470.
		membersOffset = containerLocation[1] - infoLocation[1] + 10;

		// Copies each view's current measured height into its layout params as fixed pixels, so
		// the later height changes do not resize these rows.
		infoContainer.getLayoutParams().height = infoContainer.getHeight();
		descView.getLayoutParams().height = descView.getHeight();
		addressView.getLayoutParams().height = addressView.getHeight();
		scheduleButton.getLayoutParams().height = scheduleButton.getHeight();
		personButton.getLayoutParams().height = personButton.getHeight();
		// The list gets the info area minus the person row; for example, an 800 px container and a
		// 100 px row give 700 px.
		memberList.getLayoutParams().height = infoContainer.getHeight()
				- personButton.getHeight();
		// Doubles the content height to make room for the list; hideMembers halves it again, so
		// the two changes must stay paired.
		mainContent.getLayoutParams().height = mainContent.getHeight() * 2;

		// A positive duration animates the move, while zero or less applies the same end state
		// right away through the else branch.
		if (animationDuration > 0) {
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
					membersOffset);
			anim.setInterpolator(new AccelerateInterpolator());
			anim.setDuration(animationDuration);
			anim.setStartOffset(0);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// A TranslateAnimation only moves the drawing, so when it ends the new
					// position is committed as a real top margin and the panels are swapped.
					membersLayout.setVisibility(View.GONE);
					memberTextLayout.setVisibility(View.VISIBLE);
					memberLessIcon.setVisibility(View.VISIBLE);

					int parentTop = mainContent.getTop() + membersOffset;
					// Builds new params from the current ones, with the top margin set to the old
					// top plus the offset, so the view stays where the animation left it.
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mainContent.getLayoutParams());
					lp.setMargins(lp.leftMargin, parentTop, lp.rightMargin, parentTop + lp.height);
					mainContent.setLayoutParams(lp);
				}
			});

			mainContent.startAnimation(anim);
			// The Timer runs on a background thread, so the list is shown through runOnUiThread
			// once the animation duration has passed.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					HuodongDetailActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							memberList.setVisibility(View.VISIBLE);
						}
					});
				}
			}, animationDuration);
		} else {
			memberList.setVisibility(View.VISIBLE);
			membersLayout.setVisibility(View.GONE);
			memberTextLayout.setVisibility(View.VISIBLE);
			memberLessIcon.setVisibility(View.VISIBLE);
			int parentTop = mainContent.getTop() + membersOffset;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mainContent.getLayoutParams());
			lp.setMargins(lp.leftMargin, parentTop, lp.rightMargin, parentTop + lp.height);
			mainContent.setLayoutParams(lp);
		}
	}

	/**
	 * Reverses showMembers: it hides the list, halves the content height, and slides mainContent
	 * back by the stored offset.
	 */
	private void hideMembers(final int animationDuration) {
		int[] infoLocation = new int[2];
		personButton.getLocationInWindow(infoLocation);
		int[] containerLocation = new int[2];
		mainContent.getLocationInWindow(containerLocation);

		memberList.setVisibility(View.GONE);
		mainContent.getLayoutParams().height = mainContent.getHeight() / 2;

		// Keeps a final copy for the listener because the field is cleared at once, so the next
		// tap on the person row reopens the panel.
		final int offset = membersOffset;
		membersOffset = 0;
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -offset);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(animationDuration);
		anim.setStartOffset(0);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				membersLayout.setVisibility(View.VISIBLE);
				// Subtracts the same offset so that the committed margin returns to where it was
				// before the panel opened.
				int parentTop = mainContent.getTop() - offset;
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mainContent.getLayoutParams());
				lp.setMargins(lp.leftMargin, parentTop, lp.rightMargin, parentTop + lp.height);
				mainContent.setLayoutParams(lp);
			}
		});
		mainContent.startAnimation(anim);
		// Unlike showMembers, these visibility changes happen as the slide starts rather than when
		// it ends.
		membersLayout.setVisibility(View.VISIBLE);
		memberTextLayout.setVisibility(View.GONE);
		memberLessIcon.setVisibility(View.GONE);
	}

	/**
	 * Fills the banner, texts, member names and counts from outingDetail and DataStore, and gives
	 * the member ListView a new adapter; it needs the views found in onCreate.
	 */
	public void refreshDetail() {
		// loadAvatar is called a second time to get the bitmap; when it returns null, the built-in
		// default picture is shown instead.
		if (outingDetail.loadAvatar("hddesc.jpg") != null) {
			bannerImage.setImageBitmap(outingDetail.loadAvatar("hddesc.jpg"));
		} else {
			bannerImage.setImageResource(R.drawable.hd_default_pic_2);
		}
		titleText.setText(outingDetail.getNickname());
		statusText.setText(outingDetail.getPhoneNumber());
		descText.setText(outingDetail.getGender());
		addressText.setText(AppUtils.parseLocation(outingDetail.getRegion()).address);

		scheduleText.setText(outingDetail.getProfile().getPlansText());

		// The owner's name is set only when DataStore knows that person; otherwise ownerText keeps
		// whatever it already showed.
		UserProfile p = DataStore.getPerson(outingDetail.getProfile().people.getOwnerId());
		if (p != null) {
			ownerText.setText(p.resolveDisplayName());
		}

		// Joins member labels with commas in index order and leaves out the owner; for example,
		// members me and an unknown id give "我,陌生人". A member missing from DataStore becomes 陌生人
		// even if it is the owner, because the null test comes first.
		String pengyouText = null;
		for (int i = 0; i < outingDetail.getProfile().people.members.size(); i++) {
			UserProfile u = DataStore.getPerson(outingDetail.getProfile().people.members.keyAt(i));
			String m;
			if (u == null) {
				m = "陌生人";
			} else if (u.getId() == outingDetail.getProfile().people.getOwnerId()) {
				continue;
			} else if (u.getId() == DataStore.getCurrentUserId()) {
				m = "我";
			} else if (u.resolveDisplayName() != null) {
				m = u.resolveDisplayName();
			} else if (u.getLoginName() != null) {
				m = u.getLoginName();
			} else {
				m = u.getPhoneNumber();
			}
			if (pengyouText == null) {
				pengyouText = m;
			} else {
				pengyouText = pengyouText + "," + m;
			}
		}
		// With no listed members pengyouText stays null, and TextView shows null as empty text.
		personText.setText(pengyouText);
		femaleNumText.setText(String.valueOf(outingDetail.getProfile().people.femaleSum));
		maleNumText.setText(String.valueOf(outingDetail.getProfile().people.maleSum));
		childrenNumText.setText(String.valueOf(outingDetail.getProfile().people.childSum));
		carNumText.setText(String.valueOf(outingDetail.getProfile().people.carSum));

		// A fresh adapter replaces the list's adapter on each call; its members are filled only
		// when the person row is tapped.
		memberAdapter = new MemberListAdapter(this);
		pengyouList.setAdapter(memberAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v == descView) {
			Intent myintent = new Intent(getApplicationContext(), HuodongDetailPopupActivity.class);
			myintent.putExtra("huodong_id", outingDetail.getProfile().getId());
			myintent.putExtra("type", HuodongDetailPopupActivity.TYPE_DESC);
			startActivity(myintent);
		} else if (v == addressView) {
			Intent intent = new Intent(this, BaiduMapActivity.class);
			// Parses the place string into coordinates and an address; if parsing returns null, a
			// toast shows the raw place string and no map opens.
			LocationInfo ii = AppUtils.parseLocation(outingDetail.getProfile().getPlace());
			if (ii != null) {
				intent.putExtra("INTENT_PARAM_LATITUDE", ii.latLng.latitude);
				intent.putExtra("INTENT_PARAM_LONGITUDE", ii.latLng.longitude);
				intent.putExtra("INTENT_PARAM_ADDRESS", ii.address);
				startActivity(intent);
			} else {
				Toast.makeText(this, String.format("fail to decode the address info %s", outingDetail.getProfile().getPlace()), Toast.LENGTH_SHORT).show();
			}
		} else if (v == scheduleButton) {
			Intent myintent = new Intent(getApplicationContext(), HuodongDetailPopupActivity.class);
			myintent.putExtra("huodong_id", outingDetail.getProfile().getId());
			myintent.putExtra("type", HuodongDetailPopupActivity.TYPE_SCHEDULE);
			startActivity(myintent);
		} else if (v == personButton) {
			// membersOffset picks the action: zero opens the panel for 300 ms and loads the values
			// of people.members into the adapter in index order, while any other value closes it.
			if (membersOffset == 0) {
				showMembers(300);
				List memberList = new ArrayList();
				for (int i = 0; i < outingDetail.getProfile().people.members.size(); i ++) {
					memberList.add(outingDetail.getProfile().people.members.valueAt(i));
				}
				memberAdapter.setMembers(memberList);
			} else {
				hideMembers(300);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any saved state restarts the whole app and closes this screen instead of rebuilding it
		// from the bundle.
		if (savedInstanceState != null) {
			MyApplication.restartApp();
			finish();
			return;
		}

		inviteMode = getIntent().getBooleanExtra("invite", false);
		if (inviteMode) {
			setTitle("活动邀请");
		} else {
			setTitle("活动详情");
		}

		outingId = getIntent().getIntExtra("outingId", -1);
		if (outingId == -1) {
			Logger.log(Logger.logTag, "HuodongDetailActivity", "no outing id");
			finish();
			return;
		}
		// The wrapper is built from the Outting looked up here; the refresh calls below do not
		// change the object this screen has already taken.
		Outting o = (Outting) DataStore.activities.get(outingId);
		if (o == null) {
			Logger.log(Logger.logTag, "HuodongDetailActivity", "no such outing for id:" + outingId);
			finish();
			return;
		}
		
		this.outingDetail = new ContactWrapper(o);
		DataStore.refreshActivities(outingId);
		DataStore.refreshFriends(0);

		setContentView(R.layout.activity_huodong_detail);
		bannerImage = ((ImageView) findViewById(R.id.huodongimage));
		RelativeLayout r = (RelativeLayout) findViewById(R.id.huodong);

		// The banner uses a 16:9 height from the screen width minus 20 dp; integer division
		// truncates first, so a width of 1020 gives 1020 / 16 = 63, and 63 * 9 = 567.
		int width = AppUtils.getScreenWidth(this) - AppUtils.dpToPx(this, 20);
		r.getLayoutParams().height = width / 16 * 9;
		bannerImage.getLayoutParams().height = width / 16 * 9;

		descView = findViewById(R.id.desc);
		addressView = findViewById(R.id.address);
		scheduleButton = findViewById(R.id.schedule);
		personButton = findViewById(R.id.person);

		descView.setOnClickListener(this);
		addressView.setOnClickListener(this);
		scheduleButton.setOnClickListener(this);
		personButton.setOnClickListener(this);

		titleText = ((TextView) findViewById(R.id.huodongtitile));
		statusText = ((TextView) findViewById(R.id.status));
		dateText = ((TextView) findViewById(R.id.date));
		timeText = (TextView) findViewById(R.id.huodongtime);

		descText = (TextView) findViewById(R.id.desc_text);
		addressText = (TextView) findViewById(R.id.address_text);
		scheduleText = (TextView) findViewById(R.id.schedule_text);
		personText = (TextView) findViewById(R.id.person_text);
		ownerText = (TextView) findViewById(R.id.huodong_owner);
		femaleNumText = (TextView) findViewById(R.id.female_num);
		maleNumText = (TextView) findViewById(R.id.male_num);
		childrenNumText = (TextView) findViewById(R.id.children_num);
		carNumText = (TextView) findViewById(R.id.car_num);

		pengyouList = (ListView) findViewById(R.id.pengyoulist);
		membersLayout = (RelativeLayout) findViewById(R.id.huodong_members);
		memberLessIcon = (ImageView) findViewById(R.id.member_less);
		mainContent = (RelativeLayout) findViewById(R.id.main_content);
		
		
		periodText = (TextView) findViewById(R.id.huodongperiod);
		timeSplitText = (TextView) findViewById(R.id.time_split);
		locationText = (TextView) findViewById(R.id.huodonglocation);
		memberList  = (LinearLayout) findViewById(R.id.member_list);
		infoContainer = (LinearLayout) findViewById(R.id.info_container);
		memberTextLayout = (LinearLayout) findViewById(R.id.member_text);
		
		DateTime d = outingDetail.getProfile().startDate;
		DateTime end = outingDetail.getProfile().endDate;
		long period = 0 ;
		// Counts whole days between start and end, plus one; for example, start Monday 00:00 and
		// end Wednesday 00:00 give 2 + 1 = 3, shown as "3天". A one-day or dateless outing hides
		// the period.
		if(d != null && end !=null){
			period = (end.toMillis(true) - d.toMillis(true))
					/ (24 * 3600 * 1000) + 1;
		}
		if (period > 1) {
			periodText.setText(String.format("%d天", period));
			periodText.setVisibility(View.VISIBLE);
			timeSplitText.setVisibility(View.VISIBLE);
		} else {
			periodText.setVisibility(View.INVISIBLE);
			timeSplitText.setVisibility(View.GONE);
		}
	    timeText.setText(outingDetail.getRemark());
		String  address = AppUtils.parseLocation(outingDetail.getRegion()).address;
		locationText.setText(address);
		
		RelativeLayout timer = (RelativeLayout) findViewById(R.id.time);
		RelativeLayout location = (RelativeLayout)findViewById(R.id.location);
		
		// Runs the slide task after 300 ms on a Timer thread.
		new Timer().schedule(new DelayedSlideTask(this,location, timer), 300);

		// Must come after every findViewById above, since refreshDetail writes to those views.
		refreshDetail();

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.back_small_grey);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (inviteMode) {
			getSupportMenuInflater().inflate(R.menu.huodong_invite, menu);
		} else {
			getSupportMenuInflater().inflate(R.menu.huodong_detail, menu);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.removeActivity("HuodongDetailActivity");
	}

	/**
	 * Back starts MainActivity and closes this screen; other keys return false without calling
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// Confirming opens JoinHuodongActivity for the same outing and closes this screen.
		case R.id.ok: {
			Intent myintent = new Intent(this, JoinHuodongActivity.class);
			myintent.putExtra("outingId", outingId);

			startActivity(myintent);
			finish();
		}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
