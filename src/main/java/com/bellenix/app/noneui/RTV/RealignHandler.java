/*
 * Paces decoded frames out to a worker thread at one per 20 ms after first collecting them in an
 * AudioJitterBuffer. Start (131080) begins buffering and schedules a check (131091) after
 * bufferMillis. That check repeats every bufferMillis/2 until at least 30 frames are buffered or
 * the state changes, then stops buffering and starts the output tick (131090). Each tick sleeps
 * until nextOutputTime, sends one frame, advances that time by 20 ms and reschedules itself. The
 * buffer's state string (blank, buffering, working) chooses every branch, and all of it runs on
 * the realign thread's looper.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.Locale;

import com.bellenix.app.util.Logger;

class RealignHandler extends Handler {
    private AudioJitterBuffer audioBuffer;
    private Handler outputHandler;
    private PriorityHandlerThread worker;
    private int stopBufferCount;
    private int restartCount;
    private int index;
    private int inCount;
    private int outCount;
    private long nextOutputTime;
    private long lastReportTime;

    RealignHandler(Handler handler) {
        this.outputHandler = handler;
        // With the defaults this is 500 / 20 = 25 frames.
        this.audioBuffer = new AudioJitterBuffer(Config.bufferMillis / Config.frameMillis);
        this.audioBuffer.setHandler(this.outputHandler);
        // The worker sets workerHandler from its own thread, so the constructor spins until it is
        // non-null before any send can use it.
        this.worker = new PriorityHandlerThread(this.outputHandler);
        this.worker.start();
        // The worker's handler exists once its looper is prepared; the sends below need it.
        while (this.worker.workerHandler == null)
            Thread.yield();
        this.index = 0;
    }

    private void sendStart() {
        this.worker.workerHandler.sendEmptyMessage(131080);
    }

    private void sendOutput(AudioData data) {
        this.worker.workerHandler.obtainMessage(-128, data.getData()).sendToTarget();
    }

    private void sendStop() {
        this.worker.workerHandler.sendEmptyMessage(131081);
    }

    protected void log(String str) {
        Message.obtain(this.outputHandler, 131079, str).sendToTarget();
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 131073:
                // Quitting this looper lets AudioRealignThread.run return from Looper.loop().
                Looper.myLooper().quit();
                log("AudioRealign: exiting msgHandler!");
                return;
            case 131089:
                // Frames that arrive while the buffer is blank are dropped and the input count is
                // reset.
                if (this.audioBuffer.getState().equals("blank")) {
                    log("AudioRealign: inQAudio in blank state");
                    this.inCount = 0;
                    return;
                }
                this.inCount++;
                AudioData data = (AudioData) message.obj;
                String msg = "";
                if (this.inCount % 30 == 1) {
                    msg = new StringBuilder(String.valueOf(msg)).append("Realign: inCount:").append(Integer.toString(this.inCount)).append(",seq:").append(Integer.toString(data.getSeq())).toString();
                    log(msg);
                }
                this.audioBuffer.enqueue(data);
                return;
            case 131090:
                if (this.audioBuffer.getState().equals("blank")) {
                    this.outCount = 0;
                    log("AudioRealign: err, outQAudio in blank state");
                } else if (this.audioBuffer.getState().equals("buffering")) {
                    log("AudioRealign: err, outQAudio in buffering state");
                } else {
                    // A restart is only allowed while working and underrun, at most three times
                    // between a start and a stop. A tick that finds the buffering state only logs
                    // and does not reschedule, so the 131091 check posted here restarts output.
                    if (this.audioBuffer.getState().equals("working") && this.audioBuffer.isUnderrun() && this.restartCount < 3) {
                        this.restartCount++;
                        this.audioBuffer.dumpStats("audioRealign: restart buffering because audio exhausted ");
                        this.audioBuffer.startBuffering();
                        sendEmptyMessageDelayed(131091, (long) (Config.bufferMillis / 2));
                    }
                    // wait until the scheduled output time of the next 20 ms frame
                    long now = SystemClock.elapsedRealtime();
                    // tw is the time left until the scheduled output. A late tick (tw <= 0) sends
                    // at once so the schedule catches up. For example, with the next output due at
                    // 1000 ms and now at 994 ms, it sleeps 6 ms.
                    int tw = (int) (this.nextOutputTime - now);
                    if (tw > 0) {
                        try {
                            Thread.sleep((long) tw);
                        } catch (InterruptedException e) {
                            log("AudioRealign: sleep exception caught, tw:" + Integer.toString(tw));
                        }
                    }
                    sendOutput(this.audioBuffer.dequeue());
                    // Advancing from the schedule, not from now, keeps the average at 20 ms per
                    // frame even though ticks are posted 19 ms apart and sleep off the rest.
                    this.nextOutputTime += 20L;
                    sendEmptyMessageDelayed(131090, 19L);
                    this.outCount++;
                    // The first frame logs and records the report time. After that every 400th
                    // frame (401, 801 and so on), about 8 s of audio, logs a report.
                    if (this.outCount == 1) {
                        log("Realign: first outQAudio!! in state:" + this.audioBuffer.getState());
                        this.lastReportTime = SystemClock.elapsedRealtime();
                        this.audioBuffer.dumpStats("outQ summary");
                    } else if (this.outCount % 400 == 1) {
                        log(String.format(Locale.getDefault(), "Realign, inCount:%d, outCount:%d, elapsed time since last:%d", new Object[]{Integer.valueOf(this.inCount), Integer.valueOf(this.outCount), Long.valueOf(SystemClock.elapsedRealtime() - this.lastReportTime)}));
                        this.lastReportTime = SystemClock.elapsedRealtime();
                        this.audioBuffer.dumpStats("INT_OUTPUT_AUDIO");
                    }
                }
                return;
            case 131081:
                log("Realign msgHdr: INT_STOP");
                this.audioBuffer.dumpStats("audio stopped");
                this.restartCount = 0;
                // The worker is stopped before the buffer leaves the working state. Ticks still
                // pending then find it blank, log, and do not reschedule.
                sendStop();
                this.audioBuffer.stopWorking();
                return;
            case 131091:
                // keep buffering until enough frames are queued, then start the output clock
                if (this.audioBuffer.getState().equals("buffering") && this.audioBuffer.bufferedCount() < 30) {
                    if (this.audioBuffer.bufferedCount() == 0) {
                        this.outputHandler.obtainMessage(131084, 0, 0).sendToTarget();
                    }
                    this.stopBufferCount++;
                    log("AudioRealign: numInBuf=" + Integer.toString(this.audioBuffer.bufferedCount()) + "stop_buffing count:" + Integer.toString(this.stopBufferCount));
                    sendEmptyMessageDelayed(131091, (long) (Config.bufferMillis / 2));
                } else if (this.audioBuffer.getState().equals("blank")) {
                    log("AudioRealign: stop buffering when state is blank: possibly due to INT_STOP");
                } else {
                    log(String.format(Locale.getDefault(), "AudioRealign: stop buffering in curr state:%s, audio num:%d", new Object[]{this.audioBuffer.getState(), Integer.valueOf(this.audioBuffer.bufferedCount())}));
                    this.audioBuffer.stopBuffering();
                    // The first tick is posted after 18 ms and then sleeps the rest, so the first
                    // frame leaves about 20 ms after buffering stops.
                    this.nextOutputTime = SystemClock.elapsedRealtime() + 20L;
                    sendEmptyMessageDelayed(131090, 18L);
                }
                return;
            case 131080:
                this.inCount = 0;
                this.outCount = 0;
                this.stopBufferCount = 0;
                this.restartCount = 0;
                log("Realign msgHdr: INT_START");
                this.audioBuffer.startBuffering();
                this.audioBuffer.dumpStats("start buffering...");
                // The first fill check comes a full bufferMillis after start; later rechecks use
                // half of it.
                sendEmptyMessageDelayed(131091, (long) Config.bufferMillis);
                sendStart();
                return;
            default:
                // Unknown codes are only logged, both to outputHandler and to Logger.
                String text = String.format(Locale.getDefault(), "AuidoRealign: unknown INT OPERATION [0x%x] ", new Object[]{Integer.valueOf(message.what)});
                log(text);
                Logger.log(Logger.levelWarn, "U1UPort", text);
                return;
        }
    }
}
