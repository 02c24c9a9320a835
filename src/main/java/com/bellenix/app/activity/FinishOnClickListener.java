/*
 * Click listener that closes the popup detail activity when its view is tapped.
 */
package com.bellenix.app.activity;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
	final HuodongDetailPopupActivity activity;
	
	FinishOnClickListener(HuodongDetailPopupActivity huodongDetailPopupActivity) {
		activity = huodongDetailPopupActivity;
  }
	@Override
	public void onClick(View v) {
		  activity.finish();
	}

}
