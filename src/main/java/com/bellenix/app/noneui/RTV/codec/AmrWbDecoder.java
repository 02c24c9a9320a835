/*
 * Runs compressed audio frames through an Android MediaCodec decoder, with MIME type and sample
 * rate taken from Config, and appends decoded frames to a list the caller owns. start() must run
 * before decode(), since it creates the codec and its buffer arrays, and stop() flushes and
 * releases it. Each frame moves from inputQueue to pendingQueue, with its payload cleared while
 * the codec holds it, then to outputQueue, where the oldest pending frame takes the next decoded
 * buffer and so keeps its sequence number.
 */
package com.bellenix.app.noneui.RTV.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.bellenix.app.noneui.RTV.AudioData;
import com.bellenix.app.noneui.RTV.Config;
import com.bellenix.app.noneui.RTV.IntervalTimer;
import com.bellenix.app.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Locale;

// AMRWB decoder
public class AmrWbDecoder {
    public MediaCodec codec;
    protected int inputIndex, outputIndex;
    protected ByteBuffer[] inputBuffers, outputBuffers;
    protected ByteBuffer inputBuffer, outputBuffer;
    protected MediaCodec.BufferInfo bufferInfo;
    MediaFormat format;
    LinkedList inputQueue = new LinkedList();
    /**
     * Frames already submitted, in submission order, with payload set to null; drainOutput gives
     * each decoded buffer to the head of this list.
     */
    LinkedList pendingQueue = new LinkedList();
    /**
     * Caller-owned list for decoded frames; start() clears it, so it must not be null.
     */
    LinkedList outputQueue = null;
    protected boolean started = false;
    /**
     * Frames submitted but not yet returned; drainOutput only decrements it while above zero.
     */
    int ongoingFrames = 0;
    boolean running = true;
    long iterMark, iterStart;
    int callCount;
    IntervalTimer inputTimer = new IntervalTimer("AMR-input"), outputTimer = new IntervalTimer("AMR-Output");
    private Handler handler;

    public AmrWbDecoder(LinkedList ol, Handler h) {
        outputQueue = ol;
        handler = h;
    }

    private void postDebug(String s) {
        // 131079: debug info message
        Message m = Message.obtain(handler, 131079, s);
        m.sendToTarget();
    }

    /**
     * Submits at most one frame per call; dequeueInputBuffer(0) does not wait, so with no free
     * buffer the frame stays at the head of inputQueue for a later step.
     */
    private void feedInput() {
        if (inputQueue.size() == 0) return;
        if (Config.debugTiming) inputTimer.tick();
        inputIndex = codec.dequeueInputBuffer(0);
        if (inputIndex >= 0) {
            inputBuffer = inputBuffers[inputIndex];
            String s = null;
            if (Config.stopped)
                s = String.format(Locale.getDefault(),
                        "Decoder_AMRWB: input: index %d, cap %d, lt %d, pos %d, remain %d. ",
                        inputIndex, inputBuffer.capacity(), inputBuffer.limit(), inputBuffer.position(), inputBuffer.remaining());
            AudioData d = (AudioData) (inputQueue.removeFirst());
            byte[] tmpBytes = d.getData();
            inputBuffer.clear();
            // A frame larger than the buffer is discarded: the buffer is queued with size 0 to
            // hand its index back to the codec, and nothing joins pendingQueue.
            if (inputBuffer.remaining() >= tmpBytes.length) {
                inputBuffer.put(tmpBytes);
                codec.queueInputBuffer(inputIndex, 0, tmpBytes.length, 0, 0);
                // Only the sequence number is kept while the codec holds the bytes; drainOutput
                // fills in the decoded data later.
                d.setData(null);
                pendingQueue.add(d);
                ongoingFrames++;
                if (Config.stopped) s += String.format(Locale.getDefault(),
                        "ongoingFrames %d.", ongoingFrames);
            } else {
                if (Config.stopped) s += String.format(Locale.getDefault(),
                        "drop. tmpBytes len %d, inputbuf remain %d.", tmpBytes.length, inputBuffer.remaining());
                codec.queueInputBuffer(inputIndex, 0, 0, 0, 0);
            }
            if (Config.stopped) Logger.log(Logger.levelWarn, "Decoder_AMRWB", s);
            if (System.currentTimeMillis() % 5000 == 0) postDebug("Decoder_AMRWB:5s:" + s);
        } else {
            if (Config.stopped) Logger.log(Logger.levelWarn, "Decoder_AMRWB",
                    String.format(Locale.getDefault(), "dequeueInputBuffer return %d.", inputIndex));
        }
    }

