/*
 * Keeps login state and a one-time hint flag in private SharedPreferences. The account is stored
 * as uid and token joined by a newline, and loadAccount splits that back into [uid, token]. The
 * hint flag lives in a separate "hint" file, so clearAccount leaves it alone.
 */
package com.veltavo.lol.doubi.module.homepage.my;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountStore {

	public static void saveAccount(Context context, String uid, String token) {
		String data = uid + "\n" + token;
		SharedPreferences.Editor edit = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		edit.putString("account", data);
		edit.commit();
	}

	public static String[] loadAccount(Context context) {
		String ret = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("account", "");
		
		// A missing or empty stored value gives null rather than a one-element array, so callers
		// can test for "no account" with a null check.
		return (!ret.equals(""))?ret.split("\n"):null;
	}

	public static void clearAccount(Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		edit.clear();
		edit.commit();
	}
	
	public static boolean isImageHintShown(Context context) {
		String ret = context.getSharedPreferences("hint", Context.MODE_PRIVATE).getString("image", "");
		return ret.equals("OK");
	}
	
	public static void markImageHintShown(Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences("hint", Context.MODE_PRIVATE).edit();
		edit.putString("image", "OK");
		edit.commit();
	}
}
