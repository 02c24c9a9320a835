// Stand-in for the WeChat SDK's API handle (not served), reduced to what a share entry activity needs.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	/** Records the app id; false for an empty one. */
	boolean registerApp(String appId);

	/** Whether the WeChat app is installed on the device. */
	boolean isWXAppInstalled();

	/** Hands req to the WeChat app; false when the app is not registered or WeChat is not installed. */
	boolean sendReq(BaseReq req);

	/** Passes the request or response carried by intent's extras to handler; false when it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
