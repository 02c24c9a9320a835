/*
 * Sets the member popup's admin button to the black admin drawable; AdminHandler posts this to the
 * UI thread after a successful assignment.
 */
package com.bellenix.app.activity;

import com.bellenix.app.R;

class AdminBackgroundRunnable implements Runnable {
    final AdminHandler handler;
    
    AdminBackgroundRunnable(AdminHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.adminButton.setBackgroundResource(R.drawable.admin_tiny_black);
    }
}
