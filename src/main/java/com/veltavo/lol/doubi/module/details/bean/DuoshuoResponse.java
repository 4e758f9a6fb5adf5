/*
 * Gson bean for one comment returned after a reply, nested under "comment" in DuoshuoReplyResult.
 * Each field maps to the JSON key of the same name. The ids are boxed Long and stay null when
 * absent, while likes and reports are primitive ints that fall back to 0. The nested author object
 * is parsed from "author" but left out of toString, which prints every other field.
 */
package com.veltavo.lol.doubi.module.details.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 
 *
 * @ClassName: DuoshuoResponse
 * @Description: 回复数据
 *
 */
public class DuoshuoResponse {
	
	/**
	 * post_id: 评论ID
	 */
	@Expose
	@SerializedName("post_id")
	private Long post_id;
	

	/**
	 * parent_id: 回复评论ID
	 */
	@Expose
	@SerializedName("parent_id")
	private Long parent_id;
	
	/**
	 * thread_id: 评论主题ID
	 */
	@Expose
	@SerializedName("thread_id")
	private Long thread_id;
	
	
	/**
	 * status: 评论状态
	 */
	@Expose
	@SerializedName("status")
	private String status;
	
	/**
	 * source: 评论来源
	 */
	@Expose
	@SerializedName("source")
	private String source;
	
	/**
	 * author_key: 评论用户key
	 */
	@Expose
	@SerializedName("author_key")
	private String author_key;
	
	
	/**
	 * author_name: 评论用户名称
	 */
	@Expose
	@SerializedName("author_name")
	private String author_name;
	
	
	/**
	 * author_url: 评论用户Url
	 */
	@Expose
	@SerializedName("author_url")
	private String author_url;
	
	/**
	 * message: 评论内容
	 */
	@Expose
	@SerializedName("message")
	private String message;
	
	/**
	 * created_at: 评论发表时间
	 */
	@Expose
	@SerializedName("created_at")
	private String created_at;
	
	
	/**
	 * likes
	 */
	@Expose
	@SerializedName("likes")
	private int likes;
	
	/**
	 * reports
	 */
	@Expose
	@SerializedName("reports")
	private int reports;
	
	
	/**
	 * comments
	 */
	@Expose
	@SerializedName("comments")
	private String comments;
	
	
	/**
	 * reposts
	 */
	@Expose
	@SerializedName("reposts")
	private String reposts;
	
	
	/**
	 * type
	 */
	@Expose
	@SerializedName("type")
	private String type;
	
	/**
	 * author
	 */
	@Expose
	@SerializedName("author")
	private DuoshuoReplyAuthor author;
	
	

	/**
	 * Holds the parsed "author" object, kept separate from the flat author_key, author_name and
	 * author_url strings read from the same record.
	 */
	public DuoshuoReplyAuthor getAuthor() {
		return author;
	}


	public String getAuthor_key() {
		return author_key;
	}


	public String getAuthor_name() {
		return author_name;
	}


	public String getAuthor_url() {
		return author_url;
	}


	/**
	 * Comes back as a String here, whereas DuoshuoThread and DuoshuoUsers read "comments" as an
	 * int.
	 */
	public String getComments() {
		return comments;
	}



	/**
	 * Returned as the raw JSON text; no date parsing happens in this class.
	 */
	public String getCreated_at() {
		return created_at;
	}


	public int getLikes() {
		return likes;
	}


	public String getMessage() {
		return message;
	}

	

	/**
	 * May be null, for example when the JSON omits "parent_id"; unboxing it to long would then
	 * throw NullPointerException.
	 */
	public Long getParent_id() {
		return parent_id;
	}



	/**
	 * Boxed Long that is null if "post_id" was missing, so check it before unboxing.
	 */
	public Long getPost_id() {
		return post_id;
	}


	public int getReports() {
		return reports;
	}


	/**
	 * Kept as a String, while DuoshuoThread maps its own "reposts" key to an int.
	 */
	public String getReposts() {
		return reposts;
	}


	public String getSource() {
		return source;
	}


	public String getStatus() {
		return status;
	}


	/**
	 * A Long here, but DuoshuoThread keeps its thread_id as a String, so comparing the two needs a
	 * conversion.
	 */
	public Long getThread_id() {
		return thread_id;
	}

	

	public String getType() {
		return type;
	}


	
	public void setAuthor(DuoshuoReplyAuthor author) {
		this.author = author;
	}

	public void setAuthor_key(String author_key) {
		this.author_key = author_key;
	}


	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}



	public void setAuthor_url(String author_url) {
		this.author_url = author_url;
	}


	public void setComments(String comments) {
		this.comments = comments;
	}


	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}


	public void setLikes(int likes) {
		this.likes = likes;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	public void setParent_id(Long parent_id) {
		this.parent_id = parent_id;
	}


	public void setPost_id(Long post_id) {
		this.post_id = post_id;
	}


	public void setReports(int reports) {
		this.reports = reports;
	}


	public void setReposts(String reposts) {
		this.reposts = reposts;
	}



	public void setSource(String source) {
		this.source = source;
	}

	public void setStatus(String status) {
		this.status = status;
	}


	public void setThread_id(Long thread_id) {
		this.thread_id = thread_id;
	}


	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Concatenates fields directly, so null ids and strings print as "null".
	 */
	@Override
	public String toString() {
		return "DuoshuoResponse [post_id=" + post_id + ", parent_id="
				+ parent_id + ", thread_id=" + thread_id + ", status=" + status
				+ ", source=" + source + ", author_key=" + author_key
				+ ", author_name=" + author_name + ", author_url=" + author_url
				+ ", message=" + message + ", created_at=" + created_at
				+ ", likes=" + likes + ", reports=" + reports + ", comments="
				+ comments + ", reposts=" + reposts + ", type=" + type + "]";
	}





}
