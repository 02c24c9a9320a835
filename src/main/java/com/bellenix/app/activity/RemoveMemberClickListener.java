/*
 * Dialog button handler that removes one member from the group shown in IMGroupDetailsActivity.
 * The position value given at construction is removed from bmsGroup and is also looked up in the
 * friends cache to build the notice text. rmGroupMember then sends the updated group with that
 * notice under request code 24650, and the result reaches the activity's handler.
 */
package com.bellenix.app.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;

class RemoveMemberClickListener
        implements android.content.DialogInterface.OnClickListener
{
    final IMGroupDetailsActivity activity;
    /**
     * The same value is passed to both removeMember and DataStore.friends.get.
     */
    final int position;

    RemoveMemberClickListener(IMGroupDetailsActivity imgroupdetailsactivity, int i)
    {
        activity = imgroupdetailsactivity;
        position = i;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        if(activity.progressDialog == null)
        {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage("\u6b63\u5728\u8e22\u51fa...");
        }
        // The member is removed from the local group before the request, so the request carries
        // the group without that member.
        activity.bmsGroup.removeMember(position);
        UserProfile userprofile = (UserProfile)DataStore.friends.get(position);
        String s;
        // With a cached profile, the notice includes the display name; otherwise a fixed text is
        // used.
        if(userprofile != null)
            s = (new StringBuilder(" \u5c06")).append(userprofile.resolveDisplayName()).append("\u79fb\u9664\u7fa4\u7ec4 ").toString();
        else
            s = "\u5c06\u4f60\u79fb\u9664\u7fa4\u7ec4";
        MyApplication.getVbtsApiManager().rmGroupMember(activity.handler, activity.bmsGroup, 24650, true, s, false);
        dialoginterface.dismiss();
    }
}
