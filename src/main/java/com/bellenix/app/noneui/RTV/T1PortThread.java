/*
 * Hosts the T1 message loop: run prepares a looper on this thread, builds the T1MsgHandler on it
 * and loops until that handler quits it.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Looper;

import com.bellenix.app.util.Logger;

public class T1PortThread extends Thread {
    public T1MsgHandler msgHandler;
    protected Handler parentHandler;

    T1PortThread(Handler handler) {
        if( Config.debugRealign ) {
            Logger.log(Logger.levelWarn, "T1Port", "thread init.");
        }
        parentHandler = handler;
    }

    @Override
    public void run() {
        if( Config.debugRealign ) {
            Logger.log(Logger.levelWarn, "T1Port", "thread run.");
        }
        Looper.prepare();
        // msgHandler stays null until run reaches this point, so callers must wait before posting
        // to it.
        msgHandler = new T1MsgHandler(parentHandler);
        Looper.loop();

        if( Config.debugRealign ) {
            Logger.log(Logger.levelWarn, "T1Port", "thread end.");
        }
    }
}
