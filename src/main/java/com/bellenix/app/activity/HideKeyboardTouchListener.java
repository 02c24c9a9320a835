/*
 * Touch listener that hides the soft keyboard when the user presses on anything other than a text
 * field.
 */
package com.bellenix.app.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bellenix.app.util.AppUtils;

class HideKeyboardTouchListener implements View.OnTouchListener {
    final LoginRegActivity activity;

    HideKeyboardTouchListener(final LoginRegActivity loginRegActivity) {
        activity = loginRegActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !(v instanceof EditText)) {
            AppUtils.hideSoftInput(activity);
            // Returning true consumes the press, so the touched view's own touch handling is
            // skipped; EditText presses return false to keep normal focusing.
            return true;
        } else {
            return false;
        }
    }
}
