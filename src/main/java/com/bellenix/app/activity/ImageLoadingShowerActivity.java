/*
 * Decodes the image file named by "uri" on a background thread, scaled to the screen's pixel size,
 * while a LoadingDialog is shown. The bitmap, or the default picture when the uri is missing or
 * decoding fails, is set on the UI thread. The dialog is dismissed afterwards.
 */
package com.bellenix.app.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.easemob.util.ImageUtils;
import com.bellenix.app.R;

/**
 * Shows the image file given as "uri" full screen; the loading dialog stays up while it is
 * decoded.
 */
public class ImageLoadingShowerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		getSupportActionBar().hide();
		final ImageView imageView = (ImageView) findViewById(R.id.image);
		final LoadingDialog dialog = new LoadingDialog(this, this);
		dialog.show();

		final Uri uri = getIntent().getParcelableExtra("uri");
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The display size is read on the UI thread before the worker starts, and final copies are
		// captured for it.
		final int width = metrics.widthPixels;
		final int height = metrics.heightPixels;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = uri != null ? ImageUtils.decodeScaleImage(uri.getPath(), width, height) : null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null)
							imageView.setImageBitmap(bitmap);
						else
							imageView.setImageResource(R.drawable.hd_default_pic);
					}
				});
				// Posted after the image runnable, so on the UI thread the picture is set before
				// the dialog is dismissed.
				runOnUiThread(new DismissDialogRunnable(ImageLoadingShowerActivity.this, dialog));
			}
		}).start();
	}
}
