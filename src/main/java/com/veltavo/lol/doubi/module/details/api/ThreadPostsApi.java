/*
 * Fetches one page of a thread's posts from the comment service and parses it into a
 * DuoshuoResult.
 */
package com.veltavo.lol.doubi.module.details.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.veltavo.lol.doubi.common.net.ApiClient;
import com.veltavo.lol.doubi.common.net.HttpApi;
import com.veltavo.lol.doubi.module.details.bean.DuoshuoResult;

import java.util.HashMap;

public class ThreadPostsApi{
	private Context context;
	private HttpApi client;
	
	public ThreadPostsApi(Context context) {
		this.context=context;
		client = new HttpApi(context);
	}
	
	
	/**
	 * page and pageLmt are sent as given, without checks, and order is fixed to desc so the newest
	 * posts come first.
	 */
	public DuoshuoResult fetchPosts(String key,String page,String pageLmt) {
		ApiClient<DuoshuoResult> client=new ApiClient<DuoshuoResult>(context);
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("short_name", "YOUR_DUOSHUO_SHORT_NAME");
		params.put("thread_key", key);
		params.put("page", page);
		params.put("limit", pageLmt);
		params.put("order", "desc");
		return client.request(params,"http://api.duoshuo.com/threads/listPosts.json", new TypeToken<DuoshuoResult>(){}, (short)0);
	}

}
