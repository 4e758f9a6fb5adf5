/*
 * Gson bean carrying two comment permission flags, read from JSON keys "delete" and "moderate".
 * Both are primitive booleans, so a missing key leaves its flag false. Both carry @Expose, so they
 * stay mapped when Gson skips unexposed fields.
 */
package com.veltavo.lol.doubi.module.details.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 
 *
 * @ClassName: DuoshuoPrivileges
 * @Description: 评论权限
 *
 */
public class DuoshuoPrivileges {
	
	
	 
	
	/**
	 * 是否删除评论权限
	 */
	@Expose
	@SerializedName("delete")
	private boolean delete;
	

	/**
	 * 是否修改评论权限
	 */
	@Expose
	@SerializedName("moderate")
	private boolean moderate;
	

	public boolean isDelete() {
		return delete;
	}

	
	public boolean isModerate() {
		return moderate;
	}
	

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public void setModerate(boolean moderate) {
		this.moderate = moderate;
	}

}
