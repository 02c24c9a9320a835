/*
 * Runs on the UI thread after the item slide. It opens InHuodongTabActivity for the fragment's
 * current selectedItem, passes its id as huodong_id and uses the no_anim resources for both
 * transitions.
 */
package com.bellenix.app.fragment;

import android.content.Intent;

import com.bellenix.app.R;
import com.bellenix.app.activity.InHuodongTabActivity;

class FaqiItemOpenRunnable implements Runnable {

    final FaqiItemAnimTask task;

    FaqiItemOpenRunnable(FaqiItemAnimTask in_task) {
        task = in_task;
    }

    @Override
    public void run() {

        Intent intent = new Intent(task.click.fragment.getActivity(), InHuodongTabActivity.class);

        intent.putExtra("huodong_id", task.click.fragment.selectedItem.getProfile().getId());

        task.click.fragment.getActivity().startActivity(intent);
        task.click.fragment.getActivity().overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }
}
