/*
 * Click listener for LoginRegActivity that sets the given radio button back to unchecked on each
 * click, whatever state it was in.
 */
package com.bellenix.app.activity;

import android.view.View;
import android.widget.RadioButton;

class RadioResetClickListener implements View.OnClickListener {
    final LoginRegActivity activity;
    final RadioButton button;

    RadioResetClickListener(final LoginRegActivity loginRegActivity, RadioButton radioButton) {
        activity = loginRegActivity;
        button = radioButton;
    }

    @Override
    public void onClick(View view) {
        button.setChecked(false);
    }
}
