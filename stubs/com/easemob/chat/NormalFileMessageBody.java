// Stand-in for the Easemob chat SDK's plain file body.
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {
	public NormalFileMessageBody(File file) {
		super(file);
	}

	NormalFileMessageBody(NormalFileMessageBody from) {
		super(from);
	}

	@Override
	MessageBody copy() {
		return new NormalFileMessageBody(this);
	}
}
