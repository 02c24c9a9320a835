// Stand-in for the WeChat SDK's callback interface (not served): IWXAPI.handleIntent hands it the
// request or response found in an Intent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
