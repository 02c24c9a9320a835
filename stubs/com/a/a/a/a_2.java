// Stand-in for the object-storage SDK's global settings (obfuscated name kept; the SDK is not served):
// the request signer, the service host, the default ACL, and the Context whose files dir holds the
// local object store that the bucket client com.a.a.a.c.c reads and writes.
package com.a.a.a;

import android.content.Context;

import java.io.File;

public class a_2 {
	private static com.a.a.a.b.i signer;
	private static String host;
	private static com.a.a.a.b.a_2 acl;
	private static Context context;

	public static void a(com.a.a.a.b.i requestSigner) {
		signer = requestSigner;
	}

	public static void a(String serviceHost) {
		host = serviceHost;
	}

	public static void a(com.a.a.a.b.a_2 defaultAcl) {
		acl = defaultAcl;
	}

	public static void a(Context appContext) {
		context = appContext;
	}

	public static com.a.a.a.b.i signer() {
		return signer;
	}

	public static String host() {
		return host;
	}

	public static com.a.a.a.b.a_2 acl() {
		return acl;
	}

	/** The folder holding the buckets: "oss" under the Context's files dir, or under java.io.tmpdir without one. */
	public static File storeDir() {
		File base = (context != null) ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
		return new File(base, "oss");
	}
}
