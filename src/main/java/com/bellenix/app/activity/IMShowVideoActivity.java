/*
 * Plays a chat video in an external player. When "localpath" names an existing file, it is sent to
 * an ACTION_VIEW intent as video/mp4 and this screen closes. Otherwise, given a "remotepath",
 * VideoDownloadTask fetches the video on a new thread into localFilePath and reports to
 * VideoDownloadCallback. With neither extra the screen just finishes.
 */
package com.bellenix.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.easemob.chat.EMChatConfig;
import com.easemob.cloud.HttpFileManager;
import com.bellenix.app.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays a chat video in the device's video player; a video that is not here yet ("localpath") is
 * first downloaded from "remotepath" with a progress bar.
 */
public class IMShowVideoActivity extends BaseActivity {
	View loadingLayout;
	ProgressBar progressBar;
	String localFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_video);
		loadingLayout = findViewById(R.id.loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		localFilePath = getIntent().getStringExtra("localpath");
		String remotePath = getIntent().getStringExtra("remotepath");
		if (localFilePath != null && new File(localFilePath).exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(localFilePath)), "video/mp4");
			startActivity(intent);
			// Finishing right after handing off removes this screen from the back stack, so
			// leaving the player does not land on it.
			finish();
		} else if (remotePath != null) {
			// A given "localpath" that does not exist yet stays the download target. Only a
			// missing one is built as <filesDir>/video/<last path segment>, e.g. ".../abc.mp4"
			// becomes files/video/abc.mp4.
			if (localFilePath == null)
				localFilePath = new File(new File(getFilesDir(), "video"),
						remotePath.substring(remotePath.lastIndexOf('/') + 1)).getPath();
			Map<String, String> headers = new HashMap<String, String>();
			String secret = getIntent().getStringExtra("secret");
			// Only a null secret leaves the header out; an empty string is still sent.
			if (secret != null)
				headers.put("share-secret", secret);
			HttpFileManager manager = new HttpFileManager(this, EMChatConfig.getInstance().getStorageUrl());
			new Thread(new VideoDownloadTask(this, manager, remotePath, headers, new VideoDownloadCallback(this)))
					.start();
		} else {
			finish();
		}
	}
}
