/*
 * Gson bean for a comment list response. Besides the string lists "response" and "hotPosts", it
 * holds cursor, options and thread objects and string-keyed maps of parent posts and users. The
 * raw server "code" is kept as is, and getErrorCode turns any non-zero code into one of the app's
 * own error values through getErrorCodeFromApiError. A zero code leaves whatever errorCode holds,
 * which starts at OK.
 */
package com.veltavo.lol.doubi.module.details.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * 
 *
 * @ClassName: DuoshuoResult
 * @Description: 评论
 *
 */
public class DuoshuoResult {

	// 多说错误信息
	public static final int duoshuoOK = 0;
	/**
	 * Server error numbers recognised by getErrorCodeFromApiError; any code not listed here falls
	 * to ERROR_NO_RESULT.
	 */
	private static final int API_ERROR_NEED_LOGIN = 100000;
	private static final int API_ERROR_PARAMETER_ERROR = 100001;
	private static final int API_ERROR_API_OUTDATE = 100002;
	private static final int API_ERROR_SIGN_IN_FORBIDDEN = 100003;
	private static final int API_ERROR_UPDATE_DB_FAILED = 100007;

	private static final int BBS_API_ERROR_LOGIN_ERROR = 100101;
	private static final int BBS_API_ERROR_SIGN_ERROR = 131;

	// 非多说错误信息
	public static final int ERROR_NO_RESULT = 1;// result为空
	/**
	 * OK is -5, unlike DuoshuoReplyResult.OK, which is 0, and it is also the starting value of
	 * errorCode.
	 */
	public static final int OK = -5;// 正确
	public static final int ERROR_NET = -1;// 网络不通
	public static final int ERROR_NO_PERMISSION = 2; // 没有权限

	public static final int ERROR_NEED_LOGIN = 6; // 需要登录
	public static final int ERROR_OTHER_ERROR = 7; // 其他错误

	/**
	 * code: 错误代码
	 */
	@Expose
	@SerializedName("code")
	private int code;

	/**
	 * duoshuoCursor
	 */
	@Expose
	@SerializedName("cursor")
	private DuoshuoCursor duoshuoCursor;

	/**
	 * duoshuoOptions
	 */
	@Expose
	@SerializedName("options")
	private DuoshuoOptions duoshuoOptions;

	/**
	 * duoshuoParentPosts
	 */
	@Expose
	@SerializedName("parentPosts")
	private Map<String, DuoshuoParentPosts> duoshuoParentPosts;

	/**
	 * duoshuoThread
	 */
	@Expose
	@SerializedName("thread")
	private DuoshuoThread duoshuoThread;

	/**
	 * duoshuoUsers
	 */
	@Expose
	@SerializedName("users")
	private Map<String, DuoshuoUsers> duoshuoUsers;

	/**
	 * response: 评论列表
	 */
	@Expose
	@SerializedName("response")
	private List<String> response;

	/**
	 * hotPosts: 评论热点
	 */
	@Expose
	@SerializedName("hotPosts")
	private List<String> hotPosts;

	/**
	 * errorCode: 自己添加的错误代码
	 */
	private int errorCode = -5;

	/**
	 * Maps a server code to an app code. For example, 100001 gives ERROR_OTHER_ERROR (7), 131
	 * gives ERROR_NEED_LOGIN (6), and an unlisted 5 gives ERROR_NO_RESULT (1).
	 */
	private int getErrorCodeFromApiError(int apiError) {
		int errorCode;
		switch (apiError) {

		case API_ERROR_NEED_LOGIN:
		case BBS_API_ERROR_LOGIN_ERROR:
		case BBS_API_ERROR_SIGN_ERROR:
			errorCode = ERROR_NEED_LOGIN;

			break;
		case API_ERROR_PARAMETER_ERROR:
		case API_ERROR_API_OUTDATE:
		case API_ERROR_SIGN_IN_FORBIDDEN:
		case API_ERROR_UPDATE_DB_FAILED:
			errorCode = ERROR_OTHER_ERROR;
			break;
		// Zero never reaches here from getErrorCode, so on that path this branch covers only
		// unknown non-zero codes.
		default:
			errorCode = ERROR_NO_RESULT;
			break;
		}
		return errorCode;
	}

	public int getCode() {
		return code;
	}

	public DuoshuoCursor getDuoshuoCursor() {
		return duoshuoCursor;
	}

	public DuoshuoOptions getDuoshuoOptions() {
		return duoshuoOptions;
	}

	public Map<String, DuoshuoParentPosts> getDuoshuoParentPosts() {
		return duoshuoParentPosts;
	}

	public DuoshuoThread getDuoshuoThread() {
		return duoshuoThread;
	}

	public Map<String, DuoshuoUsers> getDuoshuoUsers() {
		return duoshuoUsers;
	}

	/**
	 * A non-zero code overwrites errorCode with its mapped value on every call, so a value passed
	 * to setErrorCode survives only while code is 0. For example, code 0 after
	 * setErrorCode(ERROR_NET) returns -1, but code 100000 returns 6.
	 */
	public int getErrorCode() {
		if (code != 0) {
			errorCode = getErrorCodeFromApiError(code);
		}
		return errorCode;
	}

	public List<String> getHotPosts() {
		return hotPosts;
	}

	public List<String> getResponse() {
		return response;
	}

	/**
	 * True only when the server code is 0; it ignores errorCode.
	 */
	public boolean isHasReturnValidCodeDuoshuo() {
		return getCode() == duoshuoOK;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setDuoshuoCursor(DuoshuoCursor duoshuoCursor) {
		this.duoshuoCursor = duoshuoCursor;
	}

	public void setDuoshuoOptions(DuoshuoOptions duoshuoOptions) {
		this.duoshuoOptions = duoshuoOptions;
	}

	public void setDuoshuoParentPosts(
			Map<String, DuoshuoParentPosts> duoshuoParentPosts) {
		this.duoshuoParentPosts = duoshuoParentPosts;
	}

	public void setDuoshuoThread(DuoshuoThread duoshuoThread) {
		this.duoshuoThread = duoshuoThread;
	}

	public void setDuoshuoUsers(Map<String, DuoshuoUsers> duoshuoUsers) {
		this.duoshuoUsers = duoshuoUsers;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setHotPosts(List<String> hotPosts) {
		this.hotPosts = hotPosts;
	}

	public void setResponse(List<String> response) {
		this.response = response;
	}

}
