/*
 * Shows any incoming WeChat request as a long toast and closes, while responses use the inherited
 * handling, which only finishes because no result activity is given.
 */
package com.veltavo.lol.doubi.thirdPartyUtil.tencent;

import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;

public class WeixinHandlerActivity extends WeixinActivity {

	@Override
	public void onReq(BaseReq baseReq) {
		Toast.makeText(this, "微信请求:" + baseReq, Toast.LENGTH_LONG).show();
		finish();
	}
}
