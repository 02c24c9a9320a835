/*
 * Runs when the item-click delay ends and moves to the UI thread, where FaqiItemOpenRunnable opens
 * the selected item.
 */
package com.bellenix.app.fragment;

import java.util.TimerTask;

class FaqiItemAnimTask extends TimerTask {

    final FaqiItemClickListener click;

    FaqiItemAnimTask(FaqiItemClickListener in_click) {
        click = in_click;
    }

    @Override
    public void run() {

        click.fragment.getActivity().runOnUiThread(new FaqiItemOpenRunnable(this));
    }
}
