/*
 * Click listener with an empty body, so taps on the bound RTV view do nothing.
 */
package com.bellenix.app.activity;

import android.view.View;

class RtvNoOpClick implements View.OnClickListener {
    final RtvActivity activity;
    
    RtvNoOpClick(RtvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
