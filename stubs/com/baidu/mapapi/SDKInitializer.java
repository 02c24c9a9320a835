// Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer).
package com.baidu.mapapi;

import android.content.Context;

/**
 * The stand-in needs no key check and no native library, so there is nothing to set up. The two
 * actions are the ones the real SDK broadcasts on a key or network failure; the stand-in never
 * broadcasts them.
 */
public class SDKInitializer {
	public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "permission check error";
	public static final String SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR = "network error";

	public static void initialize(Context context) {
	}
}
