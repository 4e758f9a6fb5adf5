package com.veltavo.lol.doubi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

/**
 * Version of the installed app, as the manifest declares it.
 */
public class AppInfoUtil {

	/** The version name, as sent to the server. */
	public static String getVersion(Context context) {
		return getVersionName(context);
	}

	/** 0 when the package info cannot be read. */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** "" when the package info cannot be read. */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Log.e("AppInfoUtil", e.getMessage() + "");
			return null;
		}
	}
}
