/*
 * Click handler that closes the IMShowBigImage screen by calling finish() on it when its view is
 * tapped.
 */
package com.bellenix.app.activity;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final IMShowBigImage activity;

    FinishClickListener(final IMShowBigImage iMShowBigImage1) {
        activity = iMShowBigImage1;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
