/*
 * Closes a dialog whose internal showing flag may have been cleared to keep it open. It is the
 * counterpart of SelectAllToggleListener, which sets that same flag to false. It sets the flag
 * back to true by reflection before calling dismiss.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class DialogReopenClickListener implements android.content.DialogInterface.OnClickListener {

    final IMGroupDetailsActivity activity;
    DialogReopenClickListener(IMGroupDetailsActivity imgroupdetailsactivity)
    {
        activity = imgroupdetailsactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // Restore the showing flag so that dismiss() actually closes the dialog
        try
        {
            // The field is looked up on the direct superclass of the dialog's runtime class. If it
            // is not declared there, the exception is printed and dismiss still runs.
            Field field = dialoginterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialoginterface, Boolean.valueOf(true));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        dialoginterface.dismiss();
    }
}
