/*
 * Gson model for a comment author, with Lombok making the accessors; social_uid maps each network
 * name to that user's id there.
 */
package com.veltavo.lol.doubi.module.details.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class DuoshuoAuthor {
	@Getter @Setter @Expose @SerializedName("avatar_url") private String avatar_url;
	@Getter @Setter @Expose @SerializedName("comments") private int comments;
	@Getter @Setter @Expose @SerializedName("name") private String name;
	@Getter @Setter @Expose @SerializedName("social_uid") private Map<String,String> social_uid;
	@Getter @Setter @Expose @SerializedName("threads") private int threads;
	@Getter @Setter @Expose @SerializedName("url") private String url;
	@Getter @Setter @Expose @SerializedName("user_id") private String user_id;
}
