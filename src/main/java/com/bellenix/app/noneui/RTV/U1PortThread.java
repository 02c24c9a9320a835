/*
 * Runs a looper thread that owns a U1PortHandler, so socket, keep-alive and decoder control run on
 * this thread's queue while the public methods, called from other threads, forward to that handler
 * or its decoder. u1Handler is null until run() has created it; stopAudio and startAudio check for
 * that, while sendAudio, isAudioStarted and release expect it to exist.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Looper;

import com.bellenix.app.util.Logger;

public class U1PortThread extends Thread {
    protected Handler handler;
    public U1PortHandler u1Handler;

    U1PortThread(Handler handler) {
        super();
        this.handler = handler;
        if (Config.debugRealign) {
            Logger.log(Logger.levelWarn, "U1Port", "thread init.");
        }
    }

    public void stopAudio() {
        if (u1Handler != null) {
            u1Handler.requestDisableSocket();
        }
    }

    /**
     * Posts the payload as obj and seq as arg1 with what -128 to the decoder's handler, but only
     * after startAudio has set audioStarted.
     */
    public void sendAudio(int seq, byte[] audioData) {
        if (u1Handler.audioStarted) {
            if (u1Handler != null && u1Handler.decoder != null) {
                u1Handler.decoder.decoder.obtainMessage(
                        -128, seq, 0,
                        audioData).sendToTarget();
            } else {
                u1Handler.sendError("err:  sendAudioToDecoder: msgHdr or decoder null");
            }
        } else {
            u1Handler.sendError("U1Port: U1 audio NOT started");
        }
    }

    public void startAudio() {
        if (u1Handler != null) {
            u1Handler.start();
        }
    }

    public boolean isAudioStarted() {
        return u1Handler.audioStarted;
    }

    public void release() {
        u1Handler.shutdown();
    }

    @Override
    public void run() {
        if (Config.debugRealign) {
            Logger.log(Logger.levelWarn, "U1Port", "thread run.");
        }
        Looper.prepare();
        u1Handler = new U1PortHandler(handler);
        u1Handler.setOwner(this);
        Looper.loop();
        if (Config.debugRealign) {
            Logger.log(Logger.levelWarn, "U1Port", "thread end.");
        }
    }
}
