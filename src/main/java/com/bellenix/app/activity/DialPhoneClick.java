package com.bellenix.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the dialer with the friend's phone number.
 */
class DialPhoneClick implements View.OnClickListener {
    final PengyouDetailPopupActivity activity;
    
    DialPhoneClick(PengyouDetailPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.mobile));
        activity.startActivity(intent);
    }
}
