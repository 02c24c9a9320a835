/*
 * Positive-button handler that asks the API manager to delete the group shown in
 * IMGroupDetailsActivity. It prepares the shared progress dialog and sends the delete request with
 * the activity's handler and request code 24652, so the result comes back there. It then dismisses
 * the confirmation dialog.
 */
package com.bellenix.app.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;

class DeleteGroupClickListener
        implements android.content.DialogInterface.OnClickListener
{
    final IMGroupDetailsActivity activity;

    DeleteGroupClickListener(IMGroupDetailsActivity imgroupdetailsactivity)
    {
        activity = imgroupdetailsactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // The progress dialog is only created here when missing; this handler does not show it.
        if(activity.progressDialog == null)
        {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage("\u6b63\u5728\u6e05\u7a7a\u7fa4\u6d88\u606f...");
        }
        MyApplication.getVbtsApiManager().deleteGroup(activity.handler, activity.bmsGroup, 24652, true, "\u7fa4\u7ec4\u89e3\u6563", false);
        dialoginterface.dismiss();
    }
}
