/*
 * Opens the secondary sliding menu, dismisses the notification hint through the owner, and hides
 * the notice view.
 */
package com.bellenix.app.fragment;

import android.view.View;

class OpenSlidingMenuListener implements View.OnClickListener {

    final FragmentInHuodongDetail owner;

    OpenSlidingMenuListener(FragmentInHuodongDetail owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.getSlidingMenu().showSecondaryMenu();
        owner.dismissIndicator("INDICATOR_HD_DETAIL_SHOW_NOTIFICATION");
        // notice may not exist yet, so it is only hidden when non-null.
        if (owner.notice != null) {
            owner.notice.setVisibility(View.INVISIBLE);
        }
    }
}
