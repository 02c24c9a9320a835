/*
 * Dialog button handler whose only effect is dismissing the dialog. The IMGroupDetailsActivity it
 * receives is stored but not used.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

class DialogDismissClickListener
        implements android.content.DialogInterface.OnClickListener
{
    final IMGroupDetailsActivity activity;

    DialogDismissClickListener(IMGroupDetailsActivity imgroupdetailsactivity)
    {
        activity = imgroupdetailsactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
