package com.veltavo.lol.doubi.module.details.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

/**
 * Author of a reply just posted, as returned with the new post.
 */
public class DuoshuoReplyAuthor {
	@Getter @Setter @Expose @SerializedName("avatar_url") private String avatar_url;
	@Getter @Setter @Expose @SerializedName("name") private String name;
	@Getter @Setter @Expose @SerializedName("url") private String url;
	@Getter @Setter @Expose @SerializedName("user_id") private String user_id;
}
