// Stand-in for the WeChat SDK's WXAPIFactory: WeChat is not rebuilt. The IWXAPI it makes
// reports an installed client that supports timeline sharing; sendReq logs the request (tag
// "WXAPI"), keeps it in lastRequest for tests and accepts it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {
	/** The last request any IWXAPI accepted. */
	public static volatile BaseReq lastRequest;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StubApi(appId);
	}

	private static class StubApi implements IWXAPI {
		private static final String TAG = "WXAPI";
		/** Lowest API level with timeline sharing is 0x21020001. */
		private static final int SUPPORT_API = 0x21020001;

		private String appId;

		StubApi(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(BaseResp.KEY_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(BaseResp.KEY_ERR_CODE, 0);
			resp.errStr = intent.getStringExtra(BaseResp.KEY_ERR_STR);
			resp.transaction = intent.getStringExtra(BaseResp.KEY_TRANSACTION);
			handler.onResp(resp);
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				WXMediaMessage m = send.message;
				Log.i(TAG, "sendReq app=" + appId + " scene=" + send.scene
						+ " transaction=" + send.transaction
						+ " title=" + (m != null ? m.title : null)
						+ " description=" + (m != null ? m.description : null)
						+ " url=" + (m != null && m.mediaObject != null ? m.mediaObject.webpageUrl : null)
						+ " thumb=" + (m != null && m.thumbData != null ? m.thumbData.length + " bytes" : "none"));
			} else {
				Log.i(TAG, "sendReq app=" + appId + " " + req);
			}
			lastRequest = req;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return SUPPORT_API;
		}
	}
}
