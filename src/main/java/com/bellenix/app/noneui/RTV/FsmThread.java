/*
 * Runs a looper thread that owns the RtvStateMachine. init stores the UI handler and resume flag,
 * and run then, under RtvManager.lock, creates the state machine on first start or only swaps its
 * UI handler. It notifies waiters before looping until its looper quits.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Looper;

import com.bellenix.app.util.Logger;

public class FsmThread extends Thread {

	protected Handler handler;
	public RtvStateMachine fsmHandler = null;
	protected boolean initFlag;
	
	public void init(Handler h, boolean resume){
		handler = h;
		initFlag = resume;
		if(Config.debugRealign)
			Logger.log(Logger.logTag, "FSM", "thread init.");
	}
	
	@Override
	public void run(){
		if(Config.debugRealign)
			Logger.log(Logger.logTag, "FSM", "thread run.");
		Looper.prepare();
		
		synchronized(RtvManager.lock){
			if(fsmHandler==null)
				fsmHandler = new RtvStateMachine(handler, initFlag);
			else
				fsmHandler.setUiHandler(handler);
			RtvManager.lock.notifyAll();
		}
		
		Looper.loop();
		
		if(Config.debugRealign)
			Logger.log(Logger.logTag, "FSM", "thread end.");
	}
}
