/*
 * Handles a tap on a list row of FragmentHuodongCanyu. It slides the parent of the tab bar,
 * schedules the tapped item to open once that slide's duration has passed, and clears the row's
 * new and notice markers. The offset and duration are stored on the fragment so CanyuAnimRunnable
 * can reuse them for the opposite movement.
 */
package com.bellenix.app.fragment;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.Logger;

import java.util.Timer;

class CanyuItemClickListener implements AdapterView.OnItemClickListener {

    final FragmentHuodongCanyu fragment;

    CanyuItemClickListener (FragmentHuodongCanyu in_fragment) {
        fragment = in_fragment;
    }

    @Override
	public void onItemClick(AdapterView adapterView, View view, int position, long l) {

        // Row 0 is not an adapter item, so list position 1 maps to adapter index 0.
        ContactWrapper cw = (ContactWrapper) fragment.adapter.getItem(position - 1);

        int[] item_location = new int[2];
        view.getLocationInWindow(item_location);

        int[] tabButtonLocation = new int[2];
        int viewHeight = view.getHeight();

        FragmentHuodong activityFragment = (FragmentHuodong) ((MainActivity) fragment.getActivity()).activityFragment;

        activityFragment.tabWidget.getLocationInWindow(tabButtonLocation);

        fragment.animOffset = item_location[1] - tabButtonLocation[1];
        // The duration is 100 ms for each row height between the row and the tab widget, plus one.
        // A row 300 px below the widget with 100 px rows gives (300 / 100 + 1) * 100 = 400 ms.
        fragment.animDuration = (fragment.animOffset / viewHeight + 1) * 100;

        // This moves by the negative of animOffset. The positive value stays stored for the
        // movement in the other direction.
        TranslateAnimation downAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                tabButtonLocation[1] - item_location[1]);
        downAnimation.setInterpolator(new AccelerateInterpolator());
        downAnimation.setDuration(fragment.animDuration);
        downAnimation.setStartOffset(0);
        downAnimation.setFillAfter(true);

        ((View) activityFragment.tabWidget.getParent()).startAnimation(downAnimation);

        // The open waits exactly animDuration ms, so it starts as the slide ends.
        Timer topTimer = new Timer();
        topTimer.schedule(new CanyuItemAnimTask(this, cw), fragment.animDuration);

        if (cw.getProfile().isNew) {

            // The shared count is reset, and tab 1 of MainActivity refreshed, only when the count
            // is positive. Otherwise a warning is logged, and the row's flag and icon are still
            // cleared.
            int newCanyu = DataStore.getFriendshipStatus();
            if (newCanyu > 0) {
                DataStore.setFriendshipStatus(0, true);

                MainActivity activity = (MainActivity) MyApplication.getActivity("MainActivity");
                if (activity != null) {
                    activity.refreshActivityTab(1);
                }
            } else {

                Logger.log(Logger.levelWarn, "FragmentHuodongFaqi", String.format("huodong item %d is new, but My.mNewFaqiHuodong is 0", position));
            }

            cw.getProfile().isNew = false;

            ImageView newIndicator = (ImageView) view.findViewById(R.id.icon_new);
            newIndicator.setVisibility(View.INVISIBLE);

        }

        if (cw.getProfile().hasNotice()) {
            cw.getProfile().setDetailUpdated(false, true);

            TextView newNotice = (TextView) view.findViewById(R.id.huodong_notice);
            newNotice.setVisibility(View.INVISIBLE);
        }
    }
}
