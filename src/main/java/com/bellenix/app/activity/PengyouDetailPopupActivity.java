/*
 * Shows a popup card for one person, chosen by the "uid" extra. The profile is wrapped in a
 * ContactItem, which supplies the name, slogan, mobile number and head picture. The card has a
 * local contact name looked up by phone number, plus dial, delete and add buttons; their listener
 * objects get this activity and, for delete and add, the profile. The window is anchored to the
 * bottom at full width and closes on an outside touch.
 */
package com.bellenix.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.util.AppUtils;

public class PengyouDetailPopupActivity extends Activity {

	String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pengyou_detail_popup);
		// A missing extra defaults to uid 0. If no profile is found, the activity finishes before
		// any view is touched.
		int uid = getIntent().getIntExtra("uid", 0);
		final UserProfile profile = DataStore.getPerson(uid);
		
		if (profile == null) {
			finish();
			return;
		}
		
		ContactItem item = new ContactItem(profile);

		nameView = (TextView) findViewById(R.id.fdname);
		nameView.setText(item.getName());
		sloganView = (TextView) findViewById(R.id.fdslogan);
		sloganView.setText(item.getSlogan());
		mobileView = (TextView) findViewById(R.id.fdmobile);
		mobileView.setText(item.getMobile());
		headView = (ImageView) findViewById(R.id.fdhead);
		headView.setImageBitmap(item.getProfile().loadPic("profilehead.jpg"));

		phoneView = (ImageView) findViewById(R.id.phone);
		// Stored as a field, so the dial listener, which receives this activity, can reach the
		// number.
		mobile = item.getMobile();
		phoneNameView = (TextView) findViewById(R.id.phone_name);
		phoneNameView.setText(AppUtils.getContactName(getApplicationContext(), mobile));
		phoneView.setClickable(true);
		phoneView.setOnClickListener(new DialPhoneClick(this));

		((Button) findViewById(R.id.delete_pd)).setOnClickListener(
				new DeleteFriendClick(this,profile));

		((Button) findViewById(R.id.key_friend_pd)).setOnClickListener(new AddFriendClick(this, profile));

		
		// Touching outside the popup window finishes the activity.
		setFinishOnTouchOutside(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 80 is Gravity.BOTTOM and -1 is MATCH_PARENT, so the popup hugs the bottom edge across
		// the full width.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = 80;
		lp.width = -1;

		getWindow().setAttributes(lp);
	}

	private TextView nameView;
	private TextView sloganView;
	private TextView mobileView;
	private ImageView headView;
	private ImageView phoneView;
	private TextView phoneNameView;
}
