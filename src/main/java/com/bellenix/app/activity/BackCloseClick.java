/*
 * Closes the PengyouConfirmActivity it was built with when the bound view is tapped, and does
 * nothing else.
 */
package com.bellenix.app.activity;

import android.view.View;

class BackCloseClick implements View.OnClickListener {
    final PengyouConfirmActivity activity;
    
    BackCloseClick(PengyouConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
