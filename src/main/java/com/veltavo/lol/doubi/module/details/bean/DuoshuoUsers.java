/*
 * Gson bean for one commenter, as held in the users map of DuoshuoResult, with each field read
 * from the JSON key of the same name. The threads and comments counts are ints defaulting to 0,
 * and text fields default to null.
 */
package com.veltavo.lol.doubi.module.details.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 
 *
 * @ClassName: DuoshuoUsers
 * @Description: 评论者信息
 *
 */
public class DuoshuoUsers {

	/**
	 * user_id 用户UID
	 */
	@Expose
	@SerializedName("user_id")
	private String user_id;

	/**
	 * name 用户名
	 */
	@Expose
	@SerializedName("name")
	private String name;

	/**
	 * avatar_url 用户头像
	 */
	@Expose
	@SerializedName("avatar_url")
	private String avatar_url;

	/**
	 * threads 回复主题数
	 */
	@Expose
	@SerializedName("threads")
	private int threads;

	/**
	 * url 个人中心
	 */
	@Expose
	@SerializedName("url")
	private String url;

	/**
	 * social_uid第三方网站UID
	 */
	@Expose
	@SerializedName("social_uid")
	private Map<String, String> social_uid;

	/**
	 * comments评论数
	 */
	@Expose
	@SerializedName("comments")
	private int comments;

	/**
	 * Kept as a String rather than a number, so callers compare ids as text.
	 */
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	/**
	 * Primitive int read from "threads", so a missing key reads as 0 rather than null.
	 */
	public int getThreads() {
		return threads;
	}

	public void setThreads(int threads) {
		this.threads = threads;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Keyed by the raw JSON keys under "social_uid", so any site present in the response becomes
	 * an entry; null when the key is absent.
	 */
	public Map<String, String> getSocial_uid() {
		return social_uid;
	}

	public void setSocial_uid(Map<String, String> social_uid) {
		this.social_uid = social_uid;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

}
