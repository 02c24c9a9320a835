/*
 * Finishes the confirmation activity when the bound view is tapped, with no other side effect.
 */
package com.bellenix.app.activity;

import android.view.View;

class ConfirmCloseClick implements View.OnClickListener {
    final PengyouConfirmActivity activity;
    
    ConfirmCloseClick(PengyouConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
