package com.veltavo.lol.doubi.module.homepage.ui;

import android.support.v4.app.Fragment;

import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.util.image.ImageLoader;

public abstract class BaseFragment extends Fragment {
	protected ImageLoader tracker;

	public BaseFragment() {
		super();
		tracker = AppConfig.getImageLoader();
	}

	public void attachToActivity(MainTabActivity activity) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public boolean interceptsBack(){
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		this.tracker.setPaused(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		this.tracker.setPaused(false);
	}
	
}
