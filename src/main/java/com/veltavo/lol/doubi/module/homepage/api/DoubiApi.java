/*
 * Builds a parameter map for each call to the content service (index.do, picked by "method" and
 * often "func") or the account service (client.do, picked by "module"), and sends it through
 * ApiClient. Every method makes a fresh ApiClient from the stored context, an empty object of the
 * expected result type, and a Gson TypeToken so the reply is parsed as Result<T>. Most content
 * calls carry "single"="doubi", and the user-centre ones also carry "source"="10" with userid and
 * token. The two vote methods send through logRequest and return nothing; all others return the
 * parsed Result.
 */
package com.veltavo.lol.doubi.module.homepage.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.veltavo.lol.doubi.common.net.ApiClient;
import com.veltavo.lol.doubi.common.net.HttpApi;
import com.veltavo.lol.doubi.common.net.Result;
import com.veltavo.lol.doubi.module.homepage.bean.LastestFragmentModel;
import com.veltavo.lol.doubi.module.homepage.bean.LoginModel;
import com.veltavo.lol.doubi.module.homepage.bean.PublishModel;
import com.veltavo.lol.doubi.module.homepage.bean.UserModel;
import com.veltavo.lol.doubi.module.homepage.my.DesCrypto;
import com.veltavo.lol.doubi.module.user.bean.WinAwardRecordModel;

import java.util.ArrayList;
import java.util.HashMap;

public class DoubiApi {

	private HttpApi requester;
	private Context context;

	/**
	 * Keeps the context that every request method hands to the ApiClient it creates; requester is
	 * built from the same context.
	 */
	public DoubiApi(Context context) {
		this.context = context;
		requester = new HttpApi(context);
	}

