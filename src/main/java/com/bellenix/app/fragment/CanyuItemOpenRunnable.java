/*
 * Runs on the UI thread after the item slide. It opens InHuodongTabActivity for the captured item,
 * passes its id as huodong_id and uses the no_anim resources for both transitions.
 */
package com.bellenix.app.fragment;

import android.content.Intent;

import com.bellenix.app.R;
import com.bellenix.app.activity.InHuodongTabActivity;

class CanyuItemOpenRunnable implements Runnable {

    final CanyuItemAnimTask task;

    CanyuItemOpenRunnable(CanyuItemAnimTask in_task) {
        task = in_task;
    }

    @Override
    public void run() {

        Intent intent = new Intent(task.owner.fragment.getActivity(), InHuodongTabActivity.class);

        intent.putExtra("huodong_id", task.cw.getProfile().getId());

        task.owner.fragment.getActivity().startActivity(intent);
        task.owner.fragment.getActivity().overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }
}
