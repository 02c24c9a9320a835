/*
 * Handles a tap on a list row of FragmentHuodongFaqi. A row with status 0 opens AddHuodongActivity
 * at once. Any other status slides the parent of the tab bar and, after that slide's duration,
 * opens the item through FaqiItemAnimTask. In both cases the row's new and notice markers are
 * cleared afterwards. The tapped item is kept in fragment.selectedItem, which the later open step
 * reads.
 */
package com.bellenix.app.fragment;

import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.activity.AddHuodongActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.Logger;

import java.util.Timer;

class FaqiItemClickListener implements AdapterView.OnItemClickListener {

    final FragmentHuodongFaqi fragment;

    FaqiItemClickListener (FragmentHuodongFaqi in_fragment) {
        fragment = in_fragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long l) {

        // Row 0 is not an adapter item, so list position 1 maps to adapter index 0.
        fragment.selectedItem = (ContactWrapper) fragment.adapter.getItem(position - 1);
        switch (fragment.selectedItem.getProfile().getStatus()) {
            case 0:
                // Status 0 skips the animation and opens without delay.
                Intent intent = new Intent(fragment.getActivity(), AddHuodongActivity.class);

                intent.putExtra("INTENT_PARAM_CALLER", "MainActivity");
                intent.putExtra("INTENT_PARAM_ACTION", 1);

                intent.putExtra("INTENT_PARAM_HDID", fragment.selectedItem.getProfile().getId());

                fragment.startActivity(intent);
                break;

            default:

                int[] item_location = new int[2];
                view.getLocationInWindow(item_location);

                int[] tabButtonLocation = new int[2];
                int viewHeight = view.getHeight();

                FragmentHuodong activityFragment = (FragmentHuodong) ((MainActivity) fragment.getActivity()).activityFragment;

                activityFragment.tabWidget.getLocationInWindow(tabButtonLocation);

                fragment.animOffset = item_location[1] - tabButtonLocation[1];
                // The duration is 100 ms for each row height between the row and the tab widget,
                // plus one. A row 200 px below the widget with 100 px rows gives (200 / 100 + 1) *
                // 100 = 300 ms.
                fragment.animDuration = (fragment.animOffset / viewHeight + 1) * 100;

                // This moves by the negative of animOffset. FaqiAnimRunnable uses the positive
                // value for the movement in the other direction.
                TranslateAnimation downAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                        tabButtonLocation[1] - item_location[1]);
                downAnimation.setInterpolator(new AccelerateInterpolator());
                downAnimation.setDuration(fragment.animDuration);
                downAnimation.setStartOffset(0);
                downAnimation.setFillAfter(true);

                ((View) activityFragment.tabWidget.getParent()).startAnimation(downAnimation);

                Timer topTimer = new Timer();
                // FaqiItemOpenRunnable reads selectedItem when the timer fires, not now, so it
                // opens whatever item is selected at that moment.
                topTimer.schedule(new FaqiItemAnimTask(this), fragment.animDuration);

                break;
        }

        if (fragment.selectedItem.getProfile().isNew) {

            // The shared count is reset, and tab 0 of MainActivity refreshed, only when the count
            // is positive. Otherwise a warning is logged, and the row's flag and icon are still
            // cleared.
            int newFaqi = DataStore.getProfileStatus();
            if (newFaqi > 0) {
                DataStore.setProfileStatus(0, true);

                MainActivity activity = (MainActivity) MyApplication.getActivity("MainActivity");
                if (activity != null) {
                    activity.refreshActivityTab(0);
                }
            }
            else {

                Logger.log(Logger.levelWarn, "FragmentHuodongFaqi", String.format("huodong item %d is new, but My.mNewFaqiHuodong is 0", position));
            }

            fragment.selectedItem.getProfile().isNew = false;

            ImageView newIndicator = (ImageView) view.findViewById(R.id.icon_new);
            newIndicator.setVisibility(View.INVISIBLE);

        }

        if (fragment.selectedItem.getProfile().hasNotice()) {
            // This calls setDetailUpdated(false, true) and hides the row's notice label, so the
            // marker is gone without a list reload.
            fragment.selectedItem.getProfile().setDetailUpdated(false, true);

            TextView newNotice = (TextView) view.findViewById(R.id.huodong_notice);
            newNotice.setVisibility(View.INVISIBLE);
        }
    }
}
