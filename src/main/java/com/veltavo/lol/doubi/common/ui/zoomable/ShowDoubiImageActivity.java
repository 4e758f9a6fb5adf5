package com.veltavo.lol.doubi.common.ui.zoomable;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.veltavo.lol.doubi.common.AppConfig;

/**
 * Shows the picture at the URL in extra "image" full screen, zoomable; a tap or Back closes it.
 */
public class ShowDoubiImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZoomableImageView imageView = new ZoomableImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(imageView);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		AppConfig.getImageLoader().load(getIntent().getStringExtra("image"), imageView,
				metrics.widthPixels, metrics.heightPixels);
	}
}
