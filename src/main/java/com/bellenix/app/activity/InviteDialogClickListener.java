/*
 * Dialog button handler that submits the huodong being built in AddHuodongActivity. It shows the
 * progress view, marks the screen as submitting and sets the huodong's status to 1. It then calls
 * activityCreate with request code 24579 and an invitation text built around the huodong title;
 * the response goes to the screen's handler.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.noneui.MyApplication;

class InviteDialogClickListener
        implements android.content.DialogInterface.OnClickListener
{
    final AddHuodongActivity activity;

    InviteDialogClickListener(AddHuodongActivity addhuodongactivity)
    {
        activity = addhuodongactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.progressView.show();
        activity.setSubmitting(true);
        activity.huodong.setStatus(1);
        String s = (new StringBuilder("\u9080\u8bf7\u4f60\u52a0\u5165\u6d3b\u52a8 ")).append(activity.huodong.getTitle()).toString();
        MyApplication.getVbtsApiManager().activityCreate(activity.handler, 24579, activity.huodong, true, s, false);
    }
}
