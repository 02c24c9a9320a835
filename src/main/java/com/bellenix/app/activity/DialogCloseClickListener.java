/*
 * Button handler that only dismisses its dialog. The stored group details activity is kept but
 * never read.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

class DialogCloseClickListener
        implements android.content.DialogInterface.OnClickListener
{
    final IMGroupDetailsActivity activity;

    DialogCloseClickListener(IMGroupDetailsActivity imgroupdetailsactivity)
    {
        activity = imgroupdetailsactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
