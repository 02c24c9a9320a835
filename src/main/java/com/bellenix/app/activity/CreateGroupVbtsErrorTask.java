/*
 * Runs on the UI thread when the group creation request returns an error code. It dismisses the
 * progress dialog, shows a short toast with the error text after a line break, and finishes the
 * activity.
 */
package com.bellenix.app.activity;

import android.widget.Toast;

class CreateGroupVbtsErrorTask implements Runnable
{
    final CreateGroupHandler handler;
    final String errorMessage;

    CreateGroupVbtsErrorTask(CreateGroupHandler creategrouphandler, String s)
    {
        handler = creategrouphandler;
        errorMessage = s;
    }

    public void run()
    {
        handler.activity.progressDialog.dismiss();
        Toast.makeText(handler.activity.getApplicationContext(), (new StringBuilder("VBTS\u521b\u5efa\u7fa4\u7ec4\u5931\u8d25\r\n")).append(errorMessage).toString(), 0).show();
        handler.activity.finish();
    }
}
