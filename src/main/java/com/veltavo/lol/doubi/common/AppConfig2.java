package com.veltavo.lol.doubi.common;

/**
 * Login/session state shared by all screens: set on login and restored from the saved account at
 * start.
 */
public class AppConfig2 {
	public static String uid;
	public static String token;
	public static int publishCount;
	public static int collectCount;

	public static boolean hasText(String str) {
		return str != null && !str.equals("");
	}
}
