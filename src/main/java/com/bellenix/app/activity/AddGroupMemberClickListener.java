package com.bellenix.app.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.bellenix.app.adapter.InviteFriendAdapter;
import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.noneui.MyApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;

class AddGroupMemberClickListener implements android.content.DialogInterface.OnClickListener {

    final IMGroupDetailsActivity activity;
    final InviteFriendAdapter adapter;
    AddGroupMemberClickListener(IMGroupDetailsActivity imgroupdetailsactivity, InviteFriendAdapter invitefriendadapter)
    {
        activity = imgroupdetailsactivity;
        adapter = invitefriendadapter;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // Restore the showing flag so that dismiss() actually closes the dialog
        try
        {
            // Undoes the flag cleared by SelectAllToggleListener; a lookup failure is only
            // printed.
            Field field = dialoginterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialoginterface, Boolean.valueOf(true));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Selected contacts are added by user id to the local group before the request. An
        // empty selection still sends the request with the group unchanged.
        for(ContactItem contactitem : (ArrayList<ContactItem>)adapter.getSelected())
            activity.bmsGroup.addMember(contactitem.getProfile().getId());
        String s = (new StringBuilder("\u9080\u8bf7\u60a8\u52a0\u5165\u7fa4\u7ec4 ")).append(activity.bmsGroup.name).toString();
        // The reply returns through the activity handler tagged 24649.
        MyApplication.getVbtsApiManager().addGroupMember(activity.handler, activity.bmsGroup, 24649, true, s, false);
        // The progress dialog is created only after the request is sent, and is shown here.
        if(activity.progressDialog == null)
        {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage("\u6b63\u5728\u6dfb\u52a0...");
        }
        activity.progressDialog.show();
        dialoginterface.dismiss();
    }
}
