/*
 * Tapping the bound view finishes the confirmation activity; no request is sent and no state is
 * changed.
 */
package com.bellenix.app.activity;

import android.view.View;

class CancelCloseClick implements View.OnClickListener {
    final PengyouConfirmActivity activity;
    
    CancelCloseClick(PengyouConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
