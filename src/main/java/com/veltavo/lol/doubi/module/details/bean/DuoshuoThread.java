/*
 * Gson bean for the article a comment thread belongs to, mapping each field to the JSON key of the
 * same name. Counts such as likes, comments, views and the repost totals are primitive ints that
 * default to 0 when missing. Ids, url, title, time and excerpt stay as strings that default to
 * null.
 */
package com.veltavo.lol.doubi.module.details.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 
 *
 * @ClassName: DuoshuoThread
 * @Description: 文章信息
 *
 */
public class DuoshuoThread {

	/**
	 * 点赞数
	 */
	@Expose
	@SerializedName("likes")
	private int likes;

	/**
	 * comments:评论数
	 */
	@Expose
	@SerializedName("comments")
	private int comments;

	/**
	 * thread_id 文章ID
	 */
	@Expose
	@SerializedName("thread_id")
	private String thread_id;

	/**
	 * thread_key:文章KEY
	 */
	@Expose
	@SerializedName("thread_key")
	private String thread_key;

	/**
	 * URL:文章完整URL
	 */
	@Expose
	@SerializedName("url")
	private String url;

	/**
	 * title:文章标题
	 */
	@Expose
	@SerializedName("title")
	private String title;

	/**
	 * created_at:文章创建时间
	 */
	@Expose
	@SerializedName("created_at")
	private String created_at;

	/**
	 * excerpt:文章摘要
	 */
	@Expose
	@SerializedName("excerpt")
	private String excerpt;

	/**
	 * agent
	 */
	@Expose
	@SerializedName("agent")
	private String agent;

	/**
	 * dislikes
	 */
	@Expose
	@SerializedName("dislikes")
	private int dislikes;

	/**
	 * reposts
	 */
	@Expose
	@SerializedName("reposts")
	private int reposts;

	/**
	 * qqt_reposts
	 */
	@Expose
	@SerializedName("qqt_reposts")
	private int qqt_reposts;

	/**
	 * weibo_reposts
	 */
	@Expose
	@SerializedName("weibo_reposts")
	private int weibo_reposts;

	/**
	 * views
	 */
	@Expose
	@SerializedName("views")
	private int views;

	/**
	 * user_vote
	 */
	@Expose
	@SerializedName("user_vote")
	private int user_vote;

	
	/**
	 * Read as an int from "user_vote" with no range check; 0 when the key is absent.
	 */
	public int getUser_vote() {
		return user_vote;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public void setUser_vote(int user_vote) {
		this.user_vote = user_vote;
	}

	/**
	 * Stored apart from reposts and qqt_reposts; no code here sums or compares the three counts.
	 */
	public int getWeibo_reposts() {
		return weibo_reposts;
	}

	public void setWeibo_reposts(int weibo_reposts) {
		this.weibo_reposts = weibo_reposts;
	}

	public int getDislikes() {
		return dislikes;
	}

	public void setDislikes(int dislikes) {
		this.dislikes = dislikes;
	}

	public int getReposts() {
		return reposts;
	}

	public void setReposts(int reposts) {
		this.reposts = reposts;
	}

	public int getQqt_reposts() {
		return qqt_reposts;
	}

	public void setQqt_reposts(int qqt_reposts) {
		this.qqt_reposts = qqt_reposts;
	}

	/**
	 * Raw "agent" text, kept as a String with no parsing.
	 */
	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	/**
	 * An int here, whereas DuoshuoResponse reads its own "comments" key as a String.
	 */
	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	/**
	 * A String here, while DuoshuoResponse keeps thread_id as a Long, so matching a reply to this
	 * thread needs a conversion.
	 */
	public String getThread_id() {
		return thread_id;
	}

	public void setThread_id(String thread_id) {
		this.thread_id = thread_id;
	}

	/**
	 * Read from "thread_key" and separate from thread_id; nothing here derives one from the other.
	 */
	public String getThread_key() {
		return thread_key;
	}

	public void setThread_key(String thread_key) {
		this.thread_key = thread_key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Raw "created_at" text; no date parsing happens in this class.
	 */
	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getExcerpt() {
		return excerpt;
	}

	public void setExcerpt(String excerpt) {
		this.excerpt = excerpt;
	}
}
