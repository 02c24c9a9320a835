/*
 * Upgrade prompt that shows the new version and can download the package to local storage.
 * onCreate reads the app name, download URL, target file and version texts from the intent. It
 * finishes if any required value is missing, and it relaunches the app when the version info is
 * gone. startDownload runs UpgradeDownloadCheckTask on a new thread with an UpgradeResultHandler.
 * downloadToFile streams the URL into the file and posts progress text and percent to the UI
 * thread.
 */
package com.bellenix.app.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.util.DensityUtil2;
import com.bellenix.app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lombok.Lombok;

public class UpgradeActivity extends BaseActivity {

	File downloadFile;
	String newVersion;
	String currentVersion;
	String newVersionDescription;
	String downloadUrl;
	private String appName;

	ProgressBar progressBar;
	private TextView versionNameView;
	TextView downloadCountView;
	private TextView updateContentView;
	private Button okButton;
	private Button quitButton;

	Notification notification;
	PendingIntent pendingIntent;
	NotificationManager notificationManager;

	/**
	 * Shared between setupViews and downloadToFile; setupViews disconnects any connection still
	 * open.
	 */
	HttpURLConnection connection;

	int counter = 0;
	int notificationId = 0;

	/**
	 * Must run after the views are looked up in onCreate, since it uses them straight away.
	 */
	private void setupViews() {
		downloadCountView.setVisibility(View.INVISIBLE);
		
		okButton.setOnClickListener(new UpgradeDownloadListener(this));
		quitButton.setOnClickListener(new UpgradeExitListener(this));

		if (connection != null) {
			connection.disconnect();
		}

		versionNameView.setText(newVersion);
	}

	/**
	 * Returns the number of bytes written. Any failure is rethrown through sneakyThrow, so checked
	 * exceptions escape without being declared.
	 */
	public long downloadToFile(String url, String file) {
		InputStream inputStream = null;
		OutputStream fileos = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read wait at most 10 seconds.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// The content length serves as the denominator for both the percent and the size
			// label.
			long fileSize = connection.getContentLength();
			// A 404 is the only response code turned into a failure here.
			if (connection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}

			inputStream = connection.getInputStream();
			// The second argument is false, so any earlier file is overwritten instead of appended
			// to.
			fileos = new FileOutputStream(file, false);

			byte[] buffer = new byte[1024];
			int readCount = 0;
			long curSize = 0;
			int percent = 0;

			while ((readCount = inputStream.read(buffer)) != -1) {
				fileos.write(buffer, 0, readCount);
				curSize += readCount;

				// report progress in steps of 5 percent
				if (percent == 0 || curSize * 100 / fileSize - 5 >= percent) {
					// The first chunk always reports 5; after that, a report happens when the real
					// percent is at least 5 above the last one. For example, at 10 percent it
					// reports 10, then at 15 it reports 15. Each chunk raises the value by at most
					// 5, so a big jump catches up over several chunks.
					percent += 5;

					String szProgressComment;
					// Both values show in M only when the file and the downloaded part are at
					// least 1 MiB. For a 3 MiB file, 512 KiB shows "512K/3M" and 2.5 MiB shows
					// "2M/3M" after integer division.
					if (fileSize / (1024 * 1024) > 0) {
						if (curSize / (1024 * 1024) > 0) {
							szProgressComment = String.valueOf(curSize / (1024 * 1024)) + "M/"
									+ String.valueOf(fileSize / (1024 * 1024)) + "M";
						} else {
							szProgressComment = String.valueOf(curSize / (1024)) + "K/"
									+ String.valueOf(fileSize / (1024 * 1024)) + "M";
						}
					} else {
						szProgressComment = String.valueOf(curSize / (1024)) + "K/"
								+ String.valueOf(fileSize / (1024)) + "K";
					}
					// Posting with runOnUiThread keeps view updates on the main thread whatever
					// thread runs this loop.
					runOnUiThread(new UpgradeProgressUpdater(this, szProgressComment, percent));
				}
			}

			if (connection != null) {
				connection.disconnect();
			}

			// Closing here on success is repeated in finally, where close errors are ignored.
			inputStream.close();
			fileos.close();

			return curSize;
		} catch (Throwable e) {
			throw Lombok.sneakyThrow(e);
		} finally {
			try {
				if (inputStream != null) inputStream.close();
			} catch (Exception ignored) {
			}
			try {
				if (fileos != null) fileos.close();
			} catch (Exception ignored) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public void startDownload() {
		UpgradeResultHandler downloadHandler = new UpgradeResultHandler(this);

		// The check task gets a fresh Message together with the handler that receives its result.
		new Thread(new UpgradeDownloadCheckTask(this, new Message(), downloadHandler)).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_upgrade);

		if (getIntent() != null) {
			appName = getIntent().getStringExtra("app_name");
			// A missing app name, URL or storage file each ends the activity before any view is
			// set up.
			if (appName == null) {
				finish();
				return;
			}
			
			downloadUrl = getIntent().getStringExtra("download_url");
			if (downloadUrl == null) {
				finish();
				return;
			}
			
			downloadFile = DensityUtil2.getStorageFile("upgrade_download", appName);
			if (downloadFile == null) {
				finish();
				return;
			}
			
			newVersion = getIntent().getStringExtra("new_version");
			currentVersion = getIntent().getStringExtra("current_version");
			newVersionDescription = getIntent().getStringExtra("new_version_description");
		}
		
		// Also reached when there is no intent, since both fields then stay null. In that case the
		// launcher activity is restarted with CLEAR_TOP instead of showing an empty prompt.
		if (newVersion == null || currentVersion == null) {
			if (MyApplication.debugLogging) Logger.log(Logger.levelDebug, "MainActivity", "no data in memory anymore!!!");
			Intent intent = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}

		progressBar = (ProgressBar) findViewById(R.id.progress);
		versionNameView = (TextView) findViewById(R.id.version_name);
		downloadCountView = (TextView) findViewById(R.id.dl_count);
		updateContentView = (TextView) findViewById(R.id.update_content);
		updateContentView.setOnClickListener(new ForceUpgradeClickListener(this));
		okButton = (Button) findViewById(R.id.ok);
		quitButton = (Button) findViewById(R.id.quit);
		// The notification manager is fetched here, before setupViews runs.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		setupViews();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
