/*
 * Dialog button handler that leaves the add screen: it runs the activity's cleanUp, finishes it,
 * and sets a slide-out-to-top exit animation.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.R;

class AddHuodongExitListener implements DialogInterface.OnClickListener {

	final AddHuodongActivity activity;

	AddHuodongExitListener(AddHuodongActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog,
			int which) {
		activity.cleanUp();
		activity.finish();
		activity.overridePendingTransition(R.anim.no_anim,
				R.anim.slide_out_to_top);
	}
}
