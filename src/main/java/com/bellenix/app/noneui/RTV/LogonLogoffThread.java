/*
 * Runs a looper thread that hosts a LogonLogoffHandler, which reports to the handler passed in.
 * managerHandler stays null until run has created it on this thread.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Looper;

import com.bellenix.app.util.Logger;

public class LogonLogoffThread extends Thread {

	protected Handler handler;

	public LogonLogoffHandler managerHandler = null;
	
	LogonLogoffThread(Handler h){
		handler = h;
		if(Config.debugRealign)
			Logger.log(Logger.logTag, "LogonLogoffManager", "thread init.");
	}
	
	@Override
	public void run(){
		if(Config.debugRealign)
			Logger.log(Logger.logTag, "LogonLogoffManager", "thread run.");
		Looper.prepare();
		
		managerHandler = new LogonLogoffHandler(handler);
		
		Looper.loop();
		
		if(Config.debugRealign)
			Logger.log(Logger.logTag, "LogonLogoffManager", "thread end.");
	}
}
