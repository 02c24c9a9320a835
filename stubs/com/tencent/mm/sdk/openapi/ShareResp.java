// Stand-in response type for the WeChat SDK (not served; name is the stand-in's own): the result of a ShareReq.
package com.tencent.mm.sdk.openapi;

public class ShareResp extends BaseResp {
	@Override
	public int getType() {
		return ShareReq.TYPE;
	}
}
