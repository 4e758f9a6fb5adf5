/*
 * Base for the tab fragments: takes the shared image loader at construction, pauses it while the
 * fragment is paused and unpauses it on resume.
 */
package com.veltavo.lol.doubi.module.homepage.ui;

import android.support.v4.app.Fragment;

import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.util.image.ImageLoader;

public abstract class BaseFragment extends Fragment {
	protected ImageLoader imageLoader;

	public BaseFragment() {
		super();
		imageLoader = AppConfig.getImageLoader();
	}

	public void attachToActivity(MainTabActivity activity) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * MainTabActivity asks this before popping a tab's stack; true claims the back press.
	 */
	public boolean interceptsBack(){
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		this.imageLoader.setPaused(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		this.imageLoader.setPaused(false);
	}
	
}
