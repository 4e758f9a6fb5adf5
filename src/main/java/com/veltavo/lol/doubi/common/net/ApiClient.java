/*
 * Makes a synchronous HTTP call through HttpApi and turns the response body into a typed result.
 * Each parsing method follows the same steps. It returns ERROR_NET when there is no network,
 * fetches the body as a string and logs the URL, parameters and body. It stops early when the body
 * is empty or the network has dropped, and otherwise parses with JsonParser. On an early exit the
 * caller gets an object carrying an error code, not null.
 */
package com.veltavo.lol.doubi.common.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.veltavo.lol.doubi.module.details.bean.DuoshuoReplyResult;
import com.veltavo.lol.doubi.module.details.bean.DuoshuoResult;

import java.util.Map;

public class ApiClient<T> {

    private HttpApi httpApi;

    public ApiClient(Context context) {
        httpApi = new HttpApi(context);
    }

    /**
     * 使用默认请求方式请求接口并解析结果
     */
    public Result<T> request(final Map<String, String> params, final String url, final T initialResult,
                             final TypeToken<Result<T>> type) {
        // Pre-filled with initialResult, so a call that fails before parsing still hands back the
        // caller's default content.
        Result<T> result = new Result<T>(initialResult);
        if (httpApi.isNoNetwork(result)) {
            return result;
        }
        final String response = requestString(url, params, httpApi);
        if (params == null) {
            Log.d("接口API:", url + "\n" + response);
        } else {
            Log.d("接口API:", url + "\n" + params.toString() + "\n" + response);
        }
        if (httpApi.isInvalidResponse(result, response)) {
            return result;
        }
        try {
            // A successful parse replaces result with a new object, so initialResult is dropped.
            // If Gson throws, the assignment never happens and ERROR_NO_RESULT is set on the
            // pre-filled result.
            result = JsonParser.fromJson(response, type);
        } catch (Exception e) {
            result.setErrorCode(Result.ERROR_NO_RESULT);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 使用指定的请求方式请求接口并解析结果
     */
    public Result<T> request(final Map<String, String> params, final String url, final T initialResult,
                             final TypeToken<Result<T>> type, final short requsetType) {

        // Same steps as the method above, except the request type comes from the argument rather
        // than getRequestType.
        Result<T> result = new Result<T>(initialResult);
        if (httpApi.isNoNetwork(result)) {
            return result;
        }
        final String response = requestString(url, params, httpApi, requsetType);
        if (params == null) {
            Log.d("接口API:", url + "\n" + response);
        } else {
            Log.d("接口API:", url + "\n" + params.toString() + "\n" + response);
        }
        if (httpApi.isInvalidResponse(result, response)) {
            return result;
        }
        try {
            result = JsonParser.fromJson(response, type);
        } catch (Exception e) {
            result.setErrorCode(Result.ERROR_NO_RESULT);
            e.printStackTrace();
        }
        return result;
    }

    public DuoshuoResult request(final Map<String, String> params, final String url,
                                 final TypeToken<DuoshuoResult> type, final short requsetType) {


        // Starts from an empty DuoshuoResult and uses HttpApi's DuoshuoResult overloads of the
        // checks. It returns that object with ERROR_NET or ERROR_NO_RESULT set when the call fails
        // before or during parsing.
        DuoshuoResult result = new DuoshuoResult();
        if (httpApi.isNoNetwork(result)) {
            return result;
        }
        final String response = requestString(url, params, httpApi, requsetType);
        if (params == null) {
            Log.d("接口API:", url + "\n" + response);
        } else {
            Log.d("接口API:", url + "\n" + params.toString() + "\n" + response);
        }
        if (httpApi.isInvalidResponse(result, response)) {
            return result;
        }
        try {
            result = JsonParser.fromJson(response, type);
        } catch (Exception e) {
            result.setErrorCode(Result.ERROR_NO_RESULT);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 使用默认请求方式，通过 HttpApi 获取接口返回内容
     */
    public String requestString(String url, Map<String, String> params, HttpApi httpApi) {

        // Takes its type from getRequestType, so a subclass that overrides it changes the type for
        // every default-type request.
        return httpApi.requestContent(url, params, getRequestType());
    }

    public String requestString(String url, Map<String, String> params, HttpApi httpApi, short requestType) {
        return httpApi.requestContent(url, params, requestType);
    }

    /**
     * get the request type use for client.
     */
    public short getRequestType() {
        // Fixed at 1 here. The request method without a type argument depends on this value.
        return 1;
    }

    /**
     * 请求API，只记录输入参数和返回内容，不做解析
     */
    public void logRequest(final Map<String, String> params, final String url, final short requestType) {
        // Skips the network checks and parsing: even with no network it calls HttpApi and logs
        // whatever string comes back.
        final String response = requestString(url, params, httpApi, requestType);
        if (params == null) {
            Log.d("接口API:", url + "\n" + response);
        } else {
            Log.d("接口API:", url + "\n" + params.toString() + "\n" + response);
        }
    }

    public DuoshuoReplyResult requestReply(final Map<String, String> params, final String url,
                                           final TypeToken<DuoshuoReplyResult> type, final short requsetType) {
        // Works like the DuoshuoResult variant for reply responses. The no-network and empty-body
        // cases return the fresh object with an error code, and a parse exception leaves it
        // holding ERROR_NO_RESULT.
        DuoshuoReplyResult result = new DuoshuoReplyResult();
        if (httpApi.isNoNetwork(result)) {
            return result;
        }
        final String response = requestString(url, params, httpApi, requsetType);
        if (params == null) {
            Log.d("接口API:", url + "\n" + response);
        } else {
            Log.d("接口API:", url + "\n" + params.toString() + "\n" + response);
        }
        if (httpApi.isInvalidResponse(result, response)) {
            return result;
        }
        try {
            result = JsonParser.fromJson(response, type);
        } catch (Exception e) {
            result.setErrorCode(Result.ERROR_NO_RESULT);
            e.printStackTrace();
        }
        return result;
    }


}
