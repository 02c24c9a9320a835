/*
 * Confirmation sheet for leaving a group. The logout button returns RESULT_OK, while cancel or a
 * touch outside closes it with no result, which the caller sees as RESULT_CANCELED.
 */
package com.bellenix.app.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellenix.app.R;

public class IMExitGroupDialog extends IMBaseActivity {
	private Button exitButton;
	private TextView hintText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout_actionsheet);
		hintText = (TextView) findViewById(R.id.tv_text);
		exitButton = (Button) findViewById(R.id.btn_exit);
		hintText.setText(R.string.exit_group_hint);
		// A deleteToast extra, when present, replaces the default hint text.
		String str = getIntent().getStringExtra("deleteToast");
		if (str != null) {
			hintText.setText(str);
		}
		exitButton.setText(R.string.exit_group);
	}

	/**
	 * cancel
	 */
	public void cancel(View view) {
		finish();
	}

	public void logout(View view) {
		// RESULT_OK is the only result this sheet ever sets.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * click outside of dialog to exit
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
