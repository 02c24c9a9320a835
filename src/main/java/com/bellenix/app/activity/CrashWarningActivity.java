/*
 * Shows a crash warning as a full-screen system overlay, falling back to the activity's own
 * content when the overlay cannot be added. cancel only dismisses it, while ok also relaunches the
 * app's launcher activity with FLAG_ACTIVITY_CLEAR_TOP. Both remove the overlay through the
 * windowManager field, which is null when the fallback was used, then finish.
 */
package com.bellenix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bellenix.app.R;
import com.bellenix.app.util.Logger;

public class CrashWarningActivity extends BaseActivity {
	private WindowManager windowManager;
	private View warningView;

	public void cancel(View v) {
		// The overlay belongs to the window manager, not the activity, so it must be removed
		// explicitly before finishing; without the overlay the view is the activity's own.
		if (windowManager != null)
			windowManager.removeViewImmediate(warningView);
		finish();
	}

	public void ok(View v) {
		// 找到launcherIntent，添加FLAG_ACTIVITY_CLEAR_TOP后重新启动
		if (windowManager != null)
			windowManager.removeViewImmediate(warningView);
		// The launcher intent comes from the package manager, so this relaunches whatever activity
		// the app declares as its entry point.
		Intent launcherIntent = getPackageManager()
				.getLaunchIntentForPackage(getPackageName());
		launcherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(launcherIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature((long) Window.FEATURE_NO_TITLE);
		warningView = View.inflate(this, R.layout.crash_warner, null);
		// Same overlay settings as the alarm screen: full screen, centred, not focusable, above
		// other apps.
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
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
			windowManager = (WindowManager) getApplication().getSystemService(
					Context.WINDOW_SERVICE);
			windowManager.addView(warningView, wl);
		} catch (Exception e) {
			e.printStackTrace();
			windowManager = null;
			setContentView(warningView);
		}
		Logger.log(Logger.levelDebug, "Crash Exception",
				"CrashWarningActivity is created!");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel(null);
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			cancel(null);
		}
		return true;
	}

}
