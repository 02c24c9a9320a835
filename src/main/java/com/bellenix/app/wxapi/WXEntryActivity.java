package com.bellenix.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.huodong.Outting;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShareReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat entry point: shareHuodong hands an outing to WeChat, and WeChat starts this activity with
 * the share result, which is shown as a toast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	/**
	 * The app id registered with WeChat; the package name identifies this app.
	 */
	static String getAppId() {
		return MyApplication.getInstance().getPackageName();
	}

	/**
	 * Shares the outing's title and description. When WeChat is not installed, or the outing is no
	 * longer in DataStore, a toast says so and nothing is sent.
	 */
	public static void shareHuodong(int outingId) {
		Outting outting = Outting.findOutting(outingId);
		if (outting == null) {
			Toast.makeText(MyApplication.getInstance(), R.string.errcode_unknown, Toast.LENGTH_SHORT).show();
			return;
		}
		IWXAPI wxApi = WXAPIFactory.createWXAPI(MyApplication.getInstance(), getAppId());
		wxApi.registerApp(getAppId());
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(MyApplication.getInstance(), "未安装微信，无法分享", Toast.LENGTH_SHORT).show();
			return;
		}
		ShareReq req = new ShareReq();
		req.transaction = "huodong" + outingId;
		req.title = outting.getTitle();
		req.description = outting.getDetail();
		if (!wxApi.sendReq(req)) {
			Toast.makeText(MyApplication.getInstance(), R.string.errcode_unknown, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, getAppId());
		api.registerApp(getAppId());
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		int result;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		Toast.makeText(MyApplication.getInstance(), result, Toast.LENGTH_LONG).show();
		finish();
	}
}
