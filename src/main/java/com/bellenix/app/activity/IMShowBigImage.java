/*
 * Shows a chat image full screen and closes when it is tapped. An existing local file from the
 * "uri" extra is decoded at screen size, going through the shared BitmapCache keyed by file path.
 * Otherwise an image at "remotepath" is fetched on a new thread by ImageDownloadTask, which
 * reports to ImageDownloadCallback, while a spinner dialog stays up. With neither extra the
 * default picture is shown. Back returns RESULT_OK only when isDownloaded is true.
 */
package com.bellenix.app.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.easemob.chat.EMChatConfig;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.ImageUtils;
import com.bellenix.app.R;
import com.bellenix.app.util.BitmapCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A chat image full screen: the local file given as "uri", or the image at "remotepath" (with its
 * "secret"), downloaded first. A tap closes it.
 */
public class IMShowBigImage extends BaseActivity {
	ProgressDialog progressDialog;
	ImageView imageView;
	int defaultImageRes = R.drawable.hd_default_pic;
	String localFilePath;
	Bitmap bitmap;
	/**
	 * Read only in onBackPressed here: when true, leaving with back sets RESULT_OK for the caller.
	 */
	boolean isDownloaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		getSupportActionBar().hide();
		imageView = (ImageView) findViewById(R.id.image);
		imageView.setOnClickListener(new FinishClickListener(this));

		Uri uri = getIntent().getParcelableExtra("uri");
		String remotePath = getIntent().getStringExtra("remotepath");
		String secret = getIntent().getStringExtra("secret");
		// Both a uri and an existing file at its path are needed. A uri naming a missing file
		// falls through to the remote branch when "remotepath" is given.
		if (uri != null && new File(uri.getPath()).exists()) {
			String path = uri.getPath();
			// The cache is keyed by file path, so reopening the same image skips the decode.
			bitmap = BitmapCache.getInstance().get(path);
			if (bitmap == null) {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Passes the display's pixel width and height as the target size, so the bitmap is
				// scaled for this screen and not decoded at full resolution.
				bitmap = ImageUtils.decodeScaleImage(path, metrics.widthPixels, metrics.heightPixels);
				// Only successful decodes are cached, so a file that failed to decode is tried
				// again next time.
				if (bitmap != null)
					BitmapCache.getInstance().put(path, bitmap);
			}
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else
				imageView.setImageResource(defaultImageRes);
		} else if (remotePath != null) {
			Map<String, String> headers = new HashMap<String, String>();
			// Both null and empty secrets leave the header out.
			if (!TextUtils.isEmpty(secret))
				headers.put("share-secret", secret);
			downloadImage(remotePath, headers);
		} else {
			imageView.setImageResource(defaultImageRes);
		}
	}

	/** Downloads the image next to the app's other downloads, showing the progress. */
	private void downloadImage(String remotePath, Map<String, String> headers) {
		// The target is <filesDir>/image/<text after the last '/'>. For example,
		// ".../chatfiles/abc123" becomes files/image/abc123. A path with no '/' gives index -1 + 1
		// = 0, so the whole string is used as the name.
		localFilePath = new File(new File(getFilesDir(), "image"),
				remotePath.substring(remotePath.lastIndexOf('/') + 1)).getPath();
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Tapping outside cannot dismiss the dialog while the download runs.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("下载图片: 0%");
		progressDialog.show();
		HttpFileManager manager = new HttpFileManager(this, EMChatConfig.getInstance().getStorageUrl());
		new Thread(new ImageDownloadTask(this, manager, remotePath, headers, new ImageDownloadCallback(this))).start();
	}

	@Override
	public void onBackPressed() {
		if (isDownloaded)
			setResult(RESULT_OK);
		finish();
	}
}
