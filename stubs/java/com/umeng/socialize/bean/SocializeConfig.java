// Stand-in for the Umeng social SDK's share configuration (what UMSocialService.getConfig()
// returns).
package com.umeng.socialize.bean;

public class SocializeConfig {
	public void setDefaultShareLocation(boolean share) {
	}
}
