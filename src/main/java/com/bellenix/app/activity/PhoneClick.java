/*
 * Click listener that opens the dialer with "tel:" plus the activity's phoneNumber. ACTION_DIAL
 * only fills in the number; the user still has to place the call.
 */
package com.bellenix.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the dialer with the member's phone number.
 */
class PhoneClick implements View.OnClickListener {
    final MemberDetailPopupActivity activity;
    
    PhoneClick(MemberDetailPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.phoneNumber));
        activity.startActivity(intent);
    }
}
