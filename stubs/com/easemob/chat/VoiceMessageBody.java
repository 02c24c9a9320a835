// Stand-in for the Easemob chat SDK's voice body; length in seconds.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {
	private final int length;

	public VoiceMessageBody(File voice, int length) {
		super(voice);
		this.length = length;
	}

	VoiceMessageBody(VoiceMessageBody from) {
		super(from);
		length = from.length;
	}

	public int getLength() {
		return length;
	}

	@Override
	MessageBody copy() {
		return new VoiceMessageBody(this);
	}
}
