package com.bellenix.app.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The wait spinner. Screens create it in field initialisers, before their window exists, so the
 * dialog itself is made when first shown. Mode 2 shows no text.
 */
public class LoadingDialog {
	private final Context context;
	private final int mode;
	private ProgressDialog dialog;

	public LoadingDialog(Context context) {
		this(context, 0);
	}

	public LoadingDialog(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	public void show() {
		show(null);
	}

	public void show(String text) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setCancelable(false);
		}
		if (mode != 2) {
			dialog.setMessage(text != null ? text : "请稍候...");
		}
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void hide() {
		dismiss();
	}

	public void close() {
		dismiss();
	}

	public void showLoading() {
		show();
	}

	public void hideLoading() {
		dismiss();
	}

	public void dismissLoading() {
		dismiss();
	}
}
