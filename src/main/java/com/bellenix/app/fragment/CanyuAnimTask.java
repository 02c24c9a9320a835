/*
 * Timer callback that moves to the UI thread so CanyuAnimRunnable can animate views there.
 */
package com.bellenix.app.fragment;

import java.util.TimerTask;

class CanyuAnimTask extends TimerTask {

    final FragmentHuodongCanyu fragment;

    CanyuAnimTask(FragmentHuodongCanyu in_fragment) {
        fragment = in_fragment;
    }

    @Override
    public void run() {

        fragment.getActivity().runOnUiThread(new CanyuAnimRunnable(this));
    }
}
