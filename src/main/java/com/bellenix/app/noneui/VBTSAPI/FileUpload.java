/*
 * Reads the whole file into memory, Base64-encodes it on one line with NO_WRAP, and posts it with
 * its file name, MIME type and consumer type. The reply's file_url becomes the value that
 * getRetObj returns.
 */
package com.bellenix.app.noneui.VBTSAPI;

import android.util.Base64;

import com.bellenix.app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads a file (a crash log, for example) as Base64 text in the form body. getRetObj gives the
 * file's server URL after success.
 */
public class FileUpload extends HttpApi implements Runnable {
	String url = null;

	public FileUpload(String filePathname, String mimeType, int fileConsumedType) {
		API = "/file/upload";
		setCommonReqParams();
		File file = new File(filePathname);
		reqParams.put("file_name", file.getName());
		reqParams.put("mime_type", mimeType);
		reqParams.put("file_type", String.valueOf(fileConsumedType));
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies the file in 4096-byte chunks until read stops returning bytes.
			while ((n = in.read(buf)) > 0)
				bytes.write(buf, 0, n);
			in.close();
			reqParams.put("content", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		} catch (IOException e) {
			Logger.log(Logger.levelWarn, "FileUpload", "cannot read " + filePathname + ": " + e.getMessage());
		}

		rspParams = new RspParams();
		conn = new HttpConnPost(API, 1, false);
	}

	@Override
	public Object getRetObj() { return url; }

	class RspParams extends CommonRspParams {
		public String file_url = null;

		@Override
		void doSync() {
			// url stays null until a reply is applied, so getRetObj gives null before that or when
			// the reply has no file_url.
			url = file_url;
		}
	}
}
