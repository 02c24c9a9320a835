/*
 * Shows or hides InHuodongTabActivity's notice layout when run; hiding uses INVISIBLE, which keeps
 * its space in the layout rather than collapsing it.
 */
package com.bellenix.app.activity;

import android.view.View;

class ToggleVisibilityRunnable implements java.lang.Runnable {
    final InHuodongTabActivity activity;
    final boolean visible;

    ToggleVisibilityRunnable(final InHuodongTabActivity inHuodongTabActivity1, boolean _visible) {
        activity = inHuodongTabActivity1;
        visible = _visible;
    }

    @Override
    public void run() {
        if (visible)
            activity.noticeLayout.setVisibility(View.VISIBLE);
        else
            activity.noticeLayout.setVisibility(View.INVISIBLE);
    }
}
