/*
 * Lazily builds one DataManager on the application context and shares it; getInstance returns that
 * same object.
 */
package com.veltavo.lol.doubi.module.data;

import com.veltavo.lol.doubi.common.AppConfig;

public class DataManagerFactory {
	private static DataManager instance;

	public static synchronized DataManager getDataManager() {
		if (instance == null) {
			instance = new DataManager(AppConfig.getContext());
		}
		return instance;
	}

	public static DataManager getInstance() {
		return getDataManager();
	}
}
