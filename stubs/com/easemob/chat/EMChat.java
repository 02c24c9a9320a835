// Stand-in for the Easemob chat SDK's entry point.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	private Context context;
	private EMChatConfig.EMEnvMode env = EMChatConfig.EMEnvMode.EMProductMode;
	private boolean debugMode;

	public static EMChat getInstance() {
		return instance;
	}

	/**
	 * Only stores the context, where the Easemob SDK's init sets the SDK up.
	 */
	public void init(Context context) {
		this.context = context;
	}

	public void setEnv(EMChatConfig.EMEnvMode env) {
		this.env = env;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isLoggedIn() {
		return EMRelay.currentUser() != null;
	}
}
