/*
 * Gson model for a top-level post, with Lombok making the accessors. It holds the same fields as
 * DuoshuoChild, without parentName, and adds childrenArray, a list of strings next to the nested
 * children. Each reply in children is a DuoshuoChild, which can hold further replies of its own. A
 * missing int stays 0 and a missing list or object stays null.
 */
package com.veltavo.lol.doubi.module.details.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class DuoshuoParentPosts {
	 @Getter @Setter @Expose @SerializedName(value = "agent")private String agent;
	 @Getter @Setter @Expose @SerializedName(value = "author")private DuoshuoAuthor author;
	 @Getter @Setter @Expose @SerializedName(value = "author_id")private int author_id;
	 @Getter @Setter @Expose @SerializedName(value = "author_key")private String author_key;
	 /**
	  * Nested replies are DuoshuoChild objects, so their own children lists continue the tree to
	  * any depth.
	  */
	 @Getter @Setter @Expose @SerializedName(value = "children")private List<DuoshuoChild> children;
	 @Getter @Setter @Expose @SerializedName(value = "childrenArray")private List<String> childrenArray;
	 @Getter @Setter @Expose @SerializedName(value = "comments")private int comments;
	 @Getter @Setter @Expose @SerializedName(value = "created_at")private String created_at;
	 @Getter @Setter @Expose @SerializedName(value = "likes")private int likes;
	 @Getter @Setter @Expose @SerializedName(value = "message")private String message;
	 @Getter @Setter @Expose @SerializedName(value = "parent_id")private String parent_id;
	 @Getter @Setter @Expose @SerializedName(value = "parents")private List<String> parents;
	 @Getter @Setter @Expose @SerializedName(value = "post_id")private String post_id;
	 @Getter @Setter @Expose @SerializedName(value = "privileges")private List<Boolean> privileges;
	 @Getter @Setter @Expose @SerializedName(value = "reports")private int reports;
	 @Getter @Setter @Expose @SerializedName(value = "reposts")private int reposts;
	 @Getter @Setter @Expose @SerializedName(value = "root_id")private String root_id;
	 @Getter @Setter @Expose @SerializedName(value = "source")private String source;
	 @Getter @Setter @Expose @SerializedName(value = "status")private String status;
	 @Getter @Setter @Expose @SerializedName(value = "thread_id")private String thread_id;
	 @Getter @Setter @Expose @SerializedName(value = "type")private String type;
}
