/*
 * Gson bean for the outcome of a reply request. JSON keys "code", "msg" and "comment" fill code,
 * errorMessage and the nested DuoshuoResponse. errorCode has no JSON annotations and is left out
 * of toString.
 */
package com.veltavo.lol.doubi.module.details.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 
 *
 * @ClassName: DuoshuoReplyResult
 * @Description: 回复Result
 *
 */
public class DuoshuoReplyResult {

	/**
	 * Status values for code, which starts at -1 and so equals ERROR_NET until the JSON or setCode
	 * supplies another value. OK here is 0, unlike DuoshuoResult.OK, which is -5.
	 */
	public static final int ERROR_NO_RESULT = 1;// result为空
	public static final int OK = 0;// 正确
	public static final int ERROR_NET = -1;// 网络不通
	public static final int ERROR_NO_PERMISSION = 2; // 没有权限
	
	public static final int ERROR_NEED_LOGIN = 6; // 需要登录
	public static final int ERROR_OTHER_ERROR = 7; // 其他错误
	
	
	/**
	 * code: 错误代码
	 */
	@Expose
	@SerializedName("code")
	private int code = -1;

	/**
	 * errorMessage: 错误信息
	 */
	@Expose
	@SerializedName("msg")
	private String errorMessage;

	/**
	 * 评论回复
	 */
	@Expose
	@SerializedName("comment")
	private DuoshuoResponse response;

	private int errorCode = 0;

	public int getCode() {
		return code;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public DuoshuoResponse getResponse() {
		return response;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setResponse(DuoshuoResponse response) {
		this.response = response;
	}

	@Override
	public String toString() {
		return "DuoshuoReplyResult [code=" + code + ", errorMessage="
				+ errorMessage + ", response=" + response + "]";
	}

}
