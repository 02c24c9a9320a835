/*
 * Click listener for the member popup with an empty body, so taps on the bound view have no
 * effect.
 */
package com.bellenix.app.activity;

import android.view.View;

class NoOpClick implements View.OnClickListener {
    final MemberDetailPopupActivity activity;
    
    NoOpClick(MemberDetailPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
