/*
 * Client for UpgradeService. It starts the service with fetch, download or stop intents, passes
 * itself as the result receiver, and turns the result codes it receives back into listener calls.
 * After a fetch it compares the server release with the installed version code and chooses between
 * a forced prompt, an optional prompt or no prompt. It records the check date in the "upgrade"
 * preferences, so automatic checks prompt an optional upgrade at most once per date. The static
 * upgrading flag is shared by all instances and blocks a new check while a check or download is
 * running.
 */
package com.veltavo.lol.doubi.module.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.androidplus.net.NetworkUtil;
import com.androidplus.os.ResultClient;
import com.androidplus.ui.ToastManager;
import com.androidplus.util.LogUtils;
import com.androidplus.util.StringUtil;
import com.veltavo.lol.doubi.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventListener;

public class UpgradeManager extends ResultClient {
	/**
	 * Set by checkUpgrade and startDownload; cleared by stopUpgrade and by each check-start, error
	 * or completion result.
	 */
	private static volatile boolean upgrading = false;
	private boolean manualCheck = false;
    /** When the upgrade info has been fetched */
    public static final int RESULT_CHECK_START = 1;
    /** When the upgrade check or download fails */
    public static final int RESULT_CHECK_ERROR = 2;    
    /** When the upgrade download is complete */
    public static final int RESULT_DOWNLOAD_COMPLETE = 3;
    /** When download progress changed */
    public static final int RESULT_PROGRESS_UPDATED = 4;
    /** Result code supported */
    public static final int[] resultCodes = { RESULT_CHECK_START, RESULT_CHECK_ERROR, RESULT_DOWNLOAD_COMPLETE};
    /**
     * Fixed when the manager is created, so a manager kept past midnight still compares against
     * the day it was created.
     */
    private final String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    
    private Context context;
    private UpgradeListener upgradeListener;
    private ErrorListener errorListener;
    private DownloadSuccessListener downloadSuccessListener;
    private ProgressListener progressListener;
    private SharedPreferences preferences;
    
    public UpgradeManager(Context context) {
        super(new Handler(), resultCodes);
        // this.context is always null here, so the application context is always stored, even when
        // the caller passes an Activity.
        if (this.context == null) {
    		this.context = context.getApplicationContext();
    	}
        preferences = this.context.getSharedPreferences("upgrade", Context.MODE_PRIVATE);
    }

    /**
     * The receiver extra lets the service send results back to this instance.
     */
    private Intent buildIntent(int action, boolean withReceiver) {
    	Intent it = new Intent(context, UpgradeService.class);  	
    	it.putExtra(UpgradeService.ACTION_TYPE, action);
    	if (withReceiver) {
    		it.putExtra("receiver", UpgradeManager.this);
		}
    	return it;
    }
    
    /**
     * The stop intent is sent only while an operation is marked as running.
     */
    public void stopUpgrade() {
    	if (upgrading) {
    		upgrading = false;
    		context.startService(buildIntent(UpgradeService.ACTION_STOP, false));
    	}
    }
    
    public void setUpgradeListener(UpgradeListener l) { 
    	upgradeListener = l;
    }
    
    public void setErrorListener(ErrorListener l) {
    	errorListener = l;
    }
    
    public void setDownloadSuccessListener(DownloadSuccessListener l) {
    	downloadSuccessListener = l;
    }
    
    public void setProgressListener(ProgressListener l) {
    	progressListener = l;
    }
    
    /**
     * A null or empty URL throws before any state changes; otherwise the flag is set before the
     * service starts.
     */
    public void startDownload(String url) {
        if (StringUtil.isNullOrEmpty(url)) {
            throw new RuntimeException("empty remote url");
        }
        upgrading = true;
        Intent it = buildIntent(UpgradeService.ACTION_DOWNLOAD, true);
        it.putExtra(UpgradeService.EXTRA_DOWNLOAD_URL, url);
        context.startService(it);
    }
    
    /**
     * Returns false when offline (after a toast) or when an operation is already running; in both
     * cases no listener is called. The check and set of upgrading happen under the class lock, so
     * two managers cannot both start a fetch. upgradeListener must be set before this is called.
     */
    public boolean checkUpgrade(boolean manualCheck) {
        boolean started = false;
        if (NetworkUtil.getInstance(context).getNetworkType() == -1) {
        	ToastManager.getInstance(context).makeToast(
            		context.getResources().getString(R.string.network_error), false, false);
		} else {
			this.manualCheck = manualCheck;
			synchronized (UpgradeManager.class) {
				if (!upgrading) {
					upgrading = true;
					context.startService(buildIntent(UpgradeService.ACTION_FETCH, true));           
					upgradeListener.onCheckStart();
					started = true;
				}
			}
		}
		return started;
    }

