/*
 * Dialog button handler that alternates between selecting every friend and inverting the selection
 * in an InviteFriendAdapter, and relabels the pressed button each time. It keeps the dialog open
 * by clearing its internal showing flag. AddGroupMemberClickListener and DialogReopenClickListener
 * set that flag back to true before they dismiss.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.adapter.InviteFriendAdapter;

import java.lang.reflect.Field;

class SelectAllToggleListener implements android.content.DialogInterface.OnClickListener {
    final IMGroupDetailsActivity activity;
    final InviteFriendAdapter adapter;
    /**
     * True means the next click selects all. It starts true and flips on every click.
     */
    boolean allChecked;

    SelectAllToggleListener(IMGroupDetailsActivity imgroupdetailsactivity, InviteFriendAdapter invitefriendadapter)
    {
        activity = imgroupdetailsactivity;
        adapter = invitefriendadapter;
        allChecked = true;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // Mark the dialog as not showing so the button click does not close it
        try
        {
            // If mShowing is not declared on the direct superclass, the exception is printed and
            // the toggle still runs, but the dialog may close after the click.
            Field field = dialoginterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialoginterface, Boolean.valueOf(false));
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
        }
        // First click selects all, second inverts that selection, third selects all again, and so
        // on.
        if(allChecked)
        {
            allChecked = false;
            adapter.selectAll();
            ((android.app.AlertDialog)dialoginterface).getButton(i).setText("\u53cd\u9009");
            return;
        } else
        {
            allChecked = true;
            adapter.invertSelection();
            ((android.app.AlertDialog)dialoginterface).getButton(i).setText("\u5168\u9009");
            return;
        }
    }
}
