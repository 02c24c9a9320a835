// Stand-in for the Easemob chat SDK's image body. The secret is made when the image reaches the
// relay.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
	String secret;

	public ImageMessageBody(File image) {
		super(image);
	}

	ImageMessageBody(ImageMessageBody from) {
		super(from);
		secret = from.secret;
	}

	public String getSecret() {
		return secret;
	}

	@Override
	MessageBody copy() {
		return new ImageMessageBody(this);
	}
}
