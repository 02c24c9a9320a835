/*
 * Click handler that posts message 24701 to the given handler and then dismisses the given dialog.
 */
package com.bellenix.app.noneui;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

class DismissDialogListener implements
        android.view.View.OnClickListener {
    final MyApplication app;
    final Handler handler;
    final AlertDialog dialog;

    DismissDialogListener(MyApplication application, Handler handler, AlertDialog dialog) {
        super();
        this.app = application;
        this.handler = handler;
        this.dialog = dialog;
    }
    public void onClick(View view) {
        this.handler.obtainMessage(24701).sendToTarget();
        this.dialog.dismiss();
    }

}
