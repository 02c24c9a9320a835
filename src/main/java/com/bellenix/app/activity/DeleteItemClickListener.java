/*
 * Removes one plan row from AddHuodongActivity with a slide-out animation, refusing when the
 * outing's status is 4.
 */
package com.bellenix.app.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.bellenix.app.R;

import java.util.Timer;

class DeleteItemClickListener implements View.OnClickListener {
    final AddHuodongActivity activity;

    DeleteItemClickListener(final AddHuodongActivity addHuodongActivity1) {
        activity = addHuodongActivity1;
    }

    @Override
    public void onClick(View v) {
        // Same status-4 lock as DateClickListener.
        if (activity.huodong.getStatus() == 4) {
            Toast.makeText(activity.getApplicationContext(), "当前活动状态下不能修改行程信息", Toast.LENGTH_SHORT).show();
        } else {
            // The row index is captured at click time and passed to DelayedUiTask, so removal
            // targets this row even though it happens 200 ms later.
            int position = activity.planContainer.indexOfChild((View) v.getParent());
            Animation animation = AnimationUtils.loadAnimation(activity.context, R.anim.slide_out_to_right);
            View view = (View) v.getParent();
            view.startAnimation(animation);
            // remove the item once the slide-out animation has run
            (new Timer()).schedule(new DelayedUiTask(this, position), 200);
        }
    }
}
