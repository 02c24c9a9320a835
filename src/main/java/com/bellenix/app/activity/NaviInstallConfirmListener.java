package com.bellenix.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "确认" in the navigation install prompt: opens the Baidu Map app's page in the app store.
 */
class NaviInstallConfirmListener implements DialogInterface.OnClickListener {
	final BaiduMapActivity activity;

	NaviInstallConfirmListener(BaiduMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.baidu.BaiduMap"));
		activity.startActivity(intent);
	}

}
