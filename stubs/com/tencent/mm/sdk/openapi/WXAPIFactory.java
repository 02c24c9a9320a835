// Stand-in for the WeChat SDK's API factory (not served). The handle it makes looks for the WeChat app
// with the PackageManager and, when it is there, starts it with the request as Intent extras.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class WXAPIFactory {
	static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
	}

	private static class Api implements IWXAPI {
		private final Context context;
		private String appId;
		private boolean registered;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String id) {
			if (id == null || id.length() == 0)
				return false;
			appId = id;
			registered = true;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!registered || !isWXAppInstalled())
				return false;
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
			if (intent == null)
				return false;
			Bundle extras = new Bundle();
			req.toBundle(extras);
			intent.putExtras(extras);
			intent.putExtra("wx_app_id", appId);
			intent.putExtra("wx_caller_package", context.getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = (intent != null) ? intent.getExtras() : null;
			// This stub handles only share requests and responses, and any other type gives false,
			// unlike the WeChat SDK, whose handleIntent dispatches the many request and response
			// types it defines.
			if (extras == null || extras.getInt(BaseReq.KEY_TYPE) != ShareReq.TYPE)
				return false;
			String kind = extras.getString(BaseReq.KEY_KIND);
			if ("resp".equals(kind)) {
				ShareResp resp = new ShareResp();
				resp.fromBundle(extras);
				handler.onResp(resp);
				return true;
			}
			if ("req".equals(kind)) {
				ShareReq req = new ShareReq();
				req.fromBundle(extras);
				handler.onReq(req);
				return true;
			}
			return false;
		}
	}
}
