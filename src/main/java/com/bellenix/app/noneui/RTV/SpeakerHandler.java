/*
 * Plays mono 16-bit PCM at Config.sampleRate through a streaming AudioTrack, driven by messages
 * handled on the thread whose looper this handler is bound to. A start message calls play() and
 * sets started. Audio-data messages write their byte array into the track only while started, and
 * a stop message reverses the start. The fatal-error message stops and releases the track and
 * quits the looper, which ends that thread's loop. Status text goes back to the reply handler, and
 * timing and latency traces are logged only when the Config debug flags are set.
 */
package com.bellenix.app.noneui.RTV;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bellenix.app.util.Logger;

import java.util.Locale;

class SpeakerHandler extends Handler {

    protected int minBufferSize;
    protected AudioTrack audioTrack;
    Handler replyHandler ;
    Looper looper = null;

    boolean started = false;
    boolean stopped = false;

    long playedMs = 0;
    long playStartTime = 0;
    int writeCount = 0;
    int delayMs = 0;

    long lastWriteTime;
    long lastPlayTime;
    long writeStartTime;
    long writeEndTime;
    long nowTime;
    long lastLogTime;

    //UDP_Speaker need the Reference of parent Handler to hold the Reference of Logger
    SpeakerHandler(Handler replyHandler) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so this object
        // must be built on a thread that has prepared one; getLooper() then returns that same
        // looper, which is quit on a fatal error.
        super();
        this.replyHandler = replyHandler;
        looper = getLooper();

        // The smallest buffer the platform accepts for this format is also used as the track's
        // whole buffer size.
        minBufferSize = AudioTrack.getMinBufferSize(Config.sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, Config.sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize, AudioTrack.MODE_STREAM);

        lastWriteTime = 0;
        lastPlayTime = 0;
        writeStartTime = 0;
        writeEndTime = 0;
        nowTime = 0;
        lastLogTime = 0;
    }

    protected void sendLog(String msg) {
        // Status text is posted to the reply handler under code 131079 instead of being logged
        // here.
        Message.obtain(replyHandler, 131079, msg).sendToTarget();
    }

    IntervalTimer speakerLog = new IntervalTimer("speaker");

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case -128: // audio data
                if( Config.debugTiming ) {
                    speakerLog.tick();
                }

                // Audio that arrives before a start message is dropped with a warning, not queued.
                if (!started) {
                    Logger.log(Logger.levelWarn,"speaker","error: start speaker firstly !");
                    break;
                }

                if ( Config.debugLatency ) {
                    nowTime = SystemClock.elapsedRealtime();
                    // Estimated backlog is the audio written so far minus the time since play()
                    // began; e.g. after 10 writes (200 ms) with 150 ms elapsed, the delay is 50
                    // ms. The spk figure is the duration of the previous write, because the
                    // current one has not run yet.
                    delayMs = (int) ( playedMs - (nowTime- playStartTime ));
                    String  logText="";

                    logText = String.format(Locale.getDefault(),"[%d], after %d , spk %d, delay %d.",
                            writeCount++, (nowTime-lastLogTime), (writeEndTime-writeStartTime), delayMs );
                    lastLogTime = nowTime;

                    Logger.log(Logger.levelWarn,"speaker",logText );
                }

                if ( Config.debugLatency ) {
                    writeStartTime=SystemClock.elapsedRealtime();
                }

                // In streaming mode this write can block until the track has room, which paces how
                // fast queued audio messages are handled.
                audioTrack.write( (byte[]) msg.obj, 0, ((byte[]) msg.obj).length );

                if ( Config.debugLatency ) {
                    writeEndTime = SystemClock.elapsedRealtime();
                    // Each buffer is counted as 20 ms of audio, whatever its actual byte length.
                    playedMs+=20 ;
                }
                break;
            case 131073: // fatal error
                if( Config.debugTiming ) {
                    speakerLog.report();
                }
                sendLog("Speaker: fatal ERROR, quit Looper");
                // After release the track field is null and the looper is quit, so this handler
                // processes no further messages.
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;

                looper.quit();
                looper = null;

                break;
            case 131080: // start playback
                if ( !started ) {
                    try {
                        // play() throws IllegalStateException if the track failed to initialize;
                        // started then stays false, so later audio keeps being dropped.
                        audioTrack.play();
                    } catch ( IllegalStateException e ) {
                        Logger.log(Logger.levelWarn,"speaker","m_track play error");
                        break;
                    }
                    started = true;

                    sendLog("Speaker: m_track started!");

                    if( Config.debugLatency ) {
                        // Reference point for the delay estimate made on each audio message.
                        playStartTime = SystemClock.elapsedRealtime();
                    }
                }
                break;
            case 131081: // stop playback
                if ( started ) {
                    // stop() is only called while started, so a repeated stop message has no
                    // effect.
                    audioTrack.stop();
                    sendLog("Speaker: m_track stopped!");
                    started = false;
                }
                break;
        }
    }

}
