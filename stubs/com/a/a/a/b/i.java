// Stand-in for the object-storage SDK's request signer (obfuscated name kept; the SDK is not served).
// The bucket client calls a(...) once per request; the app's RequestSigner overrides it.
package com.a.a.a.b;

public abstract class i {
	public i() {
	}

	/** Returns the Authorization value for a request: verb, content MD5, content type, date, x-oss- headers, "/bucket/key". */
	public abstract String a(String verb, String contentMd5, String contentType, String date, String headers, String resource);
}
