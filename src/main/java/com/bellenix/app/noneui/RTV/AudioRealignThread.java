/*
 * Runs a looper thread that owns a RealignHandler and passes it start, stop and audio-frame
 * requests as messages. Log text goes to the outer handler with code 131079.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellenix.app.util.Logger;

public class AudioRealignThread extends Thread {
    private Handler handler;
    private RealignHandler realignHandler;

    AudioRealignThread(Handler handler) {
        this.handler = handler;
    }

    private void postLog(String str) {
        Message.obtain(handler, 131079, str).sendToTarget();
    }

    /**
     * Valid only after run() has created realignHandler. Until then the field is null, so start
     * the thread and let it reach Looper.loop first.
     */
    public boolean requestStart() {
        return realignHandler.sendEmptyMessage(131080);
    }

    public boolean submitAudio(AudioData data) {
        if (data == null) {
            postLog("AudioRealign: err, audio is null");
            return false;
        }

        if (data.getSeq() == -1) {
            postLog("AudioRealign: err, audio seq:-1");
            return false;
        }

        if (data.getData() == null) {
            postLog("AudioRealign: err, audio data is null");
            return false;
        }

        // A frame that passes all three checks is queued to the realign thread under code 131089,
        // and the frame object itself is passed.
        Message.obtain(realignHandler, 131089, 0, 0, data).sendToTarget();
        return true;
    }

    public boolean requestStop() {
        return realignHandler.sendEmptyMessage(131081);
    }

    @Override
    public void run() {
        Looper.prepare();

        realignHandler = new RealignHandler(handler);

        // loop() blocks until the looper quits, which RealignHandler does on code 131073. Only
        // after that does the end-of-thread log run.
        Looper.loop();

        if (Config.debugRealign) {
            Logger.log(Logger.levelWarn, "AudioRealign", "thread end.");
        }
    }
}
