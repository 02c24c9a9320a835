/*
 * Negative-button handler for the clear-history confirmation. It only dismisses the dialog,
 * leaving history untouched, and the stored owner is never read.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

class ClearHistoryCancelListener
        implements android.content.DialogInterface.OnClickListener
{
    final ClearHistoryClickListener owner;

    ClearHistoryCancelListener(ClearHistoryClickListener clearhistoryclicklistener)
    {
        owner = clearhistoryclicklistener;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
