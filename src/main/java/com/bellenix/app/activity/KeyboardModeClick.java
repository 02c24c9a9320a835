/*
 * Switches the RTV screen to keyboard input mode, passing the tapped view to setModeKeyboard.
 */
package com.bellenix.app.activity;

import android.view.View;

class KeyboardModeClick implements View.OnClickListener {
    final RtvActivity activity;
    
    KeyboardModeClick(RtvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setModeKeyboard(v);
    }
}
