/*
 * Posts a reply to the comment service and returns the parsed DuoshuoReplyResult. postReply builds
 * a form map naming the method, the poster's identity, the message, the parent and one thread
 * parameter, and sends it through ApiClient.requestReply.
 */
package com.veltavo.lol.doubi.module.details.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.veltavo.lol.doubi.common.net.ApiClient;
import com.veltavo.lol.doubi.common.net.HttpApi;
import com.veltavo.lol.doubi.module.details.bean.DuoshuoReplyResult;

import java.util.HashMap;
import java.util.Map;

public class ReplyPoster {


    private HttpApi client;
    private Context context;

    public ReplyPoster(Context context) {
        this.context = context;
        client = new HttpApi(this.context);
    }
    
    /**
     * Both null and "" count as empty, while whitespace such as " " counts as filled.
     */
    private boolean isNotEmpty(String str){
    	return str!=null&&!str.equals("");
    }
    

    public DuoshuoReplyResult postReply(String authorName,String textMessage, String parentId, String threadKey, String threadId, String uid, String token) {

        ApiClient<DuoshuoReplyResult> client = new ApiClient<DuoshuoReplyResult>(this.context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "veltavo.doubi.cmt");
        // userid and token go out only if both are filled; with uid "42" and an empty token,
        // author_name is sent instead, even when it is null.
        if (isNotEmpty(uid) && isNotEmpty(token)) {
            params.put("userid", uid);
            params.put("token", token);
        }else{
        	params.put("author_name", authorName);
        }
        params.put("msg", textMessage);
        params.put("parent_id", parentId);
        // threadKey takes precedence over threadId. If both are null, no thread parameter is sent.
        if (threadKey != null) {
            params.put("thread_key", threadKey);
        } else if (threadId != null) {
            params.put("thread_id", threadId);
        }
        // The anonymous TypeToken subclass keeps the generic type so Gson can build a
        // DuoshuoReplyResult from the response.
        return client.requestReply(params,
                "https://comments-api.example/api/index.do",
                new TypeToken<DuoshuoReplyResult>() {
                }, (short) 0);
    }

}
