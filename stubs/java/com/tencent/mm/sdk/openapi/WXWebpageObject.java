// Stand-in for the WeChat SDK's WXWebpageObject: a web page to share by URL.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	private static final int MAX_URL_LENGTH = 10240;

	public String webpageUrl;

	public boolean checkArgs() {
		return webpageUrl != null && webpageUrl.length() > 0
				&& webpageUrl.length() <= MAX_URL_LENGTH;
	}
}
