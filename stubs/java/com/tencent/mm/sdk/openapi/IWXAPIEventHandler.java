// Stand-in for the WeChat SDK's IWXAPIEventHandler: receives what the client sends back.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
