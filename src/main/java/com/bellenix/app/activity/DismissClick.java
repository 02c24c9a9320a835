package com.bellenix.app.activity;

import android.view.View;

/**
 * Closes the confirm screen and changes nothing else.
 */
class DismissClick implements View.OnClickListener {
    final PengyouConfirmActivity activity;
    
    DismissClick(PengyouConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
