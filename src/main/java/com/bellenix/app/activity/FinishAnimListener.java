/*
 * Closes the activity from a dialog button with a custom exit animation.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.R;

class FinishAnimListener implements DialogInterface.OnClickListener {
    final AddHuodongActivity activity;
    
    FinishAnimListener(AddHuodongActivity t) {
        this.activity = t;
      }

    @Override
    public void onClick(DialogInterface dialog, int i) {
    	activity.finish();
        // Android applies this transition only when it is called right after finish(), so the
        // order matters.
        activity.overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_top);

    }
  }
