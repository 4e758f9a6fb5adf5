/*
 * Gson bean holding a single Weibo user id from JSON key "weibo"; DuoshuoUsers reads "social_uid"
 * as a plain string map instead of using this class.
 */
package com.veltavo.lol.doubi.module.details.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 
 *
 * @ClassName: DuoshuoSocialUid
 * @Description: 第三方社交网站UID
 *
 */
public class DuoshuoSocialUid {
	
	/**
	 * 微博UID
	 */
	@Expose
	@SerializedName("weibo")
	private String weibo;

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}
}
