// Stand-in for the Weibo SDK's request parameters (obfuscated class "d" of package ...sdk.net,
// as called): the name/value pairs of an OpenAPI request.
package com.sina.weibo.sdk.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class d {
	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	public d(String appKey) {
	}

	public void put(String key, String value) {
		params.add(new BasicNameValuePair(key, value));
	}

	public List<NameValuePair> getParams() {
		return params;
	}
}
