/*
 * Click handler for the hint image on the create screen: it clears a session flag and then hides
 * the image.
 */
package com.bellenix.app.activity;

import android.view.View;

import com.bellenix.app.noneui.MyApplication;

class OutingIndicatorClickListener implements View.OnClickListener {
final AddHuodongActivity activity;

OutingIndicatorClickListener(AddHuodongActivity activity) {
	this.activity = activity;
}

@Override
public void onClick(View view) {
	MyApplication.getUserSession().setBoolean("INDICATOR_CREATE_OUTTING_STEPS", false);
	// The value 8 is View.GONE, so the image stops taking up layout space as well.
	activity.indicatorImage.setVisibility(8);
}

}
