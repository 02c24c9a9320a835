/*
 * Runs a looper thread for U1UHandler, created after Looper.prepare() so its messages run here;
 * u1Handler stays null until then, and run() returns once 131073 makes the handler quit the
 * looper.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Looper;

import com.bellenix.app.util.Logger;

public class U1UPortThread extends Thread {
    protected Handler handler;
    public U1UHandler u1Handler;

    U1UPortThread(Handler handler) {
        super();
        this.handler = handler;
        if (Config.debugRealign) {
            Logger.log(Logger.levelWarn, "U1UPort", "thread init.");
        }
    }

    @Override
    public void run() {
        if (Config.debugRealign) {
            Logger.log(Logger.levelWarn, "U1UPort", "thread run.");
        }
        Looper.prepare();
        u1Handler = new U1UHandler(handler);
        Looper.loop();
        if (Config.debugRealign) {
            Logger.log(Logger.levelWarn, "U1UPort", "thread end.");
        }
    }
}
