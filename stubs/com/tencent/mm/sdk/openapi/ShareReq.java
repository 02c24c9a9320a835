// Stand-in request type for the WeChat SDK (not served; names are the stand-in's own): share a link
// with a title and a description.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class ShareReq extends BaseReq {
	public static final int TYPE = 1;

	public String title;
	public String description;
	public String url;

	@Override
	public int getType() {
		return TYPE;
	}

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
		bundle.putString("wx_title", title);
		bundle.putString("wx_description", description);
		bundle.putString("wx_url", url);
	}

	@Override
	public void fromBundle(Bundle bundle) {
		super.fromBundle(bundle);
		title = bundle.getString("wx_title");
		description = bundle.getString("wx_description");
		url = bundle.getString("wx_url");
	}
}