    /**
     * Returns 0 when the package lookup fails, which makes any positive server version count as
     * newer.
     */
    public int getVersionCode() {
    	int versionCode = 0;
    	try {
    		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    		versionCode = packageInfo.versionCode;
    	} catch (Exception e) {
    		LogUtils.e("UpgradeManager", e.getMessage() + "");
    		versionCode = 0;
    	}
        
        return versionCode;
    }

    /**
     * Launches the package installer on a file path as a new task, because the stored context is
     * the application context.
     */
    public void installApk(String storageUrl) {
        if (StringUtil.isNullOrEmpty(storageUrl)) {
            throw new RuntimeException("empty storage url");
        }
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setDataAndType(Uri.fromFile(new File(storageUrl)), "application/vnd.android.package-archive");
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }
    
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    	switch (resultCode) {
    		case RESULT_CHECK_START:
    			upgrading = false;
    			upgradeListener.onCheckFinished();
    			Upgrade upgrade = resultData.getParcelable("upgrade");
    			int versionCode = getVersionCode();
    			// Only a strictly higher server version code counts as an upgrade.
    			boolean flag = upgrade.getVersionCode() > versionCode;
    			if (flag) {
    				boolean isContained = false;
    				// Empty entries are skipped, so an empty list or a trailing comma adds
    				// nothing. Example: with "12,15" and installed version 15, the upgrade is
    				// forced.
    				String[] except = upgrade.getExcludedVersions().split(",");
					for(String str : except) {
						if (!str.isEmpty() && versionCode == Integer.parseInt(str)) {
							isContained = true;
							break;
						}
					}
					if (upgradeListener != null) {
						// The upgrade is forced when the installed version is excluded or below
						// minVersion: server 20, minimum 18 and installed 17 give a forced prompt.
						// Otherwise an optional prompt appears on a manual check or on the first
						// automatic check of the day, and later automatic checks that day get
						// onNoUpdate.
						if (isContained || upgrade.getMinVersion() > versionCode) {
							upgradeListener.onUpgradeFound(upgrade, true);
						} else if(manualCheck || !todayDate.equals(preferences.getString("CheckDate", ""))) {
							upgradeListener.onUpgradeFound(upgrade, false);
						} else {
							upgradeListener.onNoUpdate();
						}
					}
				} else {
					// With nothing newer, the service is told to stop. An equal version reports
					// already latest, and an older one reports no update.
					context.startService(buildIntent(UpgradeService.ACTION_STOP, false));
					if (upgradeListener != null) {
						if (upgrade.getVersionCode() == versionCode) {
							upgradeListener.onAlreadyLatest();
						} else {
							upgradeListener.onNoUpdate();
						}
					}
				}
    			// Written after every fetched result, whether or not a prompt was shown.
    			preferences.edit().putString("CheckDate", todayDate).commit();
    			break;
    		case RESULT_CHECK_ERROR:
    			upgrading = false;
    			upgradeListener.onCheckFinished();
    			if (errorListener != null) {
    				errorListener.onError(resultData.getInt("error"));
				}
    			break;
    		case RESULT_DOWNLOAD_COMPLETE:
    			upgrading = false;
    			upgradeListener.onCheckFinished();
    			if (downloadSuccessListener != null) {
    				downloadSuccessListener.onDownloaded(resultData.getString("apkPath"));
				}
    			break;
    		// Progress results do not change the upgrading flag.
    		case RESULT_PROGRESS_UPDATED:
    			if (progressListener != null) {
    				progressListener.onProgress(resultData.getInt("total"), resultData.getInt("read"));
    			}
    			break;
    	}
    }
	
    public interface UpgradeListener extends EventListener{
        public void onUpgradeFound(Upgrade upgrade, boolean forceUpdate);
        public void onCheckStart();
        public void onCheckFinished();
        public void onAlreadyLatest();
        public void onNoUpdate();
    }

    public interface ErrorListener extends EventListener {
        public void onError(int errorCode);
    }
    
    public interface DownloadSuccessListener extends EventListener {
    	public void onDownloaded(String path);
    }
    
    public interface ProgressListener extends EventListener {
    	public void onProgress(int total, int read);
    }
}
