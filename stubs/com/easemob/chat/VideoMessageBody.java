// Stand-in for the Easemob chat SDK's video body: the video file, its thumbnail image, its length
// in seconds and its size in bytes. The thumbnail travels with the video through the relay.
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {
	private final int length;
	String localThumb;
	String thumbRemoteUrl;

	public VideoMessageBody(File video, String thumbPath, int length, long size) {
		super(video);
		this.localThumb = thumbPath;
		this.length = length;
		this.fileSize = size;
	}

	VideoMessageBody(VideoMessageBody from) {
		super(from);
		length = from.length;
		localThumb = from.localThumb;
		thumbRemoteUrl = from.thumbRemoteUrl;
	}

	public int getLength() {
		return length;
	}

	public String getLocalThumb() {
		return localThumb;
	}

	@Override
	MessageBody copy() {
		return new VideoMessageBody(this);
	}
}
