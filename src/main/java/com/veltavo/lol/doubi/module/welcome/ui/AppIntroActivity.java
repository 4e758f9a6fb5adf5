/*
 * Shows a two-page swipeable intro before the main tab screen. onCreate inflates both page layouts
 * into pages, wires the start button found on the second page, adds one indicator dot per page to
 * the root layout, and then gives the pages to the ViewPager through GuidePagerAdapter.
 * PageChangeListener keeps the dots in step with the selected page and hides them on the last
 * page. Tapping the start button opens MainTabActivity and closes this screen.
 */
package com.veltavo.lol.doubi.module.welcome.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.module.homepage.ui.MainTabActivity;

import java.util.ArrayList;

public class AppIntroActivity extends Activity implements View.OnClickListener {

	private ViewPager guidePager;// 引导页
	private ArrayList<View> pages;// 保存每个View的页面

	private Button startButton;// 进入按钮
	private ViewGroup rootView;// 引导页根布局
	private ViewGroup pointsContainer;// 底部原点的父控件（底部线性布局）
	private ImageView[] indicators;// 小圆点
	private ImageView indicator;// 小圆点

	/**
	 * Finishing right after starting the main screen takes this intro off the back stack, so Back
	 * from the main screen does not return here.
	 */
	public void openMainTab() {
		Intent intent = new Intent(this, MainTabActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_start:// 点击进入按钮
			this.openMainTab();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features before content is set, so this must stay ahead of
		// setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = this.getLayoutInflater();// 用于加载各页面布局

		// 装入页面
		View page = inflater.inflate(R.layout.app_intro_vp1_activity, null);

		pages = new ArrayList<View>();// pages用于保存每个页面对应的View对象
		pages.add(page);
		page = inflater.inflate(R.layout.app_intro_vp2_activity, null);
		// The start button exists only in the second page's layout, so it is looked up on that
		// inflated view rather than through the activity.
		startButton = (Button) (page.findViewById(R.id.to_start));
		startButton.setOnClickListener(this);
		pages.add(page);

		// 创建原点集合
		indicators = new ImageView[pages.size()];
		// 加载引导页布局
		rootView = (ViewGroup) this.getLayoutInflater().inflate(
				R.layout.app_intro_activity, null);
		// The content view is not set yet, so these lookups must go through rootView.
		guidePager = (ViewPager) rootView.findViewById(R.id.guidePagers);
		pointsContainer = (ViewGroup) rootView.findViewById(R.id.viewPoints);

		for (int i = 0; i < pages.size(); i++) {
			indicator = new ImageView(this);
			// These sizes are raw pixels, not density-independent units.
			LayoutParams layoutParams = new LayoutParams(35, 35);
			indicator.setLayoutParams(layoutParams);
			indicator.setPadding(10, 0, 10, 0);
			indicators[i] = indicator;
			// Only the first dot starts focused because the pager opens at position 0 and
			// onPageSelected is not called for that first page.
			if (i == 0) {
				indicators[i].setImageDrawable(getResources().getDrawable(
						R.drawable.app_intro_indicator_focused));
			} else {
				indicators[i].setImageDrawable(getResources().getDrawable(
						R.drawable.app_intro_indicator));
			}

			pointsContainer.addView(indicators[i]);

		}

		setContentView(rootView);
		/*
		 * 给一个页面切换监听，如果是最后一个页面就隐藏底部的点
		 */

		// 通过一个Adapter将每一个页面加到ViewPager:将这个渲染好的页面显示出来。
		guidePager.setAdapter(new GuidePagerAdapter());
		guidePager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * 指引页面Adapter
	 */
	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();// 返回页数
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page View itself as its key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}

	}

	// 指引页面更改事件监听器
	class PageChangeListener implements OnPageChangeListener {

		// 当滑动状态改变时调用
		public void onPageScrollStateChanged(int state) {

		}

		// 当前页面被滑动时调用
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		// 当新的页面被选中时调用
		public void onPageSelected(int position) {
			// 设置底部小点选中状态
			for (int i = 0; i < indicators.length; i++) {
				// Every dot is first set focused and then reset unless it matches position, so
				// only the selected page's dot ends up focused.
				indicators[i].setImageDrawable(getResources().getDrawable(
						R.drawable.app_intro_indicator_focused));
				if (position != i) {
					indicators[i].setImageDrawable(getResources().getDrawable(
							R.drawable.app_intro_indicator));
				}
				// With two pages, selecting position 1 hides the whole dot row and returning to
				// position 0 shows it again.
				if (position == indicators.length - 1) {

					pointsContainer.setVisibility(View.INVISIBLE);
				} else {

					pointsContainer.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
