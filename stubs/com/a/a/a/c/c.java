// Stand-in for the object-storage SDK's bucket client (obfuscated class name kept; the SDK is not served).
// Objects are files in a local folder, <com.a.a.a.a_2.storeDir()>/<bucket>/<key>; an object's URL is
// "http://" + host + "/" + bucket + "/" + key. Each request is signed once through the signer set with
// com.a.a.a.a_2.a(i), with the verb, the date (GMT), the x-oss- headers and "/bucket/key"; the store refuses
// a request whose signature is missing (the bucket is private). Method names are the stand-in's own.
package com.a.a.a.c;

import com.a.a.a.a_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class c {
	private static final Object STORE_LOCK = new Object();

	private final String bucketName;

	public c(String bucketName) {
		this.bucketName = bucketName;
	}

	/** Stores the file's bytes as object key; returns the object's URL, or null when refused or on an I/O error. */
	public String putObject(String key, File file) {
		String contentType = URLConnection.guessContentTypeFromName(key);
		if (contentType == null)
			contentType = "application/octet-stream";
		String headers = "";
		if (a_2.acl() != null)
			headers = "x-oss-object-acl:" + a_2.acl().name().toLowerCase(Locale.US).replace('_', '-') + "\n";
		if (!sign("PUT", contentType, headers, key))
			return null;
		synchronized (STORE_LOCK) {
			File target = objectFile(key);
			target.getParentFile().mkdirs();
			if (!copy(file, target)) {
				target.delete();
				return null;
			}
		}
		return urlOf(key);
	}

	/** Copies object key into dest; false when refused, absent, or on an I/O error. */
	public boolean getObject(String key, File dest) {
		if (!sign("GET", "", "", key))
			return false;
		synchronized (STORE_LOCK) {
			File source = objectFile(key);
			if (!source.isFile())
				return false;
			File parent = dest.getAbsoluteFile().getParentFile();
			if (parent != null)
				parent.mkdirs();
			return copy(source, dest);
		}
	}

	/** Removes object key; true when it existed and is gone. */
	public boolean deleteObject(String key) {
		if (!sign("DELETE", "", "", key))
			return false;
		synchronized (STORE_LOCK) {
			File target = objectFile(key);
			return target.isFile() && target.delete();
		}
	}

	public String urlOf(String key) {
		return "http://" + a_2.host() + "/" + bucketName + "/" + key;
	}

	/** The key of a URL made by urlOf for this bucket, or null for any other URL. */
	public String keyOf(String url) {
		String prefix = urlOf("");
		if (url == null || !url.startsWith(prefix) || url.length() == prefix.length())
			return null;
		return url.substring(prefix.length());
	}

	private File objectFile(String key) {
		return new File(new File(a_2.storeDir(), bucketName), key);
	}

	private boolean sign(String verb, String contentType, String headers, String key) {
		if (a_2.signer() == null)
			return false;
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String authorization = a_2.signer().a(verb, "", contentType, format.format(new Date()), headers,
				"/" + bucketName + "/" + key);
		return authorization != null && authorization.length() > 0;
	}

	private static boolean copy(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable stream) {
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (IOException e) {
			// nothing left to do
		}
	}
}
