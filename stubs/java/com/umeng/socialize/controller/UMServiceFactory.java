// Stand-in for the Umeng social SDK's UMServiceFactory: hands out a UMSocialService per call.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService(descriptor);
	}
}
