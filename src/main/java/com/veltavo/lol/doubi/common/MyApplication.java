package com.veltavo.lol.doubi.common;

import android.app.Application;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppConfig.init(this);
	}

	/**
	 * Frees the global image loader when the main screen closes.
	 */
	public static void release() {
		AppConfig.release();
	}
}
