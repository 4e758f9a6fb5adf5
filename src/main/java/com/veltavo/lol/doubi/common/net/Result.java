/*
 * Models a server response: code and msg, plus a ContentResult under "result" that carries the
 * payload and paging cursor. Gson fills only code, msg and contentResult, while errorCode, total
 * and pageNumber are set locally through setters. getErrorCode derives the local error from the
 * server code whenever that code is nonzero, overriding any errorCode set before. getErrorTips
 * turns local error codes into user-facing strings.
 */
package com.veltavo.lol.doubi.common.net;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.veltavo.lol.doubi.R;

public class Result<T> {
	@Expose
	@SerializedName("result")
	private ContentResult<T> contentResult;

	@Expose
	private String msg;
	@Expose
	private int code;
	/**
	 * Starts at 0, which is OK. setErrorCode writes it, and getErrorCode rewrites it whenever code
	 * is nonzero.
	 */
	private int errorCode=0;
	private int total;
	private int pageNumber;

	public Result() {

	}

	/**
	 * Wraps the content in a new ContentResult so getResult and setDownOffset work without a
	 * parsed response. The no-arg constructor leaves contentResult null.
	 */
	public Result(T content) {
		contentResult=new ContentResult<T>(content);
	}

	public Result(int errorCode, T content) {
		this.errorCode = errorCode;
		contentResult=new ContentResult<T>(content);
	}

	/**
	 * 将接口返回的错误码映射为本地错误类型
	 */
	private int getErrorCodeFromApiError(int errorCode) {
		// The five general API errors map to ERROR_OTHER_ERROR. Need-login, BBS login and BBS sign
		// errors map to ERROR_NEED_LOGIN. Every other BBS code breaks out to ERROR_NO_RESULT, as
		// does any unlisted code. Example: 100000 gives 6, 101001 gives 1 and 200 gives 1.
		switch (errorCode) {
		case API_ERROR_PARAMETER_ERROR:
		case API_ERROR_API_OUTDATE:
		case API_ERROR_SIGN_IN_FORBIDDEN:
		case API_ERROR_UPDATE_DB_FAILED:
		case API_ERROR_INVALID_GOODS_ID:
			return ERROR_OTHER_ERROR;
		case API_ERROR_NEED_LOGIN:
			return ERROR_NEED_LOGIN;
		case BBS_API_ERROR_REPLY_POST_ERROR:
			break;
		case BBS_API_ERROR_PUBLISH_POST_ERROR:
			break;
		case BBS_API_ERROR_COLLECT_OR_CANCEL_ERROR:
			break;
		case BBS_API_ERROR_MY_POSTS_ERROR:
			break;
		case BBS_API_ERROR_COLLOECT_POSTS_ERROR:
			break;
		case BBS_API_ERROR_USER_GAME_INFO_ERROR:
			break;
		case BBS_API_ERROR_LOGIN_ERROR:
			return ERROR_NEED_LOGIN;
		case BBS_API_ERROR_DB_ERROR:
			break;
		case BBS_API_ERROR_FID_ERROR:
			break;
		case BBS_API_ERROR_SIGN_ERROR:
			return ERROR_NEED_LOGIN;
		case BBS_API_ERROR_NO_API:
			break;
		case BBS_API_ERROR_NO_API_FILE:
			break;
		case BBS_API_ERROR_API_PARAM_ERROR:
			break;
		case BBS_API_ERROR_POST_DETAIL_ERROR:
			break;
		case BBS_API_ERROR_POSTS_API_ERROR:
			break;
		default:
			return ERROR_NO_RESULT;
		}
		return ERROR_NO_RESULT;
	}

	/**
	 * 根据对应的错误码隐射对应的提示语
	 * 
	 * @param defTips
	 *            默认提示语
	 */
	public static String getErrorTips(Context context, int errorCode,
			String defTips) {
		// Only ERROR_NET and ERROR_NEED_LOGIN have their own strings. ERROR_NO_PERMISSION and
		// every other code return defTips as given.
		switch (errorCode) {
		case Result.ERROR_NET:
			return context.getString(R.string.net_error_retry_tips);
		case Result.ERROR_NEED_LOGIN:
			return context.getString(R.string.reLogin_retry_tips);
		case ERROR_NO_PERMISSION:
			break;
		default:
			break;
		}
		return defTips;
	}

	public int getCode() {
		return code;
	}

	public ContentResult<T> getContentResult() {
		return contentResult;
	}

	/**
	 * 得到恳求状况码
	 */
	public int getErrorCode() {
		// The server code wins: code 100002 turns errorCode into 7 even after
		// setErrorCode(ERROR_NET). A code of 200 maps to ERROR_NO_RESULT here, while
		// isHasReturnValidCodeSimulator compares the raw code.
		if (code != 0) {
			errorCode = getErrorCodeFromApiError(code);
		}
		return errorCode;
	}

