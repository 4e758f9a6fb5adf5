/*
 * Gson model for the comment service's option flags, with Lombok making the accessors. Fields are
 * primitives or strings, so a key that is missing from the JSON leaves a boolean false, an int 0
 * and a string null. Every field is marked @Expose, so a Gson built to read only exposed fields
 * still fills all of them, each from the key named in its @SerializedName.
 */
package com.veltavo.lol.doubi.module.details.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

public class DuoshuoOptions {
	 @Getter @Setter @Expose @SerializedName(value = "auth_in_win")private boolean auth_in_win;
	 @Getter @Setter @Expose @SerializedName(value = "deny_anonymous")private boolean deny_anonymous;
	 /**
	  * The JSON key here is in camelCase, unlike the snake_case keys of the other fields, and must
	  * match exactly.
	  */
	 @Getter @Setter @Expose @SerializedName(value = "formPosition")private String formPosition;
	 @Getter @Setter @Expose @SerializedName(value = "hot_posts")private int hot_posts;
	 @Getter @Setter @Expose @SerializedName(value = "like_thread_enabled")private boolean like_thread_enabled;
	 @Getter @Setter @Expose @SerializedName(value = "limit")private int limit;
	 @Getter @Setter @Expose @SerializedName(value = "max_depth")private int max_depth;
	 @Getter @Setter @Expose @SerializedName(value = "message")private String message;
	 @Getter @Setter @Expose @SerializedName(value = "mzadx_id")private String mzadx_id;
	 @Getter @Setter @Expose @SerializedName(value = "order")private String order;
	 @Getter @Setter @Expose @SerializedName(value = "parse_html_enabled")private boolean parse_html_enabled;
	 @Getter @Setter @Expose @SerializedName(value = "poweredby_text")private String poweredby_text;
	 @Getter @Setter @Expose @SerializedName(value = "require_guest_email")private boolean require_guest_email;
	 @Getter @Setter @Expose @SerializedName(value = "require_guest_url")private boolean require_guest_url;
	 @Getter @Setter @Expose @SerializedName(value = "show_context")private boolean show_context;
	 @Getter @Setter @Expose @SerializedName(value = "show_qqt")private boolean show_qqt;
	 @Getter @Setter @Expose @SerializedName(value = "show_reposts")private boolean show_reposts;
	 @Getter @Setter @Expose @SerializedName(value = "show_weibo")private boolean show_weibo;
	 @Getter @Setter @Expose @SerializedName(value = "source")private String source;
	 @Getter @Setter @Expose @SerializedName(value = "use_images")private boolean use_images;
	 @Getter @Setter @Expose @SerializedName(value = "use_smilies")private boolean use_smilies;
}
