/*
 * Finds the chat message whose id is in "msg_id". If it carries a file body, the screen shows the
 * file name, keeps the body's local path in file and starts FileDownloadTask on a new thread with
 * no extra headers.
 */
package com.bellenix.app.activity;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.bellenix.app.R;
import com.bellenix.app.noneui.cache.DataStore;

import java.io.File;
import java.util.HashMap;

/**
 * Downloads the file of the chat message "msg_id" with a progress bar, then opens it.
 */
public class IMShowNormalFileActivity extends BaseActivity {
	ProgressBar progressBar;
	File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		EMMessage message = DataStore.findMessage(getIntent().getStringExtra("msg_id"));
		// An unknown id or a non-file body closes the screen. The return keeps the cast below from
		// running.
		if (message == null || !(message.getBody() instanceof FileMessageBody)) {
			finish();
			return;
		}
		FileMessageBody body = (FileMessageBody) message.getBody();
		((TextView) findViewById(R.id.tv_file_name)).setText(body.getFileName());
		file = new File(body.getLocalUrl());
		new Thread(new FileDownloadTask(this, body, new HashMap<String, String>())).start();
	}
}
