package com.veltavo.lol.doubi.module.homepage.ui;

/**
 * Held by MainActivity, which releases it in onDestroy; nothing creates one, and it holds nothing.
 */
public class LifecycleHelper {

	public void release() {
	}
}
