/*
 * Click handler for an upgrade dialog: starts UpgradeService with an app name of "bugle_" plus the
 * snapshot's name and with the snapshot's value as download URL. It then shows a short toast,
 * posts message 24701 and dismisses the dialog.
 */
package com.bellenix.app.noneui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.bellenix.app.noneui.cache.SettingsSnapshot;

class UpgradeDialogListener implements
        android.view.View.OnClickListener {

    final MyApplication app;
    final SettingsSnapshot info;
    final Handler handler;
    final AlertDialog dialog;

    UpgradeDialogListener(MyApplication application, SettingsSnapshot info, Handler handler, AlertDialog dialog) {
        super();
        this.app = application;
        this.info = info;
        this.handler = handler;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        Intent intent = new Intent(this.app.getApplicationContext(), com.bellenix.app.util.UpgradeService.class);
        intent.putExtra("app_name", (new StringBuilder("bugle_")).append(this.info.name).toString());
        intent.putExtra("download_url", this.info.value);
        app.startService(intent);
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.app.getApplicationContext(), "下载更新。。。", 0).show();
        // Same message code as DismissDialogListener, so the handler gets the same signal
        // whichever listener closes the dialog.
        this.handler.obtainMessage(24701).sendToTarget();
        this.dialog.dismiss();
    }
}
