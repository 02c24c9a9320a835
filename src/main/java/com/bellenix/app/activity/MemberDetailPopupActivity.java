/*
 * Popup activity that shows one member of an outing, taken from DataStore by the "uid" and
 * "outingId" intent extras, and finishes at once if either extra is missing. It fills name,
 * slogan, mobile and avatar, sets the admin button background from the outing's admin role for
 * that uid, and wires four click listeners built with this activity. onResume pins the window to
 * the bottom at full width, and a touch outside closes it.
 */
package com.bellenix.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;

/**
 * popup showing the details of a member of an outing
 */
public class MemberDetailPopupActivity extends Activity {

	public MemberDetailPopupActivity() {
	}

	private TextView nameView;
	private TextView sloganView;
	private TextView mobileView;

	private ImageView headView;
	private ImageView phoneButton;

	Button adminButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.activity_huodong_member_detail);

		// make sure data is set
		uid = getIntent().getIntExtra("uid", -1);
		// -1 is the default for a missing extra, so an absent uid ends the activity before any
		// view is filled.
		if (uid == -1) {
			finish();
			return;
		}
		
		outingId = getIntent().getIntExtra("outingId", -1);
		if (outingId == -1) {
			finish();
			return;
		}

		ContactItem item = new ContactItem(DataStore.getPerson(uid));
		nameView = (TextView) findViewById(R.id.fdname);
		nameView.setText(item.getName());

		sloganView = (TextView) findViewById(R.id.fdslogan);
		sloganView.setText(item.getSlogan());

		mobileView = (TextView) findViewById(R.id.fdmobile);
		// The number is shown with a second line reading "Mobile" under it.
		mobileView.setText(item.getMobile() + "\nMobile");

		headView = (ImageView) findViewById(R.id.fdhead);
		headView.setImageBitmap(item.getAvatar());

		phoneButton = (ImageView) findViewById(R.id.phone);
		phoneNumber = item.getMobile();
		phoneButton.setClickable(true);
		phoneButton.setOnClickListener(new PhoneClick(this));

		adminButton = (Button) findViewById(R.id.btn_set_admin);
		// The admin role decides the look: black background for an admin, white otherwise.
		Outting act = (Outting) DataStore.activities.get(outingId);
		if (act.hasAdminRole(uid)) {
			adminButton.setBackgroundResource(R.drawable.admin_tiny_black);
		} else {
			adminButton.setBackgroundResource(R.drawable.admin_tiny_white);
		}
		adminButton.setOnClickListener(new AdminToggleClick(this));

		final Button taskbutton = (Button) findViewById(R.id.btn_assign_task);
		taskbutton.setOnClickListener(new NoOpClick(this));

		final Button chatbutton = (Button) findViewById(R.id.btn_im);
		chatbutton.setOnClickListener(new OpenChatClick(this));

		// A touch outside the popup window finishes the activity.
		this.setFinishOnTouchOutside(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pin the popup to the bottom at full width
		WindowManager.LayoutParams wl = this.getWindow().getAttributes();
		wl.gravity = Gravity.BOTTOM;
		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		this.getWindow().setAttributes(wl);
	}

	String phoneNumber;
	int uid, outingId;
	Context context;
	/**
	 * Created when the activity is constructed, with the activity passed in.
	 */
	Handler handler = new AdminHandler(this);
}
