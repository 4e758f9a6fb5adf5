// Stand-in for the Weibo SDK's request listener (obfuscated interface "c" of package
// ...sdk.net, as called): a(String) = response body, a(b.c) = failure.
package com.sina.weibo.sdk.net;

public interface c {
	void a(String response);

	void a(com.sina.weibo.sdk.b.c exception);
}
