/*
 * Background worker that the manager drives with intents whose "action" extra selects fetch,
 * download or stop. Fetch obtains upgrade info from the network and falls back to a stored copy.
 * Download streams the APK to external or internal storage while a timer reports progress once a
 * second. Results go to the ResultClient captured from a fetch intent, using the manager's result
 * codes, with error code 1 for fetch failures and 2 for download failures. Stop requests and every
 * download end with shutdown, which cancels work, stops the timer and stops the service.
 */
package com.veltavo.lol.doubi.module.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.androidplus.net.NetworkUtil;
import com.androidplus.os.ConcurrentIntentService;
import com.androidplus.os.ResultClient;
import com.androidplus.util.LogUtils;
import com.veltavo.lol.doubi.common.net.HttpApi;
import com.veltavo.lol.doubi.util.StorageUtil;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpgradeService extends ConcurrentIntentService {
    public static final String ACTION_TYPE = "action";
    public static final int ACTION_FETCH = 1;
    public static final int ACTION_STOP = 2;
    public static final int ACTION_DOWNLOAD = 3;
    public static final String EXTRA_DOWNLOAD_URL = "url";
    public static final String EXTRA_APK_PATH = "apkPath";
    public static final String EXTRA_TOTAL_FILE_SIZE = "total";
    public static final String EXTRA_READ_FILE_SIZE = "read";

	private ResultClient resultReceiver;
	private Timer progressTimer;
	/**
	 * Written by the download loop and read by the timer thread, hence volatile.
	 */
	private volatile int downloadedBytes = 0;
	
	public UpgradeService() {
		super("UpgradeManager", false);
		progressTimer = new Timer();
	}

	/**
	 * The timer may already be null after a download, so it is checked before cancelling.
	 */
	private void shutdown() {
		cancel();
		if (progressTimer != null) {
        	progressTimer.cancel();
        	progressTimer = null;
		}
		stopSelf();
	}
	
	/**
	 * Results are dropped when no receiver has been captured.
	 */
	private void sendResult(int resultCode, Bundle resultData) {
		if (resultReceiver != null) {
			resultReceiver.send(resultCode, resultData);
		}
	}
	
	/**
	 * A fresh result is saved through UpgradePrefs. When the network call returns null, the saved
	 * copy is used instead, and false is returned only when neither exists.
	 */
	private boolean fetchUpgradeInfo(Bundle resultData) {
        HttpApi api = new HttpApi(getApplicationContext());
        Upgrade upgrade = api.fetchUpgrade();
        if (upgrade != null) {
            UpgradePrefs.saveUpgrade(this, upgrade);
        } else {
            upgrade = UpgradePrefs.loadUpgrade(this);
        }
        if (upgrade == null) {
            return false;
        }
        resultData.putParcelable("upgrade", upgrade);
        return true;
    }
	

	private boolean downloadApk(String url, final Bundle resultData) throws IOException {
        HttpClient client = new DefaultHttpClient();
        HttpParams p = client.getParams();
        // The read timeout is 20 s and the connect timeout is 10 s.
        p.setParameter(HttpConnectionParams.SO_TIMEOUT, 20000);
        p.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
        HttpGet get = new HttpGet(url);
        return client.execute(get, new ResponseHandler<Boolean>() {
            @Override
        	public Boolean handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
            	boolean success = false;
            	if (response.getStatusLine().getStatusCode() == 200) {
            		 // getContentLength returns -1 when the server sends no length. The value is
            		 // cast to int for the result Bundle, and the helper treats -1 as an unknown
            		 // size.
            		 long total = response.getEntity().getContentLength();
            		 InputStream in = null;
                     BufferedOutputStream out = null;
                     String apkName = "laohudota.apk";
            		 try {
                         in = response.getEntity().getContent();
                         // Uses the shared download directory when external storage is mounted,
                         // otherwise the app's files directory, with the same fixed file name in
                         // both cases. The chosen full path goes into the result so the installer
                         // can open it.
                         if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                             apkName = StorageUtil.DOWNLOAD_DIR + apkName;
                             StorageUtil.ensureDir(StorageUtil.DOWNLOAD_DIR);
                             out = new BufferedOutputStream(new FileOutputStream(apkName));                  
                         } else {
                             apkName = getFilesDir() + "/" + apkName;
                             out = new BufferedOutputStream(openFileOutput("laohudota.apk", Context.MODE_WORLD_READABLE));
                         }
                         resultData.putString(EXTRA_APK_PATH, apkName);
            		     byte[] buffer = new byte[8192];
            		     int len = 0;
            		     resultData.putInt(EXTRA_TOTAL_FILE_SIZE, (int)total);
            		     // Each tick copies resultData, which already holds the path and total,
            		     // adds the bytes read so far and sends a progress result. The task runs
            		     // at once and then every 1000 ms until the finally block cancels the
            		     // timer.
            		     progressTimer.schedule(new TimerTask() {
        	            	@Override
        	            	public void run() {
        	                	Bundle progress = new Bundle(resultData);
        	                	progress.putInt(EXTRA_READ_FILE_SIZE, downloadedBytes);
        	                	sendResult(UpgradeManager.RESULT_PROGRESS_UPDATED, progress);
        	            	}
        	        	}, 0, 1000);
            			// An interrupted thread ends the loop early, which leaves the count short
            			// of the total and so reports failure.
            			while (!Thread.interrupted() && (len = in.read(buffer)) != -1) {
            				out.write(buffer, 0, len);
            				downloadedBytes += len;
            			} 
            			// Success requires the byte count to equal the declared length, so a
            			// download without a known length (-1) is never reported as successful.
            			success = downloadedBytes == total;
            		 } finally {
            			 if (in != null) {
            				 in.close();
            			 }
            			 if (out != null) {
            				 out.close();
            			}
            			 // Stops the progress ticks before the outcome is sent.
            			 if (progressTimer != null) {
            		        	progressTimer.cancel();
            		        	progressTimer = null;
            		        }
            		 }
            	}
        		return success;
            }
        });
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		switch (intent.getIntExtra(ACTION_TYPE, 0)) {
			case ACTION_FETCH:
			    Bundle resultData = new Bundle();
		        try {
		            if (fetchUpgradeInfo(resultData)) {
		                sendResult(UpgradeManager.RESULT_CHECK_START, resultData);
		            } else {
		                resultData.putInt("error", 1);
		                sendResult(UpgradeManager.RESULT_CHECK_ERROR, resultData);
		            }
		        } catch (Exception e) {
		        	// Any exception from the fetch is reported as error 1 and also shuts the
		        	// service down, which a plain false return does not.
		        	resultData.putInt("error", 1);
	                sendResult(UpgradeManager.RESULT_CHECK_ERROR, resultData);
		        	LogUtils.e("ConcurrentIntentService", e.getMessage() + "");
		        	shutdown();
		        }
				break;
			case ACTION_DOWNLOAD:
				Bundle downloadResult = new Bundle();
				try {
					// The wake lock is held for the whole download and released in finally before
					// the service shuts down.
					NetworkUtil.getInstance(this).acquireWakeLock(false);
					boolean downloaded = downloadApk(intent.getStringExtra(EXTRA_DOWNLOAD_URL), downloadResult);
					if (downloaded) {
						sendResult(UpgradeManager.RESULT_DOWNLOAD_COMPLETE, downloadResult);
					} else {
						downloadResult.putInt("error", 2);
						sendResult(UpgradeManager.RESULT_CHECK_ERROR, downloadResult);
					}
				} catch (IOException e) {
					// Only IOException is caught here; the finally block still releases the wake
					// lock and shuts the service down.
					downloadResult.putInt("error", 2);
	                sendResult(UpgradeManager.RESULT_CHECK_ERROR, downloadResult);
	                LogUtils.e("ConcurrentIntentService", e.getMessage() + "");
				} finally {
					NetworkUtil.getInstance(this).releaseWakeLock();
		        	shutdown();
				}
				break;
					
			default:
				LogUtils.e("ConcurrentIntentService", "Unsupported action");
				shutdown();
				break;
		}
	}

	/**
	 * Fetch intents set the result receiver; other actions keep whichever receiver was stored
	 * before. Stop shuts the service down here and returns false; every other action returns true.
	 */
	@Override
	protected boolean onPreHandleIntent(Intent intent) {
		boolean flag = true;
		switch (intent.getIntExtra(ACTION_TYPE, 0)) {
			case ACTION_FETCH:
				resultReceiver = (ResultClient) intent.getParcelableExtra("receiver");
				flag = true;
				break;
			case ACTION_STOP:
				shutdown();
				flag=false;
				break;
			default:
				break;
		}
		return flag;
	}

}
