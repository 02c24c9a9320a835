/*
 * Timer callback that moves to the UI thread so FaqiAnimRunnable can animate views there.
 */
package com.bellenix.app.fragment;

import java.util.TimerTask;

class FaqiAnimTask extends TimerTask {

    final FragmentHuodongFaqi fragment;

    FaqiAnimTask(FragmentHuodongFaqi in_fragment) {
        fragment = in_fragment;
    }

    @Override
    public void run() {

        fragment.getActivity().runOnUiThread(new FaqiAnimRunnable(this));
    }
}
