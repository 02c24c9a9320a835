/*
 * Handler on the decoder thread. For each packet it splits the bytes into frames for AmrWbDecoder,
 * then drains the AudioData queue it shares with that decoder into an AudioRealignThread. Start
 * (131080) and stop (131081) messages reset or report the counters and are passed on to both the
 * decoder and the realign thread. All log text goes to outputHandler as code 131079. The
 * no-argument Handler constructor binds it to the constructing thread's looper, so it must be
 * built on a thread with a prepared looper, as DecoderThread does.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Locale;

import com.bellenix.app.noneui.RTV.codec.AmrWbDecoder;
import com.bellenix.app.util.Logger;

public class Decoder extends Handler {
    AudioRealignThread audioThread = null;
    int decodedCount = 0;
    protected AmrWbDecoder inputBuffer;
    /**
     * Raw list shared with AmrWbDecoder. drainQueue casts every entry to AudioData, so nothing
     * else may be put in it.
     */
    LinkedList queue = new LinkedList();
    int receivedCount = 0;
    long nextTime;
    long startTime;
    private Looper looper = null;
    protected Handler outputHandler;
    IntervalTimer timer = new IntervalTimer("decoder");

    Decoder(Handler handler) {
        this.outputHandler = handler;
        this.inputBuffer = new AmrWbDecoder(this.queue, this.outputHandler);
        // Each Decoder starts its own realign thread. That thread's handler is created later
        // inside its run(), not here.
        this.audioThread = new AudioRealignThread(this.outputHandler);
        this.audioThread.start();
        this.decodedCount = 0;
        this.receivedCount = 0;
        this.looper = getLooper();
        this.nextTime = 0;
        this.startTime = 0;
    }

    /**
     * Removes frames in FIFO order and hands each to the realign thread. It logs every 30th frame
     * (counts 1, 31, 61 and so on), and invalid frames are refused there with a log line.
     */
    private void drainQueue() {
        while (this.queue.size() > 0) {
            this.decodedCount++;
            AudioData data = (AudioData) this.queue.removeFirst();
            String msg = "";
            if (this.decodedCount % 30 == 1) {
                msg = new StringBuilder(String.valueOf(msg)).append("decoder: decodedCount:").append(Integer.toString(this.decodedCount)).append("curr seq:").append(Integer.toString(data.getSeq())).toString();
                log(msg);
            }
            this.audioThread.submitAudio(data);
        }
    }

    protected void log(String str) {
        Message.obtain(this.outputHandler, 131079, str).sendToTarget();
    }

    /**
     * Frame numbers are global. With frameCount 3, packet idx 5 yields frames 15, 16 and 17. Bytes
     * past frameCount * len are not used, e.g. a 100-byte packet gives three 33-byte frames and
     * its last byte is skipped.
     */
    void decodeFrames(byte[] data, int idx) {
        String cid;
        if (Config.debugTiming) {
            this.timer.tick();
        }
        if (Config.debugDecode) {
            // nextTime holds the previous packet's start, so the gap logged for the first packet
            // is measured from zero.
            this.startTime = SystemClock.elapsedRealtime();
            Logger.log(Logger.levelWarn, "Decoder", String.format(Locale.getDefault(), "do_decode RTP[%d]-begin after %d ms.\n", new Object[]{Integer.valueOf(idx), Long.valueOf(this.startTime - this.nextTime)}));
            this.nextTime = this.startTime;
        }
        // split the packet into frameCount equal frames and feed them one by one
        int len = data.length / Config.frameCount;
        for (int i = 0; i < Config.frameCount; i++) {
            long begin = SystemClock.elapsedRealtime();
            byte[] chunk = new byte[len];
            System.arraycopy(data, i * len, chunk, 0, len);
            this.inputBuffer.decode(chunk, (Config.frameCount * idx) + i);
            if (Config.debugDecode) {
                long end = SystemClock.elapsedRealtime();
                cid = "Decoder";
                Logger.log(Logger.levelWarn, cid, String.format(Locale.getDefault(), "RTP[%d].[%d] to decoder, len %d, cost %d\n", new Object[]{Integer.valueOf(idx), Integer.valueOf((Config.frameCount * idx) + i), Integer.valueOf(len), Long.valueOf(end - begin)}));
            }
        }
        if (Config.debugDecode) {
            cid = "Decoder";
            Logger.log(Logger.levelWarn, cid, String.format(Locale.getDefault(), "do_decode RTP[%d]-end cost %d ms.\n", new Object[]{Integer.valueOf(idx), Long.valueOf(SystemClock.elapsedRealtime() - this.startTime)}));
        }
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Stop order matters. The decoder is stopped and its output drained first, so the last
            // frames are queued to the realign thread ahead of its stop message.
            case 131081:
                this.inputBuffer.stop();
                drainQueue();
                log("decoder stopped, summary: udpNum=" + Integer.toString(this.receivedCount) + ",decoded num(20ms):" + Integer.toString(this.decodedCount));
                this.audioThread.requestStop();
                if (Config.debugTiming) {
                    this.timer.report();
                    return;
                }
                return;
            // Counters are reset before the realign thread is told to start buffering.
            case 131080:
                this.inputBuffer.start();
                this.decodedCount = 0;
                this.receivedCount = 0;
                this.audioThread.requestStart();
                return;
            case 131073:
                log("decoder, err: stop looper");
                return;
            case -128:
                // arg1 carries the packet index and obj must be the packet's byte[]. The received
                // count rises only after decoding.
                decodeFrames((byte[]) msg.obj, msg.arg1);
                this.receivedCount++;
                drainQueue();
                return;
            default:
                return;
        }
    }
}
