/*
 * Opens ChatActivity for the member shown in the popup, then closes the popup.
 */
package com.bellenix.app.activity;

import android.content.Intent;
import android.view.View;

class OpenChatClick implements View.OnClickListener {
    final MemberDetailPopupActivity activity;
    
    OpenChatClick(MemberDetailPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.context, ChatActivity.class);
        intent.putExtra("from_id", activity.uid);
        // The sender tag is the uid prefixed with u; for example, uid 42 gives "u42".
        intent.putExtra("emfrom", String.format("u%d", activity.uid));
        activity.context.startActivity(intent);
        activity.finish();
    }
}
