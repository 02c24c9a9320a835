/*
 * A popup anchored to the bottom of the screen that shows either an outing's description or its
 * schedule, chosen by the "type" extra. It looks the outing up by "huodong_id" (default 0) and
 * wraps it. It closes itself when the wrapper has no profile or the type is not one it shows. The
 * ok button and a tap outside the window also close it.
 */
package com.bellenix.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;

public class HuodongDetailPopupActivity extends Activity {
	/**
	 * onCreate shows text for TYPE_DESC and TYPE_SCHEDULE only; any other value reaches finish().
	 */
	public static int TYPE_DESC = 0;
	public static int TYPE_ADDRESS = 1;
	public static int TYPE_SCHEDULE = 2;
	
	private ContactWrapper outingDetail;

	private TextView titleText;
	private TextView descText;
	private TextView scheduleText;
	
	private LinearLayout descLayout;
	private LinearLayout scheduleLayout;

	private int type ; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any saved state restarts the app and closes the popup instead of restoring it.
		if (savedInstanceState != null) {
			MyApplication.restartApp();
			finish();
			return;
		}

		setContentView(R.layout.activity_huodong_popup);
		okButton = findViewById(R.id.ok);
		okButton.setOnClickListener(new FinishOnClickListener(this));

		int huodongId = getIntent().getIntExtra("huodong_id", 0);
		Outting o = (Outting) DataStore.activities.get(huodongId);
		outingDetail = new ContactWrapper(o);
		// A wrapper without a profile closes the popup before any view is looked up.
		if(outingDetail.getProfile()== null){
			finish();
		} else {
			descText = (TextView) findViewById(R.id.desc_text);
			scheduleText = (TextView) findViewById(R.id.schedule_text);
			descLayout = (LinearLayout)findViewById(R.id.desc);
			scheduleLayout = (LinearLayout)findViewById(R.id.schedule);
			
			type = getIntent().getIntExtra("type", TYPE_DESC);
			
			// Each type fills its own text and hides the other section, so only one block is
			// visible.
			if(type == TYPE_DESC ){
			    descText.setText(outingDetail.getGender());
			    scheduleLayout.setVisibility(View.GONE);
			}else if(type == TYPE_SCHEDULE){
				scheduleText.setText(outingDetail.getProfile().getPlansText());
				descLayout.setVisibility(View.GONE);
			} else {
				finish();
			}
			titleText = (TextView)findViewById(R.id.title);
			titleText.setText(outingDetail.getNickname());
			// Lets a tap outside the popup window close it.
			setFinishOnTouchOutside(true);
		}
		
	}
	
	private View okButton;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs in onResume so that each time the popup is shown, its window is full width and
		// pinned to the bottom.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
	}
}
