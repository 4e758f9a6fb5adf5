/*
 * Handles results that the WeChat SDK delivers through an incoming Intent. onCreate builds an API
 * object with WeixinSender.appId, which is set only after a WeixinSender has been constructed, and
 * passes the launching Intent to handleIntent. The SDK then calls onReq or onResp.
 */
package com.veltavo.lol.doubi.thirdPartyUtil.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class WeixinActivity extends Activity implements
		IWXAPIEventHandler {

	private final String className = this.getClass().getName();
	private IWXAPI wxApi;

	/**
	 * Subclasses return the activity that should receive the response; null means the response is
	 * dropped and this screen just closes.
	 */
	protected Class<? extends Activity> getResultActivity() {
		return null;
	}

	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, WeixinSender.appId, false);
		wxApi.handleIntent(getIntent(), this);
	}

	public void onReq(BaseReq baseReq) {
	}

	public final void onResp(BaseResp baseResp) {
		Class<? extends Activity> resultClass = getResultActivity();
		if (resultClass != null) {
			Intent result = new Intent(this, resultClass).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle resultBundle = new Bundle();
			// This marker key lets the receiving activity tell a WeChat response from other
			// launches.
			resultBundle.putString("weixin_return_123_678", "resp");
			baseResp.toBundle(resultBundle);
			result.putExtras(resultBundle);
			startActivity(result);
		}
		finish();
	}
}
