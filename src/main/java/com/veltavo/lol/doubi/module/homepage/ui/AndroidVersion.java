package com.veltavo.lol.doubi.module.homepage.ui;

import android.os.Build;

public class AndroidVersion {

	public static float getVersion() {
		String release = Build.VERSION.RELEASE;
		// releases such as "9" or "10" are shorter than three characters
		String str = release.substring(0, Math.min(3, release.length())).trim();	        
		return Float.valueOf(str);
	}
}
