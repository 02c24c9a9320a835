/*
 * Receives the download outcome posted by the download task and reacts according to whether the
 * app is in the background. Code 0 is failure: in the background it posts an auto-cancelling
 * notification with sound, and in the foreground it shows an alert on the top activity whose
 * button exits the app. Code 1 is success: in the background it posts a notification that opens
 * the package installer, following the user's sound and vibrate settings, and in the foreground it
 * launches the installer at once. Other codes are ignored.
 */
package com.bellenix.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DensityUtil2;

class UpgradeResultHandler extends Handler {
	final UpgradeActivity activity;
	
	UpgradeResultHandler(UpgradeActivity activity) {
		this.activity = activity;
	}
	
	@SuppressWarnings("deprecation")
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Being in the background decides between a notification and an in-app dialog.
			if (DensityUtil2.isBackground(activity.getApplicationContext())) {
				Bitmap largeIcon = BitmapFactory.decodeResource(
						activity.getResources(), R.drawable.logo_white_notify_large);
				// Using the same notificationId means a later notify replaces this notification
				// instead of adding a second one.
				activity.notification = new Notification.Builder(activity.getApplicationContext())
						.setContentTitle("\u8f6f\u4ef6\u66f4\u65b0")
						.setContentText("\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5")
						.setSmallIcon(R.drawable.icon_download).setLargeIcon(largeIcon)
						.setTicker("\u8681\u547c\u767e\u5e94 \u66f4\u65b0\u4e0b\u8f7d\u5931\u8d25")
						.setDefaults(Notification.DEFAULT_SOUND)
						.setContentIntent(PendingIntent.getActivity(activity.getApplicationContext(), 0, new Intent(), 0))
						.build();
				// Assigning flags overwrites the value the builder produced, leaving only
				// auto-cancel.
				activity.notification.flags = Notification.FLAG_AUTO_CANCEL;
				activity.notificationManager.notify(activity.notificationId, activity.notification);
			} else {
				String topActivityName = AppUtils
						.getTopActivityName(activity.getApplicationContext());
				// The dialog needs an activity window, so it is built on the registered activity
				// matching the top activity's name. If none is found, no dialog appears.
				Activity top = MyApplication.getActivity(topActivityName);

				if (top != null) {
					AlertDialog alertDialog = new AlertDialog.Builder(top)
							.setTitle("\u66f4\u65b0\u5931\u8d25")
							.setMessage("\u66f4\u65b0\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5")
							.setPositiveButton("\u786e\u8ba4",
									new UpgradeFailureDialogListener(this))
							.create();
					// Sets the dialog window's enter and exit animation from the app style before
					// it is shown.
					alertDialog.getWindow().setWindowAnimations(
							R.style.dialogWindowAnim);
					alertDialog.show();

				}
			}

			break;
		case 1:
			if (DensityUtil2.isBackground(activity.getApplicationContext())) {
				// The installer is pointed at the downloaded file through a file URI with the
				// package-archive MIME type.
				Uri uri = Uri.fromFile(activity.downloadFile);

				Intent resultIntent = new Intent(Intent.ACTION_VIEW);
				resultIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// Stored on the activity, this pending intent runs the install intent when the
				// notification is tapped.
				activity.pendingIntent = PendingIntent.getActivity(activity, 0,
						resultIntent, 0);
				Bitmap largeIcon = BitmapFactory.decodeResource(
						activity.getResources(), R.drawable.logo_white_notify_large);
				activity.notification = new Notification.Builder(activity.getApplicationContext())
						.setContentTitle("\u8f6f\u4ef6\u66f4\u65b0")
						.setContentText("\u4e0b\u8f7d\u6210\u529f\uff0c\u70b9\u51fb\u5b89\u88c5")
						.setSmallIcon(R.drawable.icon_download).setLargeIcon(largeIcon)
						.setTicker("\u8681\u547c\u767e\u5e94 \u66f4\u65b0\u4e0b\u8f7d\u5b8c\u6210")
						.setContentIntent(activity.pendingIntent).build();
				activity.notification.flags = Notification.FLAG_AUTO_CANCEL;
				// Example: sound on and vibrate off reaches the third branch and sets only
				// DEFAULT_SOUND. With both off, defaults stay as the builder left them.
				if (MyApplication.getUserSession().isSoundEnabled()
						&& MyApplication.getUserSession().isVibrateEnabled()) {
					activity.notification.defaults = Notification.DEFAULT_SOUND
							| Notification.DEFAULT_VIBRATE;
				} else if (MyApplication.getUserSession().isVibrateEnabled()) {
					activity.notification.defaults = Notification.DEFAULT_VIBRATE;
				} else if (MyApplication.getUserSession().isSoundEnabled()) {
					activity.notification.defaults = Notification.DEFAULT_SOUND;
				}
				activity.notificationManager.notify(activity.notificationId, activity.notification);
			} else {
				Uri uri = Uri.fromFile(activity.downloadFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// The activity launches the installer straight away because the app is in the
				// foreground.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
}
