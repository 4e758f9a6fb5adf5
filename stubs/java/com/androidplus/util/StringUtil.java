// Stand-in for the androidplus library's StringUtil.
package com.androidplus.util;

public class StringUtil {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
