// Stand-in for the object-storage SDK's signing helper (obfuscated name kept; the SDK is not served).
// Authorization = "OSS " + accessKeyId + ":" + Base64(HMAC-SHA1(secret, content)), as the service documents.
package com.a.a.a.d;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class b_2 {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String a(String accessKeyId, String secret, String content) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes(UTF8), "HmacSHA1"));
			byte[] sig = mac.doFinal(content.getBytes(UTF8));
			return "OSS " + accessKeyId + ":" + Base64.encodeToString(sig, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("HmacSHA1 signing failed", e);
		}
	}
}
