/*
 * Runnable that shows a short toast with a fixed deletion-success text, using the engine's
 * application context.
 */
package com.bellenix.app.noneui.notice;

import android.widget.Toast;

class DeleteSuccessToast implements Runnable {
    final BMSShortDataEngine engine;

    DeleteSuccessToast(BMSShortDataEngine engine){
        super();
        this.engine=engine;
    }

    @Override
    public void run() {
        Toast.makeText(engine.getApplicationContext(), "删除活动成功:", Toast.LENGTH_SHORT).show();

    }
}
