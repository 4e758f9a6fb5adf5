// Stand-in for the Umeng social SDK's SocializeListeners.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeListeners {

	public interface DirectShareListener {
		void onAuthenticated(SHARE_MEDIA platform);

		void onOauthComplete(String uid, SHARE_MEDIA platform);
	}
}
