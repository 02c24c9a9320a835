/*
 * Captures mono 16-bit microphone audio in frames of Config.frameSamples samples and encodes them
 * with a MediaCodec encoder. It sends the result over UDP as packets, each holding an RtpHeader
 * followed by Config.frameCount coded frames. configure must run before start: it builds the
 * recorder, socket and codec, and sets running only on success. run starts the recorder and codec,
 * then loops, paced by throttle to one pass per frameIntervalMs. Each pass reads a frame and, once
 * enough frames are queued, feeds one frame to the encoder, drains at most one output and tries to
 * send. requestStop ends the loop, after which run releases everything and signals the listener;
 * status text goes to callback as message 131079.
 */
package com.bellenix.app.noneui.RTV;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.bellenix.app.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Locale;

public class AudioSendThread extends Thread {
	protected DatagramSocket socket;
	protected InetAddress remoteAddress;
	protected int remotePort;
	protected Handler callback;
	protected AudioRecord recorder;
	protected int bitrate;
	/**
	 * Written by requestStop from another thread and read by the run loop, so it is volatile; the
	 * loop only sees the change at its next check.
	 */
	protected volatile boolean running;
	protected int minBufferSize;
	protected MediaCodec codec;
	private Handler listener = null;

	protected boolean started = false;
	protected int pendingCount = 0;

	protected short[] pcmFrame;
	int sentCount = 0;
	int dropCount = 0;

	int sleepMs = 0;

	/**
	 * nextTickTime is the scheduled start of the next pass and advances by frameIntervalMs on
	 * every pass, whether the read succeeded or not.
	 */
	long txCurrent = 0, nextTickTime = 0, frameIntervalMs = 20;

	// for timing
	IntervalTimer sender = new IntervalTimer("sender");

	LinkedList<short[]> pcmQueue = new LinkedList<short[]>();
	/**
	 * After the first full batch this is the same list object as pcmQueue, so frames taken from it
	 * leave pcmQueue too.
	 */
	LinkedList<short[]> pcmBatch = new LinkedList<short[]>();

	AudioSendThread(Handler hdl) {
		callback = hdl;
	}

