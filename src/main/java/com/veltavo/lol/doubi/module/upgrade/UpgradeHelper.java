/*
 * Drives the user-facing side of an upgrade. checkUpgrade registers four listeners on an
 * UpgradeManager and starts a check, and the listeners turn its results into dialogs, toasts and
 * calls on the UpgradeFlowListener. A found upgrade shows a prompt; accepting it starts a download
 * with a progress dialog, and completion launches the installer. manualCheck decides whether the
 * checking dialog and status toasts appear. forceUpdate, set when an upgrade is found, decides
 * whether cancelling, failing or installing ends in onForceUpdate. The context must be an
 * Activity, because showUpgradeDialog casts it.
 */
package com.veltavo.lol.doubi.module.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.androidplus.net.NetworkUtil;
import com.androidplus.ui.ToastManager;
import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.module.upgrade.UpgradeManager.DownloadSuccessListener;
import com.veltavo.lol.doubi.module.upgrade.UpgradeManager.ErrorListener;
import com.veltavo.lol.doubi.module.upgrade.UpgradeManager.ProgressListener;
import com.veltavo.lol.doubi.module.upgrade.UpgradeManager.UpgradeListener;

public class UpgradeHelper {
	private boolean forceUpdate;
	private boolean manualCheck;
	
	private Context context;
	private UpgradeFlowListener callback;
	private UpgradeManager upgradeManager;
	private UpgradeProgressDialog progressDialog;
	private UpgradeProgressDialog checkingDialog;
	
	private UpgradeListener upgradeListener = new UpgradeListener() {
		@Override
		public void onCheckStart() {
			// The checking dialog appears only for manual checks; onCheckFinished dismisses it
			// under the same condition, so the two stay paired.
			if (manualCheck) {
				showCheckingDialog();
			}
		}

		@Override
		public void onUpgradeFound(Upgrade upgrade, boolean forceUpdate) {
			// Stored here because the later error and download callbacks read this field, not the
			// value passed to this method.
			UpgradeHelper.this.forceUpdate = forceUpdate;
			showUpgradeDialog(context, upgrade, forceUpdate);
		}

		@Override
		public void onCheckFinished() {
			if (manualCheck) {
				dismissCheckingDialog();
			}
		}

		@Override
		public void onAlreadyLatest() {
			if (manualCheck) {
				ToastManager.getInstance(context).makeToast(
					context.getResources().getString(R.string.upgrade_latest), false, false);
			}
			// This is the only place the flow listener receives onFinished; other outcomes end
			// silently or through onForceUpdate.
			callback.onFinished();
		}

		@Override
		public void onNoUpdate() {
			if (manualCheck) {
				ToastManager.getInstance(context).makeToast(
					context.getResources().getString(R.string.upgrade_noupdate), false, false);
			}
		}
		
	};
	
	private ProgressListener progressListener = new ProgressListener() {
		@Override
		public void onProgress(int total, int read) {
			updateDownloadProgress(context, total, read);	
		}
	};
	
	private DownloadSuccessListener downloadListener = new DownloadSuccessListener() {
		@Override
		public void onDownloaded(String apkPath) {
			dismissDownloadDialog();
			upgradeManager.installApk(apkPath);
			if (forceUpdate) {
				callback.onForceUpdate();
			}	
		}
	};
	
