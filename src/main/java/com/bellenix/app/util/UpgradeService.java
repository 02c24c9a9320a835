/*
 * A started service that downloads an APK update and shows its progress in a custom notification.
 * onStartCommand checks the app_name and download_url extras and resolves the target file. It then
 * posts the progress notification before starting the worker thread, because downloadFile writes
 * into the notificationView and notification objects that showProgressNotification creates. The
 * worker hands its result to UpgradeHandler, which posts the final notice and stops the service.
 * Fields are package-private so the handler and runnable can read and replace them.
 */
package com.bellenix.app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.bellenix.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeService extends Service {
	
	private String appName;
	int notificationId=0;
	String downloadUrl;
	
	PendingIntent installIntent;
	File apkFile;
	RemoteViews notificationView;
	
	NotificationManager notificationManager;
    Notification notification;
    Intent serviceIntent;
    
	/**
	 * Streams the URL into saveFileName, overwriting it, and returns the number of bytes written.
	 * Only a 404 status throws here; other statuses still reach getInputStream. The finally block
	 * disconnects, then closes fos even if closing is throws.
	 */
	public long downloadFile(String downloadUrl, String saveFileName)throws Exception{
		// bytes read per chunk
		int temp = 0;
		// progress percent shown in the notification
		int progress = 0;
	    URL url = new URL(downloadUrl);  
	    HttpURLConnection connection = (HttpURLConnection) url.openConnection();  
	    InputStream is = null;
	    FileOutputStream fos = null;
	    try {
	    connection.setConnectTimeout(10000);
	    connection.setReadTimeout(10000);

	    // get file size
	    int tempFileSize = connection.getContentLength();
	    
        // open url stream
        if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }

        // input stream  
        is = connection.getInputStream();
        // create new file
        fos = new FileOutputStream(saveFileName, false);
  
        byte[] buffer = new byte[1024];  
        int downSoFarSize = 0;
        
        while ((temp = is.read(buffer)) != -1) {  
            fos.write(buffer, 0, temp);  
            downSoFarSize += temp;  
            // update progress in steps of 5%
            if(progress==0 || (downSoFarSize*100L)/tempFileSize-5>=progress){  
                progress += 5;
                
                notificationView.setTextViewText(R.id.notificationPercent, progress+"%");
            	notificationView.setProgressBar(R.id.notificationProgress,100,progress,false);
            	
            	String dfstr = "";
            	// Totals of at least 1 MB show in M, with the downloaded part in K until it passes
            	// 1 MB. Smaller files show K/K. Example: 3,500,000 total gives 3M, and 600,000
            	// downloaded shows 585K/3M.
            	int mb = tempFileSize/(1024*1024);
            	if(mb>0){
            		dfstr = (downSoFarSize/(1024*1024)>0)?(downSoFarSize/(1024*1024))+"M":(downSoFarSize/1024)+"K";
            		notificationView.setTextViewText(R.id.dl_count, dfstr+"/"+mb+"M");
            	}else{
            		dfstr = (downSoFarSize/1024)+"K"+"/"+ (tempFileSize/1024)+"K";
            		notificationView.setTextViewText(R.id.dl_count, dfstr);
            	}
            	// 命令更新通知栏
            	notificationManager.notify(notificationId, notification);
            }
        }
        return downSoFarSize;
	    } finally {
        if(connection!=null){
        	connection.disconnect();
        }
        try {
            if(is!=null) is.close();
        } finally {
            if(fos!=null) fos.close();
        }
	    }
    }
  
	
	/**
	 * The handler binds to the calling thread's looper. Called from onStartCommand, results are
	 * therefore handled on the main thread. The message is shared with the runnable, which sets
	 * what before sending it.
	 */
	public void startDownload(){
		
		// 下载结果
		final UpgradeHandler handler = new UpgradeHandler(this);
		final Message message = new Message();
        // 下载任务
        Thread thread = new Thread(new DownloadRunnable(this,message,handler));
		thread.start();
        
	}
	
	/**
	 * Must run before startDownload, since it sets the notificationManager, notificationView and
	 * notification that downloadFile and UpgradeHandler use. Later notify calls with
	 * notificationId replace this notice.
	 */
	public void showProgressNotification(){
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		notificationView = new RemoteViews(getPackageName(),R.layout.notification_item);
	    notificationView.setTextViewText(R.id.notificationTitle, "蚁呼百应 正在下载更新");  
	    notificationView.setTextViewText(R.id.notificationPercent, "0%");  
	    notificationView.setProgressBar(R.id.notificationProgress,100,0,false);  
	    Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(),R.drawable.logo_white_notify_large);
	    notification = new Notification.Builder(this.getApplicationContext())
	    				.setContent(notificationView)
	    				.setSmallIcon(R.drawable.icon_download)
	    				.setLargeIcon(largeIcon)
	    				.setContentIntent(PendingIntent.getActivity(this.getApplicationContext(), 0, new Intent(),0))
	    				.build();
	    notificationManager.notify(notificationId, notification);  
	}
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
        
    }
    
    
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        // A null intent skips all work and only returns the superclass result.
        if (intent != null) {
        	
        	appName = intent.getStringExtra("app_name");
        	// new File(name).getName() equals the name only when it has no path separator, so the
        	// apk name stays a single file name.
        	if( appName == null || !appName.equals(new File(appName).getName()) ) {
        		this.stopSelf();
        		return super.onStartCommand(intent, flags, startId);
        	}
        	
        	downloadUrl = intent.getStringExtra("download_url");
        	if( downloadUrl == null ) {
        		this.stopSelf();
        		return super.onStartCommand(intent, flags, startId);
        	}
        	
        	apkFile = DensityUtil2.getStorageFile("upgrade_download", appName+".apk");
        	if( apkFile == null ) {
        		this.stopSelf();
        		return super.onStartCommand(intent, flags, startId);
        	}
        	
        	showProgressNotification();
        	
        	startDownload();
        }
        

        return super.onStartCommand(intent, flags, startId);
    }
    

	
}
