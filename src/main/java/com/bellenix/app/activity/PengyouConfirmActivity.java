/*
 * Shows a pending friend request and lets the user accept it, decline it, or dial the sender.
 * onCreate finds the request by matching the "hx_msg_id" extra against FriendRequestData entries
 * in DataStore.tasks, and loads the sender's profile from the "from" uid. It finishes early if
 * either is missing. It then picks which buttons to show from the request status and the profile's
 * state. onClick sends the reply through the API manager: accepting also switches MainActivity's
 * tab, while declining stores status 3 both on the request and through BMSShortData. onResume
 * anchors the window to the bottom at full width.
 */
package com.bellenix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.notice.BMSShortData;
import com.bellenix.app.noneui.notice.FriendRequestData;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;

public class PengyouConfirmActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private TextView nameView;
	private TextView sloganView;
	private TextView mobileView;
	private ImageView headView;
	private ImageView genderView;

	UserProfile profile;
	TextView yesButton;
	TextView noButton;
	private TextView authView;
	private TextView ignoreButton;
	private String mobile;

	private String hxMsgId;
	private FriendRequestData request;
	private Context context;
	
	/**
	 * Receives the result of an accept reply only; the decline reply is sent with a null handler.
	 */
	private Handler handler = new ConfirmHandler(PengyouConfirmActivity.this);

	/**
	 * Also handles taps on the mobile number view, which registers this activity as its listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_yes:
			// The profile is flagged before the reply is sent. onCreate reads this same flag
			// through isLoggedIn to show the already-friends layout.
			profile.setLoggedIn(true, true);
			// 1 accepts the friendship request
			MyApplication.getVbtsApiManager().friendshipRelpy(handler,
					1, profile, true,
					null,false);
			// The main activity is looked up by name and may not exist, so the tab switch is
			// skipped when the lookup returns null.
			MainActivity act = (MainActivity) MyApplication
					.getActivity("MainActivity");
			if (act != null)
				act.onTabAction(3);

			finish();
			break;
		case R.id.confirm_no:
			// State 6 is what onCreate checks to offer "decline again" with accept still shown.
			profile.setState(6);
			// 0 declines the friendship request
			MyApplication.getVbtsApiManager().friendshipRelpy(null,
					0, profile, false,
					null,false);
			// Status 3 is the value onCreate tests to show only the already-declined button.
			request.setStatus(3);
			BMSShortData.updatePendingStatus(request, 3);
			finish();
			break;
		case R.id.confirmmobile:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL opens the dialer with the number filled in, rather than placing the
			// call.
			intent.setData(Uri.parse("tel:" + mobile));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pengyou_confirm);
		context = this;
		// With no "from" extra (-1), the whole view setup is skipped and only the action bar is
		// configured.
		int uid = getIntent().getIntExtra("from", -1);
		if (uid != -1) {
			hxMsgId = getIntent().getStringExtra("hx_msg_id");
			if (hxMsgId == null) {
				Logger.log(Logger.levelWarn, "PengyouConfirmActivity", 
						String.format("no hxMsgId"));
				finish();
				return;
			}
			
			// The first FriendRequestData whose message id equals hxMsgId is used; other task
			// types are passed over.
			for (BMSShortData data : (ArrayList<BMSShortData>) DataStore.tasks) {
				if ((data instanceof FriendRequestData) && data.getEmMsgId().equals(hxMsgId)) {
					request = (FriendRequestData) data;
					break;
				}
			}
			
			if (request == null) {
				Logger.log(Logger.levelWarn, "PengyouConfirmActivity", 
						String.format("not find the hxMsg for id %s", hxMsgId));
				finish();
				return;
			}
			
			profile = DataStore.getPerson(uid);
			if (profile == null) {
				Logger.log(Logger.levelWarn, "PengyouConfirmActivity", 
						String.format("no profile for uid %d", uid));
				finish();
				return;
			}
			
			nameView = (TextView) findViewById(R.id.confirmname);
			nameView.setText(profile.resolveDisplayName());
			sloganView = (TextView) findViewById(R.id.confirmslogan);
			sloganView.setText(profile.getDescription());
			mobileView = (TextView) findViewById(R.id.confirmmobile);
			mobileView.setText(profile.getPhoneNumber());
			mobileView.setClickable(true);
			mobileView.setOnClickListener(PengyouConfirmActivity.this);
			headView = (ImageView) findViewById(R.id.confirmhead);

			// When no stored head picture exists, the layout's default image stays.
			if (DataStore.getPerson(uid).loadPic("profilehead.jpg") != null) {
				headView.setImageBitmap(DataStore.getPerson(uid).loadPic(
						"profilehead.jpg"));
			}

			genderView = (ImageView) findViewById(R.id.gender);
			// Any gender value other than "f" gets the male icon.
			if (profile.getGender().equals("f"))
				genderView.setBackgroundResource(R.drawable.icon_famale_large);
			else
				genderView.setBackgroundResource(R.drawable.icon_male_large);

			TextView pn = (TextView) findViewById(R.id.phone_name);
			pn.setText(AppUtils.getContactName(this, profile.getPhoneNumber()));

			authView = (TextView) findViewById(R.id.auth_pc);
			authView.setText(getIntent().getStringExtra("msg"));

			// Kept in a field for the dial intent built in onClick.
			mobile = profile.getPhoneNumber();
			
			noButton = (TextView) findViewById(R.id.confirm_no);
			yesButton = (TextView) findViewById(R.id.confirm_yes);
			ignoreButton = ((TextView) findViewById(R.id.confirm_ignore));

			// There are four layouts. A profile flagged as logged in gets a single "already
			// friends" button. A request with status 3 gets only a close button. A profile in
			// state 6 gets "decline again" plus accept. Anything else gets decline, ignore and
			// accept, each wired to a handler.
			if (!profile.isLoggedIn()) {
				if (request.loadStatus() == 3) {
					noButton.setText("已经拒绝");
					noButton.setClickable(true);
					noButton.setOnClickListener(new ConfirmCloseClick(this));
					ignoreButton.setVisibility(View.GONE);
					yesButton.setVisibility(View.GONE);
				} else if (profile.getState() == 6) {
					noButton.setText("再次拒绝");
					noButton.setClickable(true);
					noButton.setOnClickListener(new CancelCloseClick(this));
					ignoreButton.setVisibility(View.GONE);
					yesButton.setVisibility(View.VISIBLE);
					yesButton.setClickable(true);
					yesButton.setOnClickListener(this);
					yesButton.setOnTouchListener(new FirstButtonTouch(this));
				} else {
					noButton.setClickable(true);
					noButton.setOnClickListener(this);
					noButton.setOnTouchListener(new SecondButtonTouch(this));

					ignoreButton.setClickable(true);
					ignoreButton.setOnClickListener(new BackCloseClick(this));

					yesButton.setClickable(true);
					yesButton.setOnClickListener(this);
					yesButton.setOnTouchListener(new ThirdButtonTouch(this));
				}
			} else {
				noButton.setVisibility(View.GONE);
				ignoreButton.setVisibility(View.GONE);
				yesButton.setText("已为好友");
				yesButton.setClickable(true);
				yesButton.setOnClickListener(new DismissClick(this));
			}
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.back_small_grey);
		setTitle("添加好友认证");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		

		// 80 is Gravity.BOTTOM and -1 is MATCH_PARENT, so the dialog sits at the bottom edge at
		// full screen width.
		WindowManager.LayoutParams localLayoutParams = getWindow()
				.getAttributes();
		localLayoutParams.gravity = 80;
		localLayoutParams.width = -1;
		getWindow().setAttributes(localLayoutParams);

	}

}
