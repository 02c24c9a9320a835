/*
 * Turns the download result into user feedback on the thread that created the handler. what=0
 * replaces the progress notification with a failure notice and stops the service. what=1 either
 * posts an install notification or shows an install prompt on the top activity, then stops the
 * service either way. Any other value calls stopService with the service's stored serviceIntent.
 */
package com.bellenix.app.util;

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

class UpgradeHandler extends Handler {
	final UpgradeService service;

	UpgradeHandler(UpgradeService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// failed
			case 0:
				Bitmap largeIcon = BitmapFactory.decodeResource(service.getResources(),R.drawable.logo_white_notify_large);
				service.notification = new Notification.Builder(service.getApplicationContext())
			    					   .setContentTitle("软件更新")
			    					   .setContentText("下载失败，请稍后再试")
			    					   .setSmallIcon(R.drawable.icon_download)
			    					   .setLargeIcon(largeIcon)
			    					   .setTicker("蚁呼百应 更新下载失败")
			    					   .setDefaults(Notification.DEFAULT_SOUND)
			    					   .setContentIntent(PendingIntent.getActivity(service.getApplicationContext(), 0, new Intent(),0))
			    					   .build();
				// Assigning the field replaces whatever flags build() set, so tapping the notice
				// dismisses it.
				service.notification.flags = Notification.FLAG_AUTO_CANCEL;
				service.notificationManager.notify(service.notificationId, service.notification);
				
				service.stopSelf();
				break;
				
			// success
			case 1:
				// The branch follows the value DensityUtil2.isBackground returns: true posts a
				// tappable install notification, and false asks the top activity through a dialog.
				boolean isNetAvailable = DensityUtil2.isBackground(service.getApplicationContext());
				
				if(isNetAvailable){
					Uri uri = Uri.fromFile(service.apkFile);
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					service.installIntent = PendingIntent.getActivity(service, 0,
							installIntent, 0); // 重新赋值
					
					Bitmap largeIcon1 = BitmapFactory.decodeResource(service.getResources(),R.drawable.logo_white_notify_large);
					service.notification = new Notification.Builder(service.getApplicationContext())
				    					   .setContentTitle("软件更新")
				    					   .setContentText("下载成功，点击安装")
				    					   .setSmallIcon(R.drawable.icon_download)
				    					   .setLargeIcon(largeIcon1)
				    					   .setTicker("蚁呼百应 更新下载完成")
				    					   .setContentIntent(service.installIntent)
				    					   .build();
					service.notification.flags = Notification.FLAG_AUTO_CANCEL;
					
					// Sound and vibration defaults follow the user session. With both disabled,
					// defaults stay as build() left them.
					if(MyApplication.getUserSession().isSoundEnabled()&&MyApplication.getUserSession().isVibrateEnabled()){
						service.notification.defaults=Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;
					}else if(MyApplication.getUserSession().isVibrateEnabled()){
						service.notification.defaults=Notification.DEFAULT_VIBRATE;
					}else if(MyApplication.getUserSession().isSoundEnabled()){
						service.notification.defaults=Notification.DEFAULT_SOUND;
					}
					
					service.notificationManager.notify(service.notificationId, service.notification);
				}else{
					String topActivityName = AppUtils.getTopActivityName(service.getApplicationContext());
					Activity activity = MyApplication.getActivity(topActivityName);
					// When no activity is registered under the top name, no dialog appears and the
					// progress notification stays posted.
					if(activity!=null){
						
						AlertDialog alert = new AlertDialog.Builder(activity)
		      				.setTitle("安装更新")
		      				.setMessage("安装包已下载完毕，是否需要立即安装？")
		      				.setPositiveButton("确认", new InstallClickListener(this))
	      				   	.setNegativeButton("取消", new CancelClickListener(this))
	      				   	.create();
	      			
						alert.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
						alert.show();
						
						// The dialog takes over from the notification, so the progress notice
						// under the same id is removed.
						service.notificationManager.cancel(service.notificationId);
					}
				}
				
				service.stopSelf();
				
				break;

			default:

				service.stopService(service.serviceIntent);
		}
	}
	
}