	/**
	 * Returns 0 on success or -1 when the socket cannot be created; in that case the recorder is
	 * released and running stays false, so run skips its loop. An IOException from creating the
	 * encoder is rethrown unchecked through sneakyThrow.
	 */
	public int configure(InetAddress addr, int port, int bitrate) {
		remoteAddress = addr;
		remotePort = port;
		this.bitrate = bitrate;

		minBufferSize = AudioRecord.getMinBufferSize(Config.sampleRate,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		postLog("AudioRecord: min_mic_buf:" + Integer.toString(minBufferSize));

		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				Config.sampleRate,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

		try {
			socket = new DatagramSocket();
		} catch (Exception e) {
			Logger.log(Logger.logTag, "SendAudioAMR", "Create Socket error");
			postLog("SendAudioAMR: init socket failed");
			recorder.release();
			recorder = null;
			running = false;
			return -1;
		}

		MediaFormat format = MediaFormat.createAudioFormat(Config.mimeType,
				Config.sampleRate, 1);

		format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

		// Two bytes per 16-bit sample, so 160 samples per frame would allow 320 bytes of input per
		// buffer.
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, Config.frameSamples
				* 2);

		try {
			codec = MediaCodec.createEncoderByType(Config.mimeType);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		bufferInfo = new MediaCodec.BufferInfo();

		// Set last, so running is true only when the recorder, socket and codec all exist.
		running = true;

		if (Config.debugRealign)
			Logger.log(Logger.logTag, "Send Audio", "thread init.");

		return 0;
	}

	/**
	 * Sleeps until nextTickTime. If that time has already passed, sleepMs is zero or negative and
	 * the pass starts at once, so a late loop catches up. For example, nextTickTime 1000 and now
	 * 985 gives a 15 ms sleep; an interrupt just ends the sleep early.
	 */
	void throttle() {
		txCurrent = SystemClock.elapsedRealtime();

		sleepMs = (int) (nextTickTime - txCurrent);
		if (sleepMs > 0) {
			try {
				sleep(sleepMs);
			} catch (InterruptedException e) {

			}
		}

	}

	public void setListener(Handler parameter) {
		listener = parameter;
	}

	protected void postLog(String str) {
		Message log = Message.obtain(callback,
				131079,
				str);
		log.sendToTarget();
	}

	/**
	 * Only clears the flag; the recorder, codec and socket are released by run after its loop
	 * exits.
	 */
	public void requestStop() {
		running = false;
	}

	public void stopSending() {
		requestStop();
	}

	ByteBuffer inputBuffer;
	ByteBuffer outputBuffer;

	ByteBuffer[] inputBuffers;
	ByteBuffer[] outputBuffers;

	int inputIndex;
	int outputIndex;

	byte[] inputBytes;
	byte[] codedChunk = null;

	int readCount;
	MediaCodec.BufferInfo bufferInfo;
	LinkedList<byte[]> codedQueue = new LinkedList<byte[]>();

	DatagramPacket packet;
	RtpHeader header = new RtpHeader();

	boolean paused = false;
	int spareCount = 0;
	int debugCount = 0;

	long tStartA = 0, tStartB = 0, tStartC = 0, tStartD = 0, tMicStart = 0,
			tMicEnd = 0, tCodecIn = 0, tCodecOut = 0, tPreSend = 0,
			tPostSend = 0;

	void queueInput() {

		// The timeout is in microseconds. If no input buffer is free, nothing is removed from the
		// batch and the frame waits for a later pass.
		inputIndex = codec.dequeueInputBuffer(50);
		if (inputIndex >= 0) {

			inputBuffer = inputBuffers[inputIndex];
			inputBuffer.clear();

			// Takes the oldest queued frame; since pcmBatch aliases pcmQueue, the queue shrinks by
			// one here.
			pcmFrame = pcmBatch.removeFirst();

			inputBytes = new byte[Config.frameSamples * 2];

			// For example, sample 0x1234 becomes bytes 0x34 then 0x12, and a negative sample keeps
			// its two's-complement bytes because of the masks.
			for (int k = 0; k < Config.frameSamples; k++) {
				// little-endian: low byte first
				inputBytes[2 * k] = (byte) ((pcmFrame[k]) & 0xFF);
				inputBytes[2 * k + 1] = (byte) (((pcmFrame[k]) >> 8) & 0xFF);
			}

			if (inputBytes.length > inputBuffer.limit()) {
				String log = String.format(Locale.getDefault(),
						"coder err: inputBytes (%d) > limit() (%d)",
						inputBytes.length, inputBuffer.limit());
				Logger.log(Logger.logTag, "SendAudioAMR", log);
				postLog(log);
			}

			inputBuffer.put(inputBytes);

			// Presentation time and flags are both 0, and only the bytes just written are marked
			// valid.
			codec.queueInputBuffer(inputIndex, 0, inputBytes.length, 0, 0);
		}
	}

	void drainOutput() {
		// Waits up to 5 ms for encoded output and handles at most one output buffer per call, so
		// coded frames arrive at most one per pass.
		outputIndex = codec.dequeueOutputBuffer(bufferInfo, 5000);

		if (outputIndex >= 0) {
			outputBuffer = outputBuffers[outputIndex];

			// Reading starts at position 0 of the buffer and copies exactly bufferInfo.size bytes
			// into a fresh array that is kept in the queue.
			outputBuffer.rewind();

			codedChunk = new byte[bufferInfo.size];
			outputBuffer.get(codedChunk, 0, bufferInfo.size);

			// queue the coded frame
			codedQueue.add(codedChunk);

			// release the output buffer
			codec.releaseOutputBuffer(outputIndex, false);
		} else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			// Output indices now refer to the new buffer array, so it must be fetched again before
			// the next dequeue.
			outputBuffers = codec.getOutputBuffers();
			Logger.log(Logger.logTag, "SendAudioAMR", "coder INFO_OUTPUT_BUFFERS_CHANGED");
			postLog("coder: INFO_OUTPUT_BUFFERS_CHANGED");
		} else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			// Subsequent data will conform to new format.
			postLog("coder: INFO_OUTPUT_FORMAT_CHANGE");
			Logger.log(Logger.logTag, "SendAudioAMR", "coder INFO_OUTPUT_FORMAT_CHANGED");
		}
	}

	@SuppressLint("DefaultLocale")
	void sendPacket() {

		if (Config.connected)
			tPreSend = SystemClock.elapsedRealtime();

		// Nothing is sent until at least frameCount coded frames are queued, and each packet then
		// consumes exactly frameCount of them from the front. For example, frameCount 2 with
		// chunks of 32 and 30 bytes gives a packet of headerSize + 62 bytes.
		if (codedQueue.size() >= Config.frameCount) {

			if (Config.connected)
				tPreSend = SystemClock.elapsedRealtime();

			try {

				int totalSize = 0;
				for (int i = 0; i < Config.frameCount; i++) {
					totalSize += codedQueue.get(i).length;
				}

				byte[] outputBytes = new byte[RtpHeader.headerSize + totalSize];

				// add header to the packet
				header.writeHeader(outputBytes);

				int copyPos = RtpHeader.headerSize;

				// get a coded frame
				for (int i = 0; i < Config.frameCount; i++) {
					byte[] chunk = codedQueue.removeFirst();
					if (chunk != null) {
						System.arraycopy(chunk, 0, outputBytes, copyPos,
								chunk.length);
						copyPos += chunk.length;
					} else {
						postLog("err: get null audio from coded_audio_list");
						Logger.log(Logger.logTag,
								"SendAudioAMR",
								"get a null from  coded_audio_list");
					}

				}

				packet = new DatagramPacket(outputBytes, outputBytes.length,
						remoteAddress, remotePort);

				// A missing socket stops the send loop instead of throwing, and the frames already
				// removed above are dropped.
				if (socket == null) {
					postLog("SendAudioAMR: sendSocket is null");
					running = false;
					return;
				}

				socket.send(packet);
				if (Config.debugTiming)
					sender.tick();

				if (Config.connected)
					tPostSend = SystemClock.elapsedRealtime();

				sentCount++;
			} catch (Exception e) {
				String str = String.format(Locale.getDefault(),
						"send error %s", e.getMessage());
				Logger.log(Logger.logTag, "SendAudioAMR", str);
				Message.obtain(callback, 1048595).sendToTarget();
				postLog("SendAudioAMR: sendOut Exception");
			}
		}

		if (Config.connected)
			tPostSend = SystemClock.elapsedRealtime();

	}

	int logCount = 0;

	@Override
	public void run() {
		try {
			// Start failures are logged and skip the loop.
			if (running) {
				recorder.startRecording();

				codec.start();
				// The buffer arrays are only valid after codec.start, and queueInput and
				// drainOutput index into them.
				inputBuffers = codec.getInputBuffers();
				outputBuffers = codec.getOutputBuffers();
			}
		} catch (IllegalStateException e) {
			Logger.log(Logger.logTag, "SendAudioAMR", "coder start error");
			running = false;
		}

		if (Config.debugRealign)
			Logger.log(Logger.logTag, "Send Audio", "thread run.");

		logCount = 0;

		// Starting the schedule at the current time means the first throttle does not sleep.
		nextTickTime = SystemClock.elapsedRealtime();
		txCurrent = nextTickTime;

		sentCount = 0;
		dropCount = 0;

		while (running) {

			throttle();

			if (Config.connected)
				tMicStart = SystemClock.elapsedRealtime();
			// A new array is needed on each pass because the previous frame object may still sit
			// in pcmQueue.
			pcmFrame = new short[Config.frameSamples];
			// read data
			readCount = recorder.read(pcmFrame, 0, pcmFrame.length);

			// check read result
			if (readCount < 0) {
				Logger.log(Logger.logTag, "SendAudioAMR",
						"failed to read from mic.");

				if (Config.connected) {
					String str = String.format(Locale.getDefault(),
							"[%d]-[%d] tx_pre %d tx_cur %d sleep %d",
							sentCount, logCount, nextTickTime,
							txCurrent, tMicStart - txCurrent);
					Logger.log(Logger.logTag, "SEND", str);
					logCount++;
				}

				postLog("Err: SendAudioAMR: tmp_cnt < 0");
				nextTickTime += frameIntervalMs;
			} else {
				pcmQueue.add(pcmFrame);
				if (Config.connected)
					tMicEnd = SystemClock.elapsedRealtime();

				// Until frameCount frames have built up, nothing reaches the encoder. After that
				// the queue sits at frameCount, one frame is removed per successful input, and it
				// refills by one on each read.
				if (pcmQueue.size() < Config.frameCount) {

					if (Config.connected) {
						String str = String.format(Locale.getDefault(),
								"[%d]-[%d] tx_pre %d tx_cur %d sleep %d mic %d total %d",
								sentCount, logCount, nextTickTime,
								txCurrent, tMicStart - txCurrent,
								tMicEnd - tMicStart, tMicEnd
										- txCurrent);
						Logger.log(Logger.logTag, "SEND", str);
						logCount++;
					}
					nextTickTime += frameIntervalMs;
					continue;
				}

				pcmBatch = pcmQueue;
				
				queueInput();
				if (Config.connected)
					tCodecIn = SystemClock.elapsedRealtime();
				drainOutput();
				if (Config.connected)
					tCodecOut = SystemClock.elapsedRealtime();
				sendPacket();
				if (Config.connected) {
					String str = String
							.format(Locale.getDefault(),
									"[%d]-[%d] tx_pre %d tx_cur %d sleep %d mic %d codecin %d codecout %d total %d",
									sentCount, logCount, nextTickTime,
									txCurrent,
									tMicStart - txCurrent, tMicEnd
											- tMicStart, tCodecIn
											- tMicEnd, tCodecOut
											- tCodecIn, tPostSend
											- txCurrent);
					Logger.log(Logger.logTag, "SEND", str);
					logCount++;
				}

				nextTickTime += frameIntervalMs;
			}

		}

		if (Config.debugTiming)
			sender.report();

		// stop is only called while recording; release runs either way and the field is cleared so
		// the object is not reused.
		if (recorder != null) {
			if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				recorder.stop();
			}
			recorder.release();
			recorder = null;
		}

		if (codec != null) {
			codec.stop();
			codec.release();
			codec = null;
		}

		if (socket != null) {
			socket.close();
			socket = null;
		}

		// The listener, if set by setListener, gets 131086 once the thread has released its
		// resources.
		if (listener != null)
			listener.sendEmptyMessage(131086);
		else
			postLog("SendAudioAMR: err: u1PortHdl is null");

		if (Config.debugRealign)
			Logger.log(Logger.logTag, "Send Audio", "thread end.");
		// Config.frameCount*20 is printed as the audio length per packet in milliseconds, taking
		// 20 ms per frame; for example, 3 frames shows 60 ms.
		postLog(String.format(Locale.getDefault(),
				"SendAudioAMR exit: send %d (%d ms), drop %d",
				sentCount, Config.frameCount*20, dropCount));
	}

	// rethrows a checked exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the checked exception leaves unchanged; the RuntimeException
		// return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
