// Stand-in for the Weibo SDK's auth listener (obfuscated interface "c", as called):
// a() cancelled, a(Bundle) completed with uid / access_token / expires_in, a(b.c) failed.
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c {
	void a();

	void a(Bundle values);

	void a(com.sina.weibo.sdk.b.c exception);
}
