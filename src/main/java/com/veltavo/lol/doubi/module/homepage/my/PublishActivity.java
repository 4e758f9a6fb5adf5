package com.veltavo.lol.doubi.module.homepage.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.thirdPartyUtil.viewpagerindicator.TabPageIndicator;

/**
 * My publications: one PublishFragment per review status, switched by tabs.
 */
public class PublishActivity extends FragmentActivity {

	private TextView returnButton;
	private TextView titleView;
	private TabPageIndicator indicator;
	private ViewPager viewPager;

	public static Intent createIntent(Context context) {
		return new Intent(context, PublishActivity.class);// 我的发表
	}

	private void bindViews() {
		titleView = (TextView) findViewById(R.id.top_title);
		returnButton = (TextView) findViewById(R.id.top_return);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.pager);
		returnButton.setVisibility(View.VISIBLE);
		titleView.setText("我的发表");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the platform rejects the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated with the same indicator style as the feed tabs (JokeFragment).
		LayoutInflater inflater = LayoutInflater.from(this)
				.cloneInContext(new ContextThemeWrapper(this, R.style.JokeListIndicators));
		setContentView(inflater.inflate(R.layout.activity_publish, null));
		bindViews();
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		PublishPagerAdapter pagerAdapter = new PublishPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// As the feed's pager does: every page keeps its view, so a page two tabs away is not
		// rebuilt without its list.
		viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
		indicator.setViewPager(viewPager);
	}
}