	private ErrorListener errorListener = new ErrorListener() {
		@Override
		public void onError(int errorCode) {
			// Codes come from the service (2 for a failed download) and from this class (4 for no
			// network, 3 for a user cancel or stop). Code 1, a failed fetch, and code 3 show
			// nothing here.
			switch (errorCode) {
				case 2:
					ToastManager.getInstance(context).makeToast(
						context.getResources().getString(R.string.upgrade_fail), false, false);
					dismissDownloadDialog();
					break;
				case 4:
					ToastManager.getInstance(context).makeToast(
						context.getResources().getString(R.string.network_error), false, false);
					break;
				default:
					break;
			}
			// For forced updates, every error code, including a cancel, calls onForceUpdate after
			// 500 ms on a Handler bound to the current thread's looper.
			if (forceUpdate) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						callback.onForceUpdate();
					}
				}, 500L);
			}
		}
	};
	
	public UpgradeHelper(Context context, UpgradeFlowListener listener) {
		this.context = context;
		this.callback = listener;
		upgradeManager = new UpgradeManager(context);
	}
	
	private void registerListeners() {
		upgradeManager.setUpgradeListener(upgradeListener);
		upgradeManager.setProgressListener(progressListener);
		upgradeManager.setDownloadSuccessListener(downloadListener);
		upgradeManager.setErrorListener(errorListener);
	}
	
	/**
	 * The dialog starts indeterminate with a connecting message and cannot be dismissed with back;
	 * updateDownloadProgress switches it to determinate once the size is known.
	 */
	private void showDownloadDialog(Context context) {
		progressDialog = new UpgradeProgressDialog(context);
		progressDialog.setStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(context.getResources().getString(R.string.upgrade_title_connecting));
		progressDialog.setCancelable(false);
		progressDialog.setFormatter(new UpgradeProgressDialog.ProgressFormatter() {
			@Override
			public String formatProgress(int downloading, int total) {
				// Byte counts are shown as megabytes to two decimals: 2621440 of 10485760 bytes
				// displays "2.50MB/10.00MB".
				return String.format("%.2fMB/%.2fMB", downloading / (1024.0 * 1024), total / (1024.0 * 1024));
			}
		});
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.upgrade_stop), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stopping tells the manager to stop the service, then reports code 3 so that a
				// forced update still reaches onForceUpdate.
				upgradeManager.stopUpgrade();
				errorListener.onError(3);
			}
		});
        progressDialog.show();
	}
	
	private void updateDownloadProgress(Context context, int total, int read) {
        if (progressDialog != null && progressDialog.isShowing()) {
            // A total of -1 means the length is unknown: the bar stays indeterminate and max
            // follows the bytes read. The first known total switches to determinate mode, changes
            // the message and sets max once; later ticks only move the progress.
            if (total == -1) {
                progressDialog.setIndeterminate(true);
                progressDialog.setMax(read);
            } else if (progressDialog.isIndeterminate()) {
                progressDialog.setIndeterminate(false);
                progressDialog.setMessage(context.getResources().getString(R.string.upgrade_title_downloading));
                progressDialog.setMax(total);
            }
            progressDialog.setProgress(read);
        }
    }
	
	private void showUpgradeDialog(final Context context, final Upgrade upgrade, boolean forceUpdate) {
		// The forced-update notice sits inside font tags even when it is empty. The message
		// therefore always contains "</font>", and CustomDialog renders it as HTML.
		final String message = String.format(context.getResources().getString(R.string.upgrade_dialog_version) +
			"<b>%s</b><br/><font color='#af1e18'>%s</font><br/>%s<br/>%s", upgrade.getVersionName(), forceUpdate ? context.getResources().getString(R.string.upgrade_dialog_badversion) : "",
			context.getResources().getString(R.string.upgrade_text), upgrade.getDescription());
		Dialog dialog = new CustomDialog.Builder(context).setTitle(R.string.upgrade_title_versionfound)
			.setMessage(message)
			.setPositiveButton(R.string.upgrade_button_upgrade, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// A network type of -1 is treated as offline and reported as code 4 instead of
					// starting a download.
					if (NetworkUtil.getInstance(context).getNetworkType() == -1) {
						errorListener.onError(4);
					} else {
						upgradeManager.startDownload(upgrade.getDownloadUrl());
						showDownloadDialog(context);
					}
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					errorListener.onError(3);
					dialog.dismiss();
				}
			}).create();
		// The dialog is not cancelable, so the user must pick a button; show is skipped if the
		// Activity is finishing.
		dialog.setCancelable(false);
		if (!((Activity) context).isFinishing()) {
			dialog.show();
		}
	}
	
	private void dismissDownloadDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
	}
	
	private void showCheckingDialog() {
		checkingDialog = new UpgradeProgressDialog(this.context);
		checkingDialog.setMessage(this.context.getResources().getString(R.string.upgrade_checking));
		checkingDialog.show();
	}
	
	private void dismissCheckingDialog() {
		checkingDialog.dismiss();
	}
	
	/**
	 * Listeners are registered on every call, so each check uses this helper's listeners even if
	 * others were set on the manager before.
	 */
	public void checkUpgrade(boolean manualCheck) {
		this.manualCheck = manualCheck;
		registerListeners();
		upgradeManager.checkUpgrade(manualCheck);
	}
	
	public interface UpgradeFlowListener {
    	public void onFinished();
    	public void onForceUpdate();
    }
}
