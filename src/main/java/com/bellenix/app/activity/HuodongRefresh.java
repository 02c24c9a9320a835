package com.bellenix.app.activity;

import com.bellenix.app.fragment.FragmentHuodong;

/**
 * Calls setNoticeVisible(visible) on activityFragment. The cast throws ClassCastException if that field is
 * not a FragmentHuodong.
 */
class HuodongRefresh implements Runnable {
    final MainActivity activity;
    final boolean visible;
    
    HuodongRefresh(MainActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        ((FragmentHuodong) activity.activityFragment).setNoticeVisible(visible);
    }
}
