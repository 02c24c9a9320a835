/*
 * Positive-button handler of the clear-history dialog. It makes sure the group details activity
 * has a progress dialog, calls clearChatHistory on it, then dismisses the confirmation.
 */
package com.bellenix.app.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class ClearHistoryConfirmListener
        implements android.content.DialogInterface.OnClickListener
{
    final ClearHistoryClickListener owner;

    ClearHistoryConfirmListener(ClearHistoryClickListener clearhistoryclicklistener)
    {
        owner = clearhistoryclicklistener;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // The progress dialog is created lazily and shared through the activity field. An existing
        // one is reused and keeps whatever message it was given earlier.
        if(owner.activity.progressDialog == null)
        {
            owner.activity.progressDialog = new ProgressDialog(owner.activity);
            owner.activity.progressDialog.setMessage("\u6b63\u5728\u6e05\u7a7a\u7fa4\u6d88\u606f...");
        }
        owner.activity.clearChatHistory();
        dialoginterface.dismiss();
    }
}
