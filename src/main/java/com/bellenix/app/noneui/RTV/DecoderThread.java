/*
 * Prepares a looper, builds the Decoder on this thread so its messages are handled here, then
 * loops. The decoder field stays null until run() has reached that point.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Looper;

class DecoderThread extends Thread {
    protected Decoder decoder;
    protected Handler handler;

    DecoderThread(Handler handler) {
        this.handler = handler;
    }

    public void run() {
        Looper.prepare();
        this.decoder = new Decoder(this.handler);
        Looper.loop();
    }
}