    /**
     * Handles at most one codec event per call, waiting up to 5000 microseconds for it.
     */
    private void drainOutput() {
        String s = null;
        outputIndex = codec.dequeueOutputBuffer(bufferInfo, 5000);
        if (outputIndex >= 0) {
            if (Config.debugTiming) outputTimer.tick();
            outputBuffer = outputBuffers[outputIndex];
            if (Config.stopped) s = String.format(Locale.getDefault(),
                    "output: buf.offset %d, size %d, us %d, flag %d. ",
                    bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
            if (Config.stopped) s += String.format(Locale.getDefault(),
                    "index %d, pos %d, remain %d, ",
                    outputIndex, outputBuffer.position(), outputBuffer.remaining());
            // After the rewind, get copies bufferInfo.size bytes from the start of the buffer.
            outputBuffer.rewind();
            // Pairing relies on one decoded buffer per submitted frame in submission order; with
            // pendingQueue empty the output is dropped.
            if (pendingQueue.size() == 0) {
                Logger.log(Logger.levelWarn, "Decoder_AMRWB",
                        "error. the decoded frame has no seq number. dropped!");
            } else {
                AudioData audioData = (AudioData) pendingQueue.removeFirst();
                byte[] s2 = new byte[bufferInfo.size];
                outputBuffer.get(s2);
                audioData.setData(s2);
                outputQueue.add(audioData);
            }
            if (ongoingFrames > 0) ongoingFrames--;
            else if (Config.stopped) Logger.log(Logger.levelWarn, "Decoder_AMRWB",
                    "error. ongoingFrame is 0 when decoding.");
            // Must follow the copy, as the codec may reuse the buffer once released; false means
            // nothing is rendered to a surface.
            codec.releaseOutputBuffer(outputIndex, false);
            if (Config.stopped) Logger.log(Logger.levelWarn, "Decoder_AMRWB", s);
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // The cached array is stale after this event, so it is fetched again before any later
            // index is used.
            outputBuffers = codec.getOutputBuffers();
            Logger.log(Logger.levelWarn, "Decoder_AMRWB", "INFO_OUTPUT_BUFFERS_CHANGED.");
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            Logger.log(Logger.levelWarn, "Decoder_AMRWB", "INFO_OUTPUT_FORMAT_CHANGED");
        } else {  // MediaCodec.INFO_TRY_AGAIN_LATER
            Logger.log(Logger.levelWarn, "Decoder_AMRWB",
                    String.format(Locale.getDefault(), "dequeueOutputBuffer %d.", outputIndex));
        }
    }

    public void start() {
        inputQueue.clear();
        pendingQueue.clear();
        outputQueue.clear();
        // Channel count 1 makes the format mono.
        format = MediaFormat.createAudioFormat(Config.mimeType, Config.sampleRate, 1);
        try {
            codec = MediaCodec.createDecoderByType(Config.mimeType);
        } catch (IOException e) {
            // sneakyThrow passes the checked IOException on without a throws clause; the throw
            // keyword marks the path as ending here.
            throw sneakyThrow(e);
        }
        bufferInfo = new MediaCodec.BufferInfo();
        // An IllegalStateException from configure or start is only logged, and the buffer arrays
        // are still fetched below.
        try {
            codec.configure(format, null, null, 0);
            codec.start();
        } catch (IllegalStateException e) {
            Logger.log(Logger.levelWarn, "RecvAudioAMR", "decoder start error");
        }
        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();
    }

    /**
     * Runs one feed-and-drain step per frame queued at entry: two leftover frames plus the new one
     * give three steps, each submitting and draining at most one, so frames can stay queued. Null
     * data adds nothing, and with an empty queue nothing is drained.
     */
    public void decode(byte[] data, int no) {
        if (data != null) inputQueue.add(new AudioData(data, no));
        int inCount = inputQueue.size();
        for (int i = 0; i < inCount; i++) {
            String s;
            if (Config.stopped) {
                iterStart = SystemClock.elapsedRealtime();
                s = String.format(Locale.getDefault(),
                        "in--begin[%d]: after %d, ongoingFrames %d, ",
                        callCount, iterStart - iterMark, ongoingFrames);
                s += String.format(Locale.getDefault(), "input_data_list %d, output_data_list %d, ",
                        inputQueue.size(), outputQueue.size());
                Logger.log(Logger.levelWarn, "Decoder_AMRWB", s);
                iterMark = SystemClock.elapsedRealtime();
            }
            feedInput();
            drainOutput();
            if (Config.stopped) {
                s = String.format(Locale.getDefault(),
                        "in--end[%d]: cost %d",
                        callCount++, SystemClock.elapsedRealtime() - iterStart);
                Logger.log(Logger.levelWarn, "Decoder_AMRWB", s);
            }
        }
    }

    public void stop() {
        if (Config.debugTiming) {
            inputTimer.report();
            outputTimer.report();
        }
        if (Config.useMulticast) Logger.log(Logger.levelWarn, "AUDIO_CMD_DEBUG", "Decoder stop audio");
        // The null check makes a second stop() leave the codec alone; start() must run again
        // before decode().
        if (codec != null) {
            codec.flush();
            codec.stop();
            codec.release();
            codec = null;
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Erasure makes the cast unchecked, so the original exception is thrown as is; at the call
        // site T is inferred as RuntimeException.
        throw (T) t;
    }
}