	/**
	 * 是否含有文本
	 *
	 * @param str
	 * @return
	 */
	private boolean hasText(String str) {
		// True only for a non-null, non-empty string; a string of spaces such as " " still counts
		// as text.
		if (str != null && !str.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * 登录
	 *
	 * @param userName
	 * @param password
	 * @return
	 */
	public Result<LoginModel> login(String userId, String userName, String password) {
		// Picks one of two login forms: userId plus name when both have text, otherwise name plus
		// password when both have text; userId and password go through DesCrypto.encrypt, the name
		// is sent as given. Example: userId "", name "a", password "p" fails the first test and
		// takes the second branch; if neither pair is complete, only method, single and source are
		// sent.
		ApiClient<LoginModel> client = new ApiClient<LoginModel>(
				context);
		LoginModel object = new LoginModel();
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("method", "veltavo.doubi.login_new");
		parameters.put("single", "doubi");
		if (hasText(userId) && hasText(userName)) {
			parameters.put("userid", DesCrypto.encrypt(userId));
			parameters.put("name", userName);
		} else if (hasText(userName) && hasText(password)) {
			parameters.put("name", userName);
			parameters.put("password", DesCrypto.encrypt(password));
		}
		// Put after both branches, so source is sent whichever login form was chosen.
		parameters.put("source", "10");
		// Unlike the other index.do calls, this one uses an https URL and passes (short) 1 where
		// they pass (short) 0.
		Result<LoginModel> result = client.request(parameters,
				"https://content.example/api/index.do", object,
				new TypeToken<Result<LoginModel>>() {
				}, (short) 1);
		return result;
	}

	/**
	 * 注册
	 * @param phone
	 * @param username
	 * @param verificationCode
	 * @param password
	 * @param appName
	 * @return
	 */
	public Result<LoginModel> registerApp(String phone,String username,String verificationCode,String password,String appName,String openId) {
		// Every argument is put as given with no hasText check, so a null argument ends up as a
		// null value in the HashMap; how it is sent is up to ApiClient.
		ApiClient<LoginModel> client = new ApiClient<LoginModel>(
				context);
		LoginModel object = new LoginModel();
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("module", "register_app");
		parameters.put("username", username);
		parameters.put("verification_code", verificationCode);
		parameters.put("phone_num", phone);
		parameters.put("password", password);
		parameters.put("appname", appName);
		parameters.put("openid", openId);
		// Account calls use the request overload without the trailing short argument.
		Result<LoginModel> result = client.request(parameters,
				"https://account.example/client.do", object,
				new TypeToken<Result<LoginModel>>() {
				});
		return result;
	}

	/**
	 * 请求手机验证码
	 */
    public Result<String> getVerificationCode(String phone) {
        ApiClient<String> client = new ApiClient<String>(context);
        // An empty String serves as the result object handed to ApiClient along with the
        // TypeToken.
        String object = new String();
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("module", "code");
        parameters.put("phone_num", phone);
        Result<String> result = client.request(parameters,"https://account.example/client.do", object,new TypeToken<Result<String>>() {});
        return result;
    }

	/**
	 * 登入APP
	 *
	 * @return
	 */
	public Result<LoginModel> loginApp(String loginType,
											String name, String password, String appName,String openId) {
		// Same unchecked parameter handling as registerApp; the password goes in as given here,
		// with no DesCrypto step as in login.
		ApiClient<LoginModel> client = new ApiClient<LoginModel>(
				context);
		LoginModel object = new LoginModel();
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("module", "login_app");
		parameters.put("login_type", loginType);
		parameters.put("name", name);
		parameters.put("password", password);
		parameters.put("appname", appName);
		parameters.put("openid", openId);


		Result<LoginModel> result = client.request(parameters,
				"https://account.example/client.do", object,
				new TypeToken<Result<LoginModel>>() {
				});
		return result;
	}

	/**
	 * 绑定账户
	 *
	 * @param appName
	 * @param openId
	 * @return
	 */
	public Result<LoginModel> bindAccount(String appName,
										  String openId) {
		ApiClient<LoginModel> client = new ApiClient<LoginModel>(
				context);
		LoginModel object = new LoginModel();
		HashMap<String, String> parameters = new HashMap<String, String>();
		// Only appname and openid are sent; no user id or token is added by this method.
		parameters.put("module", "bindinfo_app");
		parameters.put("appname", appName);
		parameters.put("openid", openId);

		Result<LoginModel> result = client.request(parameters,
				"https://account.example/client.do", object,
				new TypeToken<Result<LoginModel>>() {
				});
		return result;
	}

	/**
	 * 获取用户信息
	 *
	 * @param userId
	 * @param token
	 * @return
	 */
	public Result<UserModel> getUserInfo(String userId,
			String token) {
		ApiClient<UserModel> client = new ApiClient<UserModel>(
				context);
		UserModel object = new UserModel();
		HashMap<String, String> parameters = new HashMap<String, String>();
		// Same user-centre call as the favourite and award lists, with func "info" choosing user
		// details.
		parameters.put("single", "doubi");
		parameters.put("method", "veltavo.doubi.uc");
		// userid and token are sent together or not at all: if either lacks text, neither key is
		// put.
		if (hasText(userId) && hasText(token)) {
			parameters.put("userid", userId);
			parameters.put("token", token);
		}
		parameters.put("source", "10");

		parameters.put("func", "info");

		Result<UserModel> result = client.request(parameters,
				"http://content.example/api/index.do", object,
				new TypeToken<Result<UserModel>>() {
				}, (short) 0);
		return result;
	}

	/**
	 * 获取标签列表
	 *
	 * @return
	 */
	public Result<ArrayList<String>> getTags() {
		ApiClient<ArrayList<String>> client = new ApiClient<ArrayList<String>>(
				context);
		ArrayList<String> objects = new ArrayList<String>();
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("method", "veltavo.doubi.tags");
		parameters.put("single", "doubi");
		// class is fixed to "lol" here, while getLatestList takes it from the caller.
		parameters.put("class", "lol");
		Result<ArrayList<String>> result = client.request(parameters,
				"http://content.example/api/index.do", objects,
				new TypeToken<Result<ArrayList<String>>>() {
				}, (short) 0);
		return result;
	}

	/**
	 * 获取最新列表
	 *
	 * @param tag
	 *            标签
	 * @param pageOffset
	 *            当前页码
	 * @param pageSize
	 *            每页显示条数
	 * @param clazz
	 *            游戏频道
	 * @param listType
	 *            列表类型
	 * @return
	 */
	public Result<ArrayList<LastestFragmentModel>> getLatestList(
			String tag, String pageOffset, String pageSize, String clazz,
			String listType) {
		ApiClient<ArrayList<LastestFragmentModel>> client = new ApiClient<ArrayList<LastestFragmentModel>>(
				context);
		ArrayList<LastestFragmentModel> objects = new ArrayList<LastestFragmentModel>();
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("method", "veltavo.doubi.list");
		// tag and list_type are left out of the map entirely when they have no text, rather than
		// sent empty.
		if (hasText(tag)) {
			parameters.put("tag", tag);
		}
		if (hasText(listType)) {
			parameters.put("list_type", listType);
		}
		// Paging values and clazz are put unchecked, so a null from the caller becomes a null map
		// value.
		parameters.put("pageoffset", pageOffset);
		parameters.put("pagesize", pageSize);
		parameters.put("channel", "17");
		parameters.put("class", clazz);
		parameters.put("single", "doubi");

		Result<ArrayList<LastestFragmentModel>> result = client.request(
				parameters, "http://content.example/api/index.do", objects,
				new TypeToken<Result<ArrayList<LastestFragmentModel>>>() {
				}, (short) 0);
		return result;
	}

	/**
	 * 获取个人中的收藏列表
	 *
	 * @param pageOffset
	 *            当前页码
	 * @param pageSize
	 *            每页显示条数
	 * @param userId
	 *            用户Id
	 * @param token
	 *            用户token
	 * @return
	 */
	public Result<ArrayList<LastestFragmentModel>> getFavoriteList(
			String pageOffset, String pageSize, String userId, String token) {
		ApiClient<ArrayList<LastestFragmentModel>> client = new ApiClient<ArrayList<LastestFragmentModel>>(
				context);
		ArrayList<LastestFragmentModel> objects = new ArrayList<LastestFragmentModel>();
		HashMap<String, String> parameters = new HashMap<String, String>();
		// Unlike getUserInfo, userid and token are put unconditionally here.
		parameters.put("method", "veltavo.doubi.uc");
		parameters.put("single", "doubi");
		parameters.put("source", "10");
		parameters.put("func", "favorite_list");
		parameters.put("userid", userId);
		parameters.put("token", token);
		parameters.put("pageoffset", pageOffset);
		parameters.put("pagesize", pageSize);

		Result<ArrayList<LastestFragmentModel>> result = client.request(
				parameters, "http://content.example/api/index.do", objects,
				new TypeToken<Result<ArrayList<LastestFragmentModel>>>() {
				}, (short) 0);
		return result;
	}

	/**
	 * 获取个人中心的发布列表
	 *
	 * @param userId
	 * @param pageOffset
	 * @param pageSize
	 * @param token
	 * @param status
	 *            显示的状态
	 * @return
	 */
	public Result<ArrayList<PublishModel>> getPublishList(
			String userId, String pageOffset, String pageSize, String token, String status) {
		ApiClient<ArrayList<PublishModel>> client = new ApiClient<ArrayList<PublishModel>>(
				context);
		ArrayList<PublishModel> objects = new ArrayList<PublishModel>();
		HashMap<String, String> parameters = new HashMap<String, String>();
		// The only user-centre call in this class that puts no func entry; it sends a status value
		// instead.
		parameters.put("single", "doubi");
		parameters.put("method", "veltavo.doubi.uc");
		if (hasText(userId) && hasText(token)) {
			parameters.put("userid", userId);
			parameters.put("token", token);
		}
		parameters.put("source", "10");
		parameters.put("pageoffset", pageOffset);
		parameters.put("pagesize", pageSize);
		parameters.put("status", status);

		Result<ArrayList<PublishModel>> result = client.request(parameters,
				"http://content.example/api/index.do", objects,
				new TypeToken<Result<ArrayList<PublishModel>>>() {
				}, (short) 0);
		return result;
	}

	/**
	 * 获取用户中心中奖纪录
	 *
	 * @param pageOffset
	 * @param pageSize
	 * @param userId
	 * @param token
	 * @return
	 */
	public Result<ArrayList<WinAwardRecordModel>> getAwardRecords(
			String pageOffset, String pageSize, String userId, String token) {
		ApiClient<ArrayList<WinAwardRecordModel>> client = new ApiClient<ArrayList<WinAwardRecordModel>>(
				context);
		ArrayList<WinAwardRecordModel> objects = new ArrayList<WinAwardRecordModel>();
		HashMap<String, String> parameters = new HashMap<String, String>();
		// Same shape as getFavoriteList, with func "award_list" choosing the prize records.
		parameters.put("method", "veltavo.doubi.uc");
		parameters.put("single", "doubi");
		parameters.put("source", "10");
		parameters.put("func", "award_list");
		parameters.put("userid", userId);
		parameters.put("token", token);
		parameters.put("pageoffset", pageOffset);
		parameters.put("pagesize", pageSize);

		Result<ArrayList<WinAwardRecordModel>> result = client.request(
				parameters, "http://content.example/api/index.do", objects,
				new TypeToken<Result<ArrayList<WinAwardRecordModel>>>() {
				}, (short) 0);
		return result;
	}

	/**
	 * 添加喜欢
	 *
	 * @param aid
	 * @param userId
	 * @param token
	 */
	public void sendDigg(String aid, String userId, String token) {
		// Sends through logRequest, which returns nothing here, so the caller gets no reply. A
		// like is marked by "ding"="yes"; sendDislike uses the same method name with "cai"="yes"
		// instead.
		ApiClient<Object> client = new ApiClient<Object>(
				context);
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("method", "veltavo.doubi.digg.send");
		parameters.put("ding", "yes");
		parameters.put("id", aid);
		if (hasText(userId) && hasText(token)) {
			parameters.put("userid", userId);
			parameters.put("token", token);
		}
		parameters.put("send", "yes");
		parameters.put("single", "doubi");

		client.logRequest(parameters, "http://content.example/api/index.do", (short) 0);
	}

	/**
	 * 添加讨厌
	 *
	 * @param aid
	 * @param userId
	 * @param token
	 */
	public void sendDislike(String aid, String userId, String token) {
		// Identical to sendDigg except that "cai" replaces "ding".
		ApiClient<Object> client = new ApiClient<Object>(
				context);
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("method", "veltavo.doubi.digg.send");
		parameters.put("cai", "yes");
		parameters.put("id", aid);
		if (hasText(userId) && hasText(token)) {
			parameters.put("userid", userId);
			parameters.put("token", token);
		}
		parameters.put("send", "yes");
		parameters.put("single", "doubi");

		client.logRequest(parameters, "http://content.example/api/index.do", (short) 0);
	}

	/**
	 * 添加收藏
	 *
	 * @param aid
	 * @param userId
	 * @param token
	 * @return
	 */
	public Result<String> addFavorite(String aid,
			String userId, String token) {
		ApiClient<String> client = new ApiClient<String>(
				context);
		String object = new String();
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("method", "veltavo.doubi.uc");
		parameters.put("single", "doubi");
		parameters.put("source", "10");
		// add_favorite and remove_favorite differ only in this func value; the article is named by
		// aid.
		parameters.put("func", "add_favorite");
		parameters.put("aid", aid);
		parameters.put("userid", userId);
		parameters.put("token", token);

		Result<String> result = client.request(parameters,
				"http://content.example/api/index.do", object, new TypeToken<Result<String>>() {
				}, (short) 0);
		return result;
	}

	/**
	 * 移除收藏
	 *
	 * @param aid
	 * @param userId
	 * @param token
	 * @return
	 */
	public Result<String> removeFavorite(String aid,
			String userId, String token) {
		ApiClient<String> client = new ApiClient<String>(
				context);
		String object = new String();
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("method", "veltavo.doubi.uc");
		parameters.put("single", "doubi");
		parameters.put("source", "10");
		parameters.put("func", "remove_favorite");
		parameters.put("aid", aid);
		parameters.put("userid", userId);
		parameters.put("token", token);

		Result<String> result = client.request(parameters,
				"http://content.example/api/index.do", object, new TypeToken<Result<String>>() {
				}, (short) 0);
		return result;
	}
}
