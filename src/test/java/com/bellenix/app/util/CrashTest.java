/*
 * Robolectric test that an exception thrown on a worker thread makes the app exit with status 0,
 * writes exactly one crash log holding the stack trace and the signed-in user's phone and name,
 * and uploads that log's name and text to the fake backend. A second start must then show exactly
 * one CrashWarningActivity, and its restart button must lead to MainActivity.
 */
package com.bellenix.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import com.bellenix.app.AppHost;
import com.bellenix.app.activity.CrashWarningActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	/** The view under root that shows the text. */
	private static View find(View root, String text) {
		// Depth-first search that checks a view before its children and returns the first TextView
		// whose text equals the string exactly, or null if there is none.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = find(((android.view.ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	@Test
	public void aCrashIsLoggedAndUploadedAndTheNextStartWarnsOfIt() throws Exception {
		// Marks external storage as mounted so that getExternalFilesDir gives the crash log a
		// folder.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		host.signIn("13800000081", "pw81", "Oz");
		// The exception is thrown on its own thread, away from the test, so only the app's crash
		// handling can set the status checked here.
		assertEquals(0, host.exitOf(() -> new Thread(() -> {
			throw new IllegalStateException("boom in a worker");
		}).start()));

		File[] logs = MyApplication.getInstance().getExternalFilesDir("crashLog").listFiles();
		// Exactly one file, so a crash written twice fails here.
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(log.contains("java.lang.IllegalStateException: boom in a worker"));
		assertTrue(log.contains("U_PHONE=13800000081"));
		assertTrue(log.contains("U_NAME=Oz"));
		// The upload arrives later than the log file, so the test polls for it for up to 5000 ms.
		host.waitUntil(() -> host.backend.uploads().size() == 1, 5000);
		JSONObject upload = host.backend.uploads().get(0);
		assertEquals(logs[0].getName(), upload.getString("file_name"));
		assertEquals(log, upload.getString("content"));

		// the process starts again (its service is sticky): the warning shows over the screen, and
		// its restart button opens the app
		MyApplication.getInstance().onCreate();
		CrashWarningActivity warning = host.waitFor(CrashWarningActivity.class);
		// Lets 300 ms run so that a second warning would have time to open above the first.
		host.run(300);
		assertSame(warning, host.top()); // one warning
		WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		// The restart button is searched for in every view the window manager holds, not only in
		// the activity's layout.
		java.util.List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
		View restart = null;
		for (View window : windows)
			if (restart == null)
				restart = find(window, "重新启动");
		// If no window holds the label, restart is still null and the click fails the test.
		restart.performClick();
		host.waitFor(MainActivity.class);
	}
}
