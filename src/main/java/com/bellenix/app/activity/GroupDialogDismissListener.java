/*
 * Dialog button handler that passes the current bmsGroup back to the member adapter through
 * updateMembers, so the list shows any member changes, then dismisses the dialog.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

class GroupDialogDismissListener
        implements android.content.DialogInterface.OnClickListener
{
    final IMGroupDetailsActivity activity;

    GroupDialogDismissListener(IMGroupDetailsActivity imgroupdetailsactivity)
    {
        activity = imgroupdetailsactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.memberAdapter.updateMembers(activity.bmsGroup);
        dialoginterface.dismiss();
    }
}
