// Stand-in for the Weibo SDK's request parameters (obfuscated class "d" of package ...sdk.net,
// as called): the app key and the name/value pairs of an OpenAPI request.
package com.sina.weibo.sdk.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class d {
	private final String appKey;
	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	public d(String appKey) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}

	public void put(String key, String value) {
		params.add(new BasicNameValuePair(key, value));
	}

	public List<NameValuePair> getParams() {
		return params;
	}
}