	public String getMsg() {
		return msg;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * get down offset, use for load more
	 */
	public String getDownOffset() {
		// Returns an empty string rather than null when contentResult is null.
		return contentResult != null ? contentResult.downOffset : "";
	}

	/**
	 * get data.
	 */
	public T getResult() {
		// Requires contentResult to be non-null. After the no-arg constructor, or a parsed
		// response lacking "result", this throws NullPointerException.
		return contentResult.content;
	}

	/**
	 * get total count. use for page motion
	 */
	public int getTotal() {
		return total;
	}

	public boolean isHasReturnValidCode() {
		// True only when code is 0 and errorCode is OK. It goes through getErrorCode, so calling
		// it may rewrite errorCode.
		return getErrorCode() == OK;
	}

	/**
	 * 返回码为 simulatorOK 时视为成功
	 */
	public boolean isHasReturnValidCodeSimulator() {
		// Compares the raw server code, bypassing errorCode and the mapping.
		return getCode() == simulatorOK;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setContentResult(ContentResult<T> contentResult) {
		this.contentResult = contentResult;
	}

	/**
	 * 设置恳求状况码
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * 设置数据
	 */
	public void setResult(T result) {
		// Has the same precondition as getResult: a null contentResult throws
		// NullPointerException, whereas setDownOffset checks first and throws
		// IllegalStateException.
		contentResult.content = result;

	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setDownOffset(String downOffset) {
		if (contentResult == null)
			throw new IllegalStateException(
					"conteResult is null ,so you can't set downOffset to it !!");
		else {
			contentResult.downOffset = downOffset;
		}
	}

	/**
	 * OK and the ERROR_* values are local codes held in errorCode, while simulatorOK, API_ERROR_*
	 * and BBS_API_ERROR_* are matched against the server's code.
	 */
	public static final int OK = 0;
	/**
	 * 以 200 表示成功的返回码
	 */
	public static final int simulatorOK = 200;
	/**
	 * 没有结果数据，或者因为其他原因而异常
	 */
	public static final int ERROR_NO_RESULT = 1;
	/**
	 * 没有权限
	 */
	public static final int ERROR_NO_PERMISSION = 2;
	/**
	 * 网络异常
	 */
	public static final int ERROR_NET = -1;
	/**
	 * 需要登录验证
	 */
	public static final int ERROR_NEED_LOGIN = 6;
	/**
	 * 其他错误信息
	 */
	public static final int ERROR_OTHER_ERROR = 7;

	// #########################################
	/**
	 * 需要登录
	 */
	private static final int API_ERROR_NEED_LOGIN = 100000;
	/**
	 * 参数错误
	 */
	private static final int API_ERROR_PARAMETER_ERROR = 100001;
	/**
	 * 客户端版本太低
	 */
	private static final int API_ERROR_API_OUTDATE = 100002;
	/**
	 * 禁止登录
	 */
	private static final int API_ERROR_SIGN_IN_FORBIDDEN = 100003;
	/**
	 * 更新数据失败
	 */
	private static final int API_ERROR_UPDATE_DB_FAILED = 100007;
	/**
	 * 商品 ID 无效
	 */
	private static final int API_ERROR_INVALID_GOODS_ID = 200002;


	// ######BBS API
	/**
	 * 回复帖子失败
	 */
	private static final int BBS_API_ERROR_REPLY_POST_ERROR = 101001;
	/**
	 * 发表新帖失败
	 */
	private static final int BBS_API_ERROR_PUBLISH_POST_ERROR = 100901;
	/**
	 * 收藏或取消收藏帖子时出错
	 */
	private static final int BBS_API_ERROR_COLLECT_OR_CANCEL_ERROR = 100801;
	/**
	 * 没有该论坛频道！
	 */
	private static final int BBS_API_ERROR_FID_ERROR = 100701;
	/**
	 * 游戏用户信息出错
	 */
	private static final int BBS_API_ERROR_USER_GAME_INFO_ERROR = 100601;
	/**
	 * 我的帖子出错
	 */
	private static final int BBS_API_ERROR_MY_POSTS_ERROR = 100501;
	/**
	 * 收藏帖子出错
	 */
	private static final int BBS_API_ERROR_COLLOECT_POSTS_ERROR = 100401;
	/**
	 * 帖子正文出错
	 */
	private static final int BBS_API_ERROR_POST_DETAIL_ERROR = 100301;
	/**
	 * 帖子列表出错
	 */
	private static final int BBS_API_ERROR_POSTS_API_ERROR = 100201;
	/**
	 * 登录出错
	 */
	private static final int BBS_API_ERROR_LOGIN_ERROR = 100101;
	/**
	 * 数据库错误
	 */
	private static final int BBS_API_ERROR_DB_ERROR = 111;

	/**
	 * API 参数错误
	 */
	private static final int BBS_API_ERROR_API_PARAM_ERROR = 122;
	/**
	 * BBSAPI不存在
	 */
	private static final int BBS_API_ERROR_NO_API = 123;
	/**
	 * BBSAPI目录文件不存在
	 */
	private static final int BBS_API_ERROR_NO_API_FILE = 121;
	/**
	 * 验证出错
	 */
	private static final int BBS_API_ERROR_SIGN_ERROR = 131;
	// #############################################

}
