// Stand-in for the WeChat SDK's request base class (not served). A request travels between apps as
// Intent extras: toBundle writes them, fromBundle reads them back.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
	static final String KEY_KIND = "wx_kind";
	static final String KEY_TYPE = "wx_type";
	static final String KEY_TRANSACTION = "wx_transaction";

	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putString(KEY_KIND, "req");
		bundle.putInt(KEY_TYPE, getType());
		bundle.putString(KEY_TRANSACTION, transaction);
	}

	public void fromBundle(Bundle bundle) {
		transaction = bundle.getString(KEY_TRANSACTION);
	}
}
