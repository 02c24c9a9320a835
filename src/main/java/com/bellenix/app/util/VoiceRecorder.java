package com.bellenix.app.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice message at a time into a file with the microphone (hold-to-talk in the chat).
 */
public class VoiceRecorder {
	private MediaRecorder recorder;
	private long startTime;
	private long stamp;
	private File file;

	/**
	 * Starts recording for the chat with chatId into dir (null: the app's "voice" folder) and
	 * returns the file's path.
	 */
	public String startRecording(String dir, String chatId, Context context) throws IOException {
		discardRecording();
		File folder = dir != null ? new File(dir) : new File(context.getFilesDir(), "voice");
		folder.mkdirs();
		stamp = System.currentTimeMillis();
		file = new File(folder, getVoiceFileName(chatId));
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getPath());
		recorder.prepare();
		recorder.start();
		startTime = SystemClock.elapsedRealtime();
		return file.getPath();
	}

	/**
	 * Ends the recording. Returns its length in whole seconds (0 when shorter than a second, and
	 * the file is dropped), or -1011 when nothing was written, as when the microphone is refused.
	 */
	public int stopRecoding() {
		if (recorder == null)
			return 0;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when no audio arrived; the empty file is judged below
		}
		recorder.release();
		recorder = null;
		if (file == null || !file.exists() || file.length() == 0) {
			if (file != null)
				file.delete();
			return -1011;
		}
		int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		if (seconds == 0)
			file.delete();
		return seconds;
	}

	/** Stops a running recording and deletes its file. */
	public void discardRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// nothing recorded yet
			}
			recorder.release();
			recorder = null;
			if (file != null)
				file.delete();
		}
	}

	public String getVoiceFilePath() {
		return file != null ? file.getPath() : null;
	}

	/** The file name of the current recording for the chat, e.g. "u42_1400000000000.amr". */
	public String getVoiceFileName(String chatId) {
		return chatId + "_" + stamp + ".amr";
	}
}
