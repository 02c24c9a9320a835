// Stand-in for the Easemob chat SDK's file transfer client. The chat relay keeps files as local
// files and gives them "file:" URLs, so a download is a file copy with progress reports.
package com.easemob.cloud;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Map;

import android.content.Context;

public class HttpFileManager {
	private final String storageUrl;

	public HttpFileManager(Context context, String storageUrl) {
		this.storageUrl = storageUrl;
	}

	/**
	 * Copies the file named by remoteUrl (a "file:" URL, an absolute path, or a name relative to
	 * the storage URL) to localPath in the calling thread, reporting onProgress (percent) and then
	 * onSuccess(localPath), or onError when it cannot be read or written. appKey and headers are
	 * not needed for local files.
	 */
	public void downloadFile(String remoteUrl, String localPath, String appKey, Map<String, String> headers,
			CloudOperationCallback callback) {
		File src = remoteUrl == null ? null : toFile(remoteUrl);
		if (src == null || !src.isFile()) {
			callback.onError("remote file not found: " + remoteUrl);
			return;
		}
		File dst = new File(localPath);
		if (dst.getParentFile() != null)
			dst.getParentFile().mkdirs();
		long total = src.length();
		long done = 0;
		int reported = -1;
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				int percent = total > 0 ? (int) (done * 100 / total) : 100;
				if (percent / 10 != reported / 10) {
					reported = percent;
					callback.onProgress(percent);
				}
			}
		} catch (IOException e) {
			callback.onError(e.toString());
			return;
		}
		if (reported != 100)
			callback.onProgress(100);
		callback.onSuccess(localPath);
	}

	private File toFile(String url) {
		if (url.startsWith("file:"))
			return new File(URI.create(url));
		File f = new File(url);
		if (!f.isAbsolute() && storageUrl != null && storageUrl.startsWith("file:"))
			f = new File(new File(URI.create(storageUrl)), url);
		return f;
	}
}
