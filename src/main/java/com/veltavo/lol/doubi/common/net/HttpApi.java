/*
 * Wraps an HttpConnection to make synchronous requests and to detect calls that failed for lack of
 * network or an empty body. requestContent sends a request built from the URL, request type and
 * parameters run through ParamsBuilder. fetchUpgrade fetches and parses an upgrade descriptor.
 * isNoNetwork and isInvalidResponse come in three overloads with the same logic, for Result,
 * DuoshuoReplyResult and DuoshuoResult, and each writes its error code into the object passed in.
 */
package com.veltavo.lol.doubi.common.net;

import android.content.Context;
import android.os.Build;

import com.androidplus.net.HttpConnection;
import com.androidplus.net.HttpRequest;
import com.androidplus.net.NetworkUtil;
import com.androidplus.util.StringUtil;
import com.veltavo.lol.doubi.module.details.bean.DuoshuoReplyResult;
import com.veltavo.lol.doubi.module.details.bean.DuoshuoResult;
import com.veltavo.lol.doubi.module.upgrade.Upgrade;
import com.veltavo.lol.doubi.util.AppInfoUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApi {
  private Context context;
  private HttpConnection connection;

  public HttpApi(Context context) {
    // Keeps the application context, so a long-lived HttpApi does not hold on to an Activity
    // passed in.
    this.context = context.getApplicationContext();
    connection = new HttpConnection();
  }

  public Upgrade fetchUpgrade() {
    final HttpRequest request =
        HttpRequest.getRequest(context, buildUpgradeUrl(), (short) 0, null);
    final JSONObject json = connection.getJson(request);
    // Returns null both when no JSON arrives and when parseUpgrade rejects it.
    return json != null ?parseUpgrade(json) : null;
  }

  private Upgrade parseUpgrade(JSONObject json) {
    Upgrade upgrade = null;
    // Each key is read with a strict getter, so one missing or mistyped key throws JSONException
    // and the whole result becomes null rather than a partial Upgrade. setFileSize receives the
    // value of the "time" key.
    try {
      upgrade=new Upgrade();
        upgrade.setDownloadUrl(json.getString("url"));
        upgrade.setMinVersion(json.getInt("minCode"));
        upgrade.setVersionCode(json.getInt("code"));
        upgrade.setVersionName(json.getString("name"));
        upgrade.setDescription(json.getString("desc"));
        upgrade.setExcludedVersions(json.getString("badCode"));
        upgrade.setFileSize(json.getLong("time"));
    } catch (JSONException e) {
      e.printStackTrace();
      upgrade = null;
    }
    return upgrade;
  }


  private String buildUpgradeUrl() {
    final StringBuilder builder = new StringBuilder("https://files.example/app/android/phoneversion.json");
    // Example: on SDK level 23 the query becomes ?sdk=23&version= followed by what
    // AppInfoUtil.getVersion returns.
    builder.append("?sdk=").append(Build.VERSION.SDK_INT);
    builder.append("&version=").append(AppInfoUtil.getVersion(this.context));
    return builder.toString();
  }

  public String requestContent(String url, Map<String, String> params, short requestType) {
    final HttpRequest request =
        HttpRequest.getRequest(context, url, requestType, ParamsBuilder.build(context, params));
    return connection.getContent(request);
  }





  public boolean isNoNetwork(Result<?> result) {
    boolean noNetwork = false;
    // A network type of -1 sets ERROR_NET on the passed result and returns true, so ApiClient
    // returns before sending the request.
    if (NetworkUtil.getInstance(context).getNetworkType() == -1) {
      noNetwork = true;
      result.setErrorCode(Result.ERROR_NET);
    }
    return noNetwork;
  }

  /**
   * 断网时置 Result.ERROR_NET，网络正常但 response 为空时置 Result.ERROR_NO_RESULT，
   * 这两种情况返回 true，表示数据无效
   */
  public boolean isInvalidResponse(Result<?> result, String response) {
    // Runs after the request. If the network is no longer OK the result gets ERROR_NET even if a
    // body arrived, and if it is OK a null or empty body gets ERROR_NO_RESULT. Any non-empty body
    // passes, whether or not it is valid JSON.
    if (NetworkUtil.getInstance(context).isNetworkOK()) {
      if (StringUtil.isNullOrEmpty(response)) {
        result.setErrorCode(Result.ERROR_NO_RESULT);
        return true;
      }
    } else {
      result.setErrorCode(Result.ERROR_NET);
      return true;
    }
    return false;
  }

  public boolean isNoNetwork(DuoshuoReplyResult result) {
    boolean noNetwork = false;
    if (NetworkUtil.getInstance(context).getNetworkType() == -1) {
      noNetwork = true;
      result.setErrorCode(Result.ERROR_NET);
    }
    return noNetwork;
  }

  public boolean isInvalidResponse(DuoshuoReplyResult result, String response) {
    if (NetworkUtil.getInstance(context).isNetworkOK()) {
      if (StringUtil.isNullOrEmpty(response)) {
        result.setErrorCode(Result.ERROR_NO_RESULT);
        return true;
      }
    } else {
      result.setErrorCode(Result.ERROR_NET);
      return true;
    }
    return false;
  }

public boolean isNoNetwork(DuoshuoResult result) {
    boolean noNetwork = false;
    if (NetworkUtil.getInstance(context).getNetworkType() == -1) {
      noNetwork = true;
      result.setErrorCode(Result.ERROR_NET);
    }
    return noNetwork;
  }

  public boolean isInvalidResponse(DuoshuoResult result, String response) {
    if (NetworkUtil.getInstance(context).isNetworkOK()) {
      if (StringUtil.isNullOrEmpty(response)) {
        result.setErrorCode(Result.ERROR_NO_RESULT);
        return true;
      }
    } else {
      result.setErrorCode(Result.ERROR_NET);
      return true;
    }
    return false;
  }

}
