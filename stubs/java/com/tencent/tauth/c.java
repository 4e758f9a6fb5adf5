// Stand-in for the QQ connect SDK's result hand-off class (obfuscated name "c", as called):
// a(Intent, IUiListener) passes a login result returned to an activity on to the listener.
// The stand-in's Tencent.login answers its listener directly, so this only sees Intents that
// carry a JSON "response" extra; anything else counts as cancelled.
package com.tencent.tauth;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class c {

	public static boolean a(Intent data, IUiListener listener) {
		String response = data != null ? data.getStringExtra("response") : null;
		if (response == null) {
			listener.onCancel();
			return false;
		}
		try {
			listener.onComplete(new JSONObject(response));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, "bad response", e.getMessage()));
		}
		return true;
	}
}
