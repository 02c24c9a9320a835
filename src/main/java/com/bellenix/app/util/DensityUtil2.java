package com.bellenix.app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;

import com.bellenix.app.noneui.MyApplication;

import java.io.File;
import java.util.List;

/**
 * Pixel sizes, files in the app's external storage, and whether the app is in the background.
 */
public class DensityUtil2 {

	public static int dipToPx(float dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5F);
	}

	/**
	 * The file name in the given folder of the app's external storage, the folder made if needed;
	 * null when that storage is not available.
	 */
	public static File getStorageFile(String dir, String name) {
		File folder = MyApplication.getInstance().getExternalFilesDir(dir);
		if (folder == null || (!folder.isDirectory() && !folder.mkdirs())) {
			return null;
		}
		return new File(folder, name);
	}

	/**
	 * True when no process of this app runs in the foreground.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.processName.equals(context.getPackageName())) {
					return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
