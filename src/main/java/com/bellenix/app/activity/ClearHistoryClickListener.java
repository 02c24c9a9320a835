/*
 * Opens a confirmation alert before a group's chat history is cleared. The positive button goes to
 * ClearHistoryConfirmListener, which performs the clear. The negative button goes to
 * ClearHistoryCancelListener, which only dismisses.
 */
package com.bellenix.app.activity;

import android.view.View;

import com.bellenix.app.R;

class ClearHistoryClickListener
        implements android.view.View.OnClickListener
{

    final IMGroupDetailsActivity activity;

    ClearHistoryClickListener(IMGroupDetailsActivity imgroupdetailsactivity)
    {
        activity = imgroupdetailsactivity;
    }

    public void onClick(View view)
    {
        // The builder uses the static IMGroupDetailsActivity.instance as its context, not the
        // stored activity field.
        android.app.AlertDialog alertdialog = (new android.app.AlertDialog.Builder(IMGroupDetailsActivity.instance)).setTitle("\u63d0\u793a").setMessage("\u786e\u5b9a\u6e05\u7a7a\u6b64\u7fa4\u7684\u804a\u5929\u8bb0\u5f55\u5417\uff1f").setPositiveButton("\u786e\u8ba4", new ClearHistoryConfirmListener(this)).setNegativeButton("\u53d6\u6d88", new ClearHistoryCancelListener(this)).create();
        // The window animation is set between create() and show() so it already applies to the
        // first appearance.
        alertdialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        alertdialog.show();
    }
}
