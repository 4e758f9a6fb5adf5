// Stand-in for the WeChat SDK's BaseResp: the client's answer to a request; toBundle writes it
// into a Bundle (IWXAPI.handleIntent reads the same keys back from an Intent).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class BaseResp {
	static final String KEY_ERR_CODE = "wx_resp_errcode";
	static final String KEY_ERR_STR = "wx_resp_errstr";
	static final String KEY_TRANSACTION = "wx_resp_transaction";

	public int errCode;
	public String errStr;
	public String transaction;

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_ERR_CODE, errCode);
		bundle.putString(KEY_ERR_STR, errStr);
		bundle.putString(KEY_TRANSACTION, transaction);
	}
}
