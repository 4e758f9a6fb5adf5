/*
 * Gson model for a reply, nested through children to any depth. Each field carries @Expose, so a
 * Gson set to require it still reads the field from the JSON key in @SerializedName. A missing int
 * stays 0 and a missing object or list stays null.
 */
package com.veltavo.lol.doubi.module.details.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class DuoshuoChild {
	@Getter @Setter @Expose @SerializedName("agent") private String agent;
	@Getter @Setter @Expose @SerializedName("author") private DuoshuoAuthor author;
	@Getter @Setter @Expose @SerializedName("author_id") private int author_id;
	@Getter @Setter @Expose @SerializedName("author_key") private String author_key;
	@Getter @Setter @Expose @SerializedName("children") private List<DuoshuoChild> children;
	@Getter @Setter @Expose @SerializedName("comments") private int comments;
	@Getter @Setter @Expose @SerializedName("created_at") private String created_at;
	@Getter @Setter @Expose @SerializedName("likes") private int likes;
	@Getter @Setter @Expose @SerializedName("message") private String message;
	@Getter @Setter private String parentName;
	@Getter @Setter @Expose @SerializedName("parent_id") private String parent_id;
	@Getter @Setter @Expose @SerializedName("parents") private List<String> parents;
	@Getter @Setter @Expose @SerializedName("post_id") private String post_id;
	@Getter @Setter @Expose @SerializedName("privileges") private List<Boolean> privileges;
	@Getter @Setter @Expose @SerializedName("reports") private int reports;
	@Getter @Setter @Expose @SerializedName("reposts") private int reposts;
	@Getter @Setter @Expose @SerializedName("root_id") private String root_id;
	@Getter @Setter @Expose @SerializedName("source") private String source;
	@Getter @Setter @Expose @SerializedName("status") private String status;
	@Getter @Setter @Expose @SerializedName("thread_id") private String thread_id;
	@Getter @Setter @Expose @SerializedName("type") private String type;
}
