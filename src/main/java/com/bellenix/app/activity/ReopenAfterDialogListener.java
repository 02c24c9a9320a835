/*
 * On a dialog button press, releases the short-data engine if it is registered, finishes this
 * activity and starts the stored intent in its place.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.notice.BMSShortDataEngine;

class ReopenAfterDialogListener implements DialogInterface.OnClickListener {
    final RtvActivity activity;
    final Intent intent;

    ReopenAfterDialogListener(RtvActivity activity, Intent intent) {
        this.activity = activity;
        this.intent=intent;
      }

    @Override
    public void onClick(DialogInterface dialog, int i) {
    	BMSShortDataEngine shortStore = (BMSShortDataEngine) MyApplication.getService("BMSShortDataEngine");
    	// getService can return null, and the release is skipped in that case.
    	if (shortStore != null) {
    		activity.releaseEngine(shortStore);
    	}
    	activity.finish();
    	activity.startActivity(intent);
    }
}
