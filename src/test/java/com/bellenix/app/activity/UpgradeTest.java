/*
 * Tests of the version check at launch, against a test backend that advertises a newer version and
 * serves its download. When the last setLatestVersion argument is true, an optional offer dialog
 * appears; when it is false, UpgradeActivity blocks the start. The installer launch is caught in
 * host.outside, the intents the app sends out, and each test compares the downloaded file's bytes
 * with the bytes served.
 */
package com.bellenix.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import com.bellenix.app.AppHost;
import com.bellenix.app.R;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	private final AppHost host = new AppHost();
	/**
	 * 300 * 1024 bytes, so the gate's counter reads 300K/300K. Each test fills it with its own
	 * byte value.
	 */
	private final byte[] apk = new byte[300 * 1024];

	@After
	public void stop() {
		host.shutDown();
		host.backend.stop();
	}

	private static String text(android.view.View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private Intent lastOutside() {
		// Newest intent the app sent out, or null when it has sent none.
		return host.outside.isEmpty() ? null : host.outside.get(host.outside.size() - 1);
	}

	@Test
	public void aNewerVersionIsOfferedInADialogDownloadedInTheBackgroundThenInstalled() throws Exception {
		Arrays.fill(apk, (byte) 7);
		// The last argument true makes the offer optional, shown in a dialog over the start.
		host.backend.setLatestVersion(2, "2.0", host.backend.serveDownload("bugle-2.0.apk", apk), "faster maps", true);
		host.launch();
		host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新的版本：2.0", text(offer.getWindow().getDecorView(), R.id.new_ver));
		assertEquals("faster maps", text(offer.getWindow().getDecorView(), R.id.update_content));
		// Choosing update starts the download in a service and lets the start continue.
		offer.findViewById(R.id.update).performClick();

		// the start goes on to the login page while the service downloads
		host.waitFor(LoginRegActivity.class);
		// A dialog other than the offer appears only once the download finishes: the install
		// prompt.
		host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer, 10000);
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.step();
		Intent installer = lastOutside();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The file at the intent's data path holds exactly the bytes served.
		assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
	}

	@Test
	public void aForcedUpgradeBlocksTheStartUntilDownloadedAndInstalledOrQuit() throws Exception {
		Arrays.fill(apk, (byte) 9);
		// The last argument false makes the upgrade forced, so the app opens UpgradeActivity
		// instead of going on.
		host.backend.setLatestVersion(3, "3.0", host.backend.serveDownload("bugle-3.0.apk", apk), "new protocol", false);
		host.launch();
		final UpgradeActivity gate = host.waitFor(UpgradeActivity.class);
		assertEquals("3.0", text(gate.getWindow().getDecorView(), R.id.version_name));

		gate.findViewById(R.id.ok).performClick();
		// Waits up to 10000 ms for the installer intent, which follows the end of the download.
		host.waitUntil(() -> lastOutside() != null, 10000);
		assertEquals(100, ((ProgressBar) gate.findViewById(R.id.progress)).getProgress());
		// 307,200 bytes show as 300K of 300K.
		assertEquals("300K/300K", text(gate.getWindow().getDecorView(), R.id.dl_count));
		Intent installer = lastOutside();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		// After the installer is launched the gate stays on top, so the user cannot get past it.
		assertTrue(host.top() instanceof UpgradeActivity);

		// Quit ends the app with exit status 0.
		assertEquals(0, host.exitOf(() -> gate.findViewById(R.id.quit).performClick()));
	}

	@Test
	public void ignoringTheOfferGoesOnToLogInWithoutADownload() {
		// With null notes, the dialog falls back to a default text.
		host.backend.setLatestVersion(2, "2.0", host.backend.serveDownload("bugle-2.0.apk", apk), null, true);
		host.launch();
		host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复若干bug。", text(offer.getWindow().getDecorView(), R.id.update_content));
		offer.findViewById(R.id.ignore).performClick();
		host.waitFor(LoginRegActivity.class);
		// Waits 500 ms so that any download that had started would have written its file by now.
		host.run(500);
		// Ignoring the offer leaves no file in upgrade_download storage.
		assertFalse(com.bellenix.app.util.DensityUtil2.getStorageFile("upgrade_download", "bugle_2.0.apk").exists());
	}

	@Test
	public void aForcedUpgradeWhoseDownloadFailsTellsSoAndEndsTheApp() {
		// Points the forced upgrade at a file the backend does not serve, so the download fails.
		host.backend.setLatestVersion(3, "3.0", "http://" + host.backend.domain() + "/download/missing.apk", "", false);
		host.launch();
		final UpgradeActivity gate = host.waitFor(UpgradeActivity.class);
		gate.findViewById(R.id.ok).performClick();
		host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		final AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新失败", String.valueOf(org.robolectric.Shadows.shadowOf(failed).getTitle()));
		// Confirming the failure dialog ends the app with exit status 0.
		assertEquals(0, host.exitOf(() -> failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
	}
}
