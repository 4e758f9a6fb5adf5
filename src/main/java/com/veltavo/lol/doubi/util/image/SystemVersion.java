package com.veltavo.lol.doubi.util.image;

import android.os.Build;

/**
 * Checks of the running platform version.
 */
public class SystemVersion {

	/** Android 2.2 (API 8) or later. */
	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/** Android 2.3 (API 9) or later. */
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
