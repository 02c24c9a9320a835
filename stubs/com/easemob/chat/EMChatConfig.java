// Stand-in for the Easemob chat SDK's configuration: the app key and the file storage location of
// the in-process relay.
package com.easemob.chat;

public class EMChatConfig {
	public enum EMEnvMode {
		EMProductMode
	}

	private static final EMChatConfig instance = new EMChatConfig();

	public String APPKEY = "emrelay#local";

	public static EMChatConfig getInstance() {
		return instance;
	}

	/** The relay's file folder as a "file:" URL. */
	public String getStorageUrl() {
		return EMRelay.filesDir().toURI().toString();
	}
}
