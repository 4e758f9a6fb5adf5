package com.veltavo.lol.doubi.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the app on external storage.
 */
public class StorageUtil {

	/** Where downloaded APKs go; ends with a separator. */
	public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath()
			+ "/Android/data/com.veltavo.lol.doubi/download/";

	public static void ensureDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** Creates the folders while external storage is mounted. */
	public static void initStorage() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			ensureDir(DOWNLOAD_DIR);
		}
	}
}
