// Stand-in for the WeChat SDK's response base class (not served). A response comes back as Intent
// extras (toBundle/fromBundle), carrying the result code.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -1;
		int ERR_AUTH_DENIED = -2;
	}

	static final String KEY_ERR_CODE = "wx_err_code";
	static final String KEY_ERR_STR = "wx_err_str";

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putString(BaseReq.KEY_KIND, "resp");
		bundle.putInt(BaseReq.KEY_TYPE, getType());
		bundle.putString(BaseReq.KEY_TRANSACTION, transaction);
		bundle.putInt(KEY_ERR_CODE, errCode);
		bundle.putString(KEY_ERR_STR, errStr);
	}

	public void fromBundle(Bundle bundle) {
		transaction = bundle.getString(BaseReq.KEY_TRANSACTION);
		errCode = bundle.getInt(KEY_ERR_CODE);
		errStr = bundle.getString(KEY_ERR_STR);
	}
}
