/*
 * Opens a date-time picker for one row of AddHuodongActivity's plan list, unless the outing's
 * status forbids edits.
 */
package com.bellenix.app.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bellenix.app.R;
import com.bellenix.app.noneui.huodong.Plan;
import com.bellenix.app.util.DateTimeDialog;

class DateClickListener implements View.OnClickListener {
    final AddHuodongActivity activity;

    DateClickListener(final AddHuodongActivity addHuodongActivity1) {
        activity = addHuodongActivity1;
    }

    @Override
    public void onClick(View v) {
        // Status 4 locks the plan; the toast says plan details can't be changed in the current
        // state.
        if (activity.huodong.getStatus() == 4) {
            Toast.makeText(activity.getApplicationContext(), "当前活动状态下不能修改行程信息", Toast.LENGTH_SHORT).show();
        } else {
            // The row's index in planContainer also indexes plans, so both must stay in the same
            // order.
            int position = activity.planContainer.indexOfChild((View) v.getParent());
            View child = activity.planContainer.getChildAt(position);
            TextView date_view = (TextView) child.findViewById(R.id.add_date);
            DateTimeDialog dialog = new DateTimeDialog(activity.context, date_view, ((Plan) activity.plans.get(position)).time);
            dialog.show();
        }
    }
}
