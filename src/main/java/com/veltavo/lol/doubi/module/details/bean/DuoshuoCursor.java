package com.veltavo.lol.doubi.module.details.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

/**
 * The "cursor" of a comment list: how many pages the thread has.
 */
public class DuoshuoCursor {
	@Getter @Setter @Expose @SerializedName("pages") private int pages;
}
