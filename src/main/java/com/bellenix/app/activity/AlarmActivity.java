/*
 * Shows a full-screen alarm prompt, drawn as a system overlay above other apps when that succeeds
 * and as the activity's own content otherwise. onCreate fills the title and message from the
 * launching extras, cancels the pending AlarmManager entry matching the given request code, and
 * starts looping vibration and the alarm ringtone according to the user session settings. The
 * windowManager and dialogView fields are shared with cancel, ok and onKeyDown, which stop
 * feedback, remove the overlay and finish. A single Timer runs AlarmTimerTask thirty seconds after
 * onCreate, and onDestroy cancels that timer and releases the player.
 */
package com.bellenix.app.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmActivity extends BaseActivity {
	Vibrator vibrator;
	/**
	 * Created with the instance, but only scheduled on the Timer built in onCreate; a TimerTask
	 * can be scheduled only once, hence the null checks around timer creation.
	 */
	private TimerTask timerTask = new AlarmTimerTask(this);
	MediaPlayer mediaPlayer;
	private Timer timer;
	private Bundle extras;
	private TextView messageView;
	private TextView alarmTitle;
	private WindowManager windowManager;
	private View dialogView;
	private TextView activityTitle;

	/**
	 * The vibrator guard mirrors the one that created it in onCreate; the player is stopped only
	 * while it plays, and the overlay removed only if it was added.
	 */
	public void cancel(View v) {
		if (MyApplication.getUserSession().isVibrateEnabled()) {
			vibrator.cancel();
		}
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		finish();
		if (windowManager != null)
			windowManager.removeViewImmediate(dialogView);
	}

	/**
	 * Removes the overlay before launching the stored target intent, so the overlay does not sit
	 * on top of the screen that opens.
	 */
	public void ok(View v) {
		if (MyApplication.getUserSession().isVibrateEnabled()) {
			vibrator.cancel();
		}
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (windowManager != null)
			windowManager.removeViewImmediate(dialogView);
		startActivity((Intent) extras.getParcelable("target_intent"));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance does not replay the alarm: it restarts the app and finishes
		// instead.
		if (savedInstanceState != null) {
			MyApplication.restartApp();
			finish();
		} else {
			extras = getIntent().getExtras();
			requestWindowFeature((long) Window.FEATURE_NO_TITLE);
			dialogView = View.inflate(this, R.layout.alarm_dailog, null);
			alarmTitle = (TextView) dialogView
					.findViewById(R.id.alarm_title);
			if (extras.getString("title") != null) {
				alarmTitle.setText(extras.getString("title"));
			} else {
				alarmTitle.setText("提醒");
			}
			activityTitle = (TextView) dialogView.findViewById(R.id.huodong_title);
			activityTitle.setText("云雀");
			// -1 marks an absent outing id; an unknown id leaves the default heading in place.
			if (extras.getInt("outting_id", -1) != -1) {
				Outting activity = (Outting) DataStore.activities.get(extras.getInt("outting_id"));
				if (activity != null)
					activityTitle.setText(activity.getTitle());
			}
			messageView = (TextView) dialogView
					.findViewById(R.id.alarm_message);
			if (extras.getString("msg") != null) {
				messageView.setText(extras.getString("msg"));
			}
			// Rebuilding a PendingIntent with the same request code and an AlarmActivity intent
			// lets AlarmManager.cancel match the registered alarm, since extras are ignored when
			// matching; for example request_code 7 cancels the alarm registered with code 7.
			int alerAlarmRequestCode = extras.getInt("request_code", -1);
			if (alerAlarmRequestCode != -1) {
				Intent i = new Intent(getApplicationContext(),
						AlarmActivity.class);
				PendingIntent pi = PendingIntent.getActivity(
						getApplicationContext(), alerAlarmRequestCode, i,
						PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager manager = (AlarmManager) getApplicationContext()
						.getSystemService(Context.ALARM_SERVICE);
				manager.cancel(pi);
			}
			WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
			// The overlay (TYPE_SYSTEM_ALERT, TYPE_APPLICATION_OVERLAY from API 26) draws above other apps;
			// MATCH_PARENT makes it cover the whole screen.
			wl.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			wl.format = PixelFormat.RGBA_8888;
			wl.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			wl.gravity = Gravity.CENTER;
			wl.x = 0;
			wl.y = 0;
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.MATCH_PARENT;
			try {
				windowManager = (WindowManager) getApplication()
						.getSystemService(Context.WINDOW_SERVICE);
				windowManager.addView(dialogView, wl);
			} catch (Exception e) {
				e.printStackTrace();
				windowManager = null;
				setContentView(dialogView);
			}
			if (MyApplication.getUserSession().isVibrateEnabled()) {
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// Pattern values alternate off and on: wait 200 ms, vibrate 400 ms, wait 200 ms,
				// vibrate 400 ms; repeat index 0 loops the whole pattern until cancel.
				vibrator.vibrate(new long[] { 200, 400, 200, 400 }, 0);

				if (timer == null) {
					timer = new Timer();
					timer.schedule(timerTask, 30 * 1000);
				}
			}
			if (MyApplication.getUserSession().isSoundEnabled()) {
				mediaPlayer = new MediaPlayer();
				try {
					Uri uri = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_ALARM);
					mediaPlayer.setDataSource(getApplicationContext(), uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				AudioManager audioManager = (AudioManager) getApplicationContext()
						.getSystemService(Service.AUDIO_SERVICE);
				// With the alarm stream muted the player is created but never prepared or started,
				// and no timer is scheduled on this path.
				if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					mediaPlayer.setLooping(true);
					try {
						mediaPlayer.prepare();
						mediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Vibration may already have created the timer; the check keeps one
					// thirty-second schedule when both are enabled.
					if (timer == null) {
						timer = new Timer();
						timer.schedule(timerTask, 30 * 1000);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer keeps the task from firing after the activity is gone; the player
		// is released even when it never started.
		if (timer != null) {
			timer.cancel();
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back repeats cancel's steps inline, Home delegates to cancel, and returning true
		// swallows every other key as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MyApplication.getUserSession().isVibrateEnabled()) { 
				vibrator.cancel();
			}
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			finish();
			if (windowManager != null)
				windowManager.removeViewImmediate(dialogView);
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			cancel(null);
		}
		return true;
	}

}
