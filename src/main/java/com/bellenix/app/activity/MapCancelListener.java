/*
 * When the location progress dialog is cancelled, dismisses it if still showing, logs the cancel
 * and closes the map activity.
 */
package com.bellenix.app.activity;

import android.content.DialogInterface;

import com.bellenix.app.util.Logger;

class MapCancelListener implements DialogInterface.OnCancelListener
  {
    final BaiduMapActivity activity;
    MapCancelListener(BaiduMapActivity baiduMapActivity) {
  	  activity = baiduMapActivity;
    }
  	
    public void onCancel(DialogInterface dialog)
    {
      if (activity.progressDialog.isShowing()) {
        activity.progressDialog.dismiss();
        
      } 
      Logger.log(Logger.levelDebug, "map", "cancel retrieve location");
      activity.finish();
    }
  }
