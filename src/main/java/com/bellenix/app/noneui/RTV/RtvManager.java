/*
 * Singleton front end that turns app calls into messages for the RtvStateMachine running on an
 * FsmThread. The first getInstance starts that thread and blocks until the state machine exists;
 * later calls point it at a new UI handler. Each send method wraps its arguments in an RtvPayload
 * and posts it under the matching code. Network changes reported by NetStatusReceiver become state
 * machine events.
 */
package com.bellenix.app.noneui.RTV;

import android.os.Handler;
import android.os.Message;

import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.util.NetStatusListener;
import com.bellenix.app.util.NetStatusReceiver;

public class RtvManager implements NetStatusListener {
	
	private static Handler handler = null;
	private RtvStateMachine fsmHandler;
	private FsmThread thread;
	
	/**
	 * Shared with FsmThread.run, which creates the state machine while holding it and calls
	 * notifyAll so the constructor can stop waiting.
	 */
	public static final Object lock = new Object();
	
	// singleton
	private static RtvManager instance = null;
	public static RtvManager getInstance(Handler u1Handle){
		if(instance==null)
			instance = new RtvManager(u1Handle);
		else{
			handler = u1Handle;
			// thread.init only updates the thread's fields; because the running thread has already
			// built its state machine, the setUiHandler call is what changes the handler in use.
			instance.thread.init(u1Handle, true);
			instance.fsmHandler.setUiHandler(u1Handle);
		}
		return instance;
	}
	
	private RtvManager(Handler u1Handle){
		RtvManager.handler = u1Handle;
		
		// start a new thread for RTV statemachine.
		if(thread == null){
			thread = new FsmThread();
			thread.init(RtvManager.handler, true);
			thread.start();
			// now get the handler for manager
			synchronized(lock){
				try{
					// The loop re-checks after each wakeup. If the wait is interrupted, fsmHandler
					// stays null and later posts will target no handler.
					while (thread.fsmHandler == null)
						lock.wait();
					fsmHandler = thread.fsmHandler;
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// add this manager as the listener of the network state change broadcast
		NetStatusReceiver.getInstance().addListener(this);
	}
	
	@Override
	public void onNetworkChanged(int state) {
		// States 1 to 5 map to 16416 through 16420; any other state sends 16415.
		int evt = 16415;
		
		// translate the network state to a statemachine event
		switch(state){
		case 1:
			evt = 16416;
			break;
		case 2:
			evt = 16417;
			break;
		case 3:
			evt = 16418;
			break;
		case 4:
			evt = 16419;
			break;
		case 5:
			evt = 16420;
			break;
		}
		
		// send the translated event to the manager statemachine
		fsmHandler.sendEmptyMessage(evt);
	}
	
	protected void postLog(String str) {
		Message log = Message.obtain(fsmHandler,
				131079,
				str);
		log.sendToTarget();
	}
	
	public boolean cancelAll() {
		RtvPayload payload = new RtvPayload();
		payload.setMsgType(259);
		Message.obtain(fsmHandler, 259, payload).sendToTarget();
		
		return true;
	}

	public boolean setLogonParams(int dsn, String hostName,
			short port, int bufferTime) {
		Config.baseValue = dsn;
		Config.hostName = hostName;
		Config.portY = port;
		Config.bufferMillis = bufferTime;
		// Config.init runs only after all four fields are stored, so it sees the new values.
		Config.init();
		
		postLog("uid:"+Integer.toString(dsn)+" ,logon ip:"+hostName+"@port:"+Short.toString(port));

		return true;
	}

	public boolean sendMode(int slot, boolean mode) {
		RtvPayload payload;
		
		// The mode travels as flag byte 1 or 0 in the payload.
		if (mode)
			payload = new RtvPayload(slot, 65537, (byte) 1);
		else
			payload = new RtvPayload(slot, 65537, (byte) 0);
		Message.obtain(fsmHandler, 65537, payload).sendToTarget();

		return true;
	}

	public boolean sendLogon(int sessionId, int slot, boolean delayFlag, BmsGroup target) {
		RtvPayload payload;
		
		payload = new RtvPayload(slot, 257, delayFlag);
		payload.setAccount(target);
		payload.setSessionId(sessionId);
		Message.obtain(fsmHandler, 257, payload)
				.sendToTarget();

		return true;
	}
	
	public boolean sendRelease(int slot){
		RtvPayload payload = new RtvPayload(slot, 65538, false);
		Message.obtain(fsmHandler, 65538, payload).sendToTarget();
		return true;
	}
	
	public boolean sendQuery(int slot){
		RtvPayload payload = new RtvPayload(slot, 258, false);
		Message.obtain(fsmHandler, 258, payload).sendToTarget();
		return true;
	}
}
