// Stand-in for the Easemob chat SDK's file-carrying body. The local URL is a path on this device;
// the remote URL is the relay's copy ("file:" URL), set when the message is sent.
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
	String localUrl;
	String remoteUrl;
	String fileName;
	long fileSize;

	FileMessageBody(File file) {
		localUrl = file.getPath();
		fileName = file.getName();
		fileSize = file.length();
	}

	FileMessageBody(FileMessageBody from) {
		localUrl = from.localUrl;
		remoteUrl = from.remoteUrl;
		fileName = from.fileName;
		fileSize = from.fileSize;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	@Override
	public String toString() {
		return "file:" + fileName + " local:" + localUrl + " remote:" + remoteUrl;
	}
}
