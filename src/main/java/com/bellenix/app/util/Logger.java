/*
 * Level-filtered logging to logcat that also reports serious entries as in-app feedback. log sends
 * feedback for levels above levelWarn, which means levelError and levelCritical, then picks the
 * logcat output from MyApplication's tokenRefreshing and debugLogging flags. sendFeedback puts the
 * device model, Android release and app version before the message and passes it to the API
 * manager's feedback call.
 */
package com.bellenix.app.util;

import android.os.Build;
import android.util.Log;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

import java.util.Locale;

/**
 * 日志记录
 * 
 */
public class Logger {
	/**
	 * 日志的级别
	 */
	public static int levelCritical = 100, levelError = 80, levelWarn = 60,
			levelInfo = 40, levelDebug = 10;
	public static int logTag = levelWarn, LEVEL_WARN = levelWarn, dbLogTag = levelDebug;

	/**
	 * 打印日志，如果超过警告级别，则发送反馈
	 * 
	 * @param level
	 *            该次报告的级别
	 * @param tag
	 *            该次报告的tag
	 * @param text
	 *            日志内容
	 */
	public static void log(int level, String tag, String text) {
		// The test is strictly greater, so a levelWarn entry is never sent as feedback.
		if (level > levelWarn) {
			sendFeedback(tag + " : " + text);
		}

		// While tokenRefreshing is set, every non-debug entry goes to Log.e with an "ERROR: " tag
		// prefix, regardless of debugLogging. Otherwise nothing is printed unless debugLogging is
		// on.
		if (MyApplication.tokenRefreshing) {
			if (level > levelDebug) {
				Log.e("ERROR: " + tag, text);
			} else {
				if (MyApplication.debugLogging) {
					Log.d(tag, text);
				}
			}
		} else {
			if (MyApplication.debugLogging) {
				if (level > levelDebug) {
					Log.e(tag, text);
				} else {
					if (MyApplication.debugLogging) {
						Log.d(tag, text);
					}
				}
			}
		}
	}

	/**
	 * 发送反馈
	 * 
	 * @param message
	 *            告警信息
	 */
	public static void sendFeedback(String message) {
		if (message != null) {
			String prefix = String.format(Locale.US,
					"model:%s; android_os: %s, app_ver: %s(%s). \r\n", Build.MODEL,
					Build.VERSION.RELEASE, MyApplication.getInstance()
						.getVersionName(false), String.valueOf(MyApplication
						.getInstance().getVersionCode()));

			MyApplication.getVbtsApiManager().feedback(null, 0,
					DataStore.getCurrentUser(), "报错", prefix + message);
		}
	}
}
