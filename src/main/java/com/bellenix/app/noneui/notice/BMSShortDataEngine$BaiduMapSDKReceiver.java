/*
 * Broadcast receiver that logs a warning for each of two action strings from the map SDK, a
 * rejected application key and a network error; any other action is ignored.
 */
package com.bellenix.app.noneui.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellenix.app.util.Logger;

public class BMSShortDataEngine$BaiduMapSDKReceiver extends BroadcastReceiver {	
	final BMSShortDataEngine engine;
	
	public BMSShortDataEngine$BaiduMapSDKReceiver(BMSShortDataEngine engine){
		
		this.engine = engine;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only the action is examined; the intent's extras are not read.
		String s = intent.getAction();
		if (s.equals("permission check error"))
			Logger.log(Logger.levelWarn, "BaiduMapSDK", "wrong application key");
		else if (s.equals("network error"))
			Logger.log(Logger.levelWarn, "BaiduMapSDK", "network error");
	}
}
