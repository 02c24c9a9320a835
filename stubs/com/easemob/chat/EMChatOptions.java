// Stand-in for the Easemob chat SDK's options; the relay reads numberOfMessagesLoaded.
package com.easemob.chat;

public class EMChatOptions {
	private boolean acceptInvitationAlways = true;
	private boolean useRoster = true;
	private boolean requireAck = true;
	private boolean requireDeliveryAck = true;
	private int numberOfMessagesLoaded = 20;
	private boolean showNotificationInBackground = true;
	private boolean useSpeaker = true;

	/**
	 * Except setNumberOfMessagesLoaded, these setters store values nothing reads; the Easemob SDK
	 * acts on them.
	 */
	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public void setUseRoster(boolean value) {
		useRoster = value;
	}

	public void setRequireAck(boolean value) {
		requireAck = value;
	}

	public void setRequireDeliveryAck(boolean value) {
		requireDeliveryAck = value;
	}

	public void setNumberOfMessagesLoaded(int value) {
		numberOfMessagesLoaded = value;
	}

	public int getNumberOfMessagesLoaded() {
		return numberOfMessagesLoaded;
	}

	public void setShowNotificationInBackgroud(boolean value) {
		showNotificationInBackground = value;
	}

	public boolean getUseSpeaker() {
		return useSpeaker;
	}
}
