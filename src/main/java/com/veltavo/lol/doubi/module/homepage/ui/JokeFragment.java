/*
 * Hosts the home pager, with the six HomePagerAdapter pages and a TabPageIndicator, inflated in a
 * context themed with JokeListIndicators. When uid and token are both non-empty, the top-right
 * button opens the new-article screen and sets MainTabActivity.active so the hot list reloads on
 * return. Otherwise it flags MyFragment to refresh and switches the activity to tab 3. Tapping the
 * top bar scrolls the current page's list back to its first row.
 */
package com.veltavo.lol.doubi.module.homepage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.veltavo.lol.doubi.R;
import com.veltavo.lol.doubi.common.AppConfig;
import com.veltavo.lol.doubi.module.homepage.my.MyFragment;
import com.veltavo.lol.doubi.module.newarticle.ui.NewArticleActivity;
import com.veltavo.lol.doubi.thirdPartyUtil.viewpagerindicator.TabPageIndicator;
import com.veltavo.lol.doubi.util.PageTracker;

public class JokeFragment extends BaseFragment {

    private RelativeLayout topBar;
    private ImageButton rightButton;
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    private TabPageIndicator indicator;
    private int selectedTab = -1;
    private MainTabActivity activity;

    private void setupPager() {

        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        int count = pagerAdapter.getCount();
        // With the limit equal to the page count (6), every page stays alive, so cached fragments
        // keep their list views for the top-bar scroll.
        viewPager.setOffscreenPageLimit(count);

        indicator.setViewPager(viewPager);

    }

    private void bindViews(View view) {
        topBar = (RelativeLayout) view.findViewById(R.id.top_bar);
        rightButton = (ImageButton) view
                .findViewById(R.id.top_rightBtn);
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        rightButton.setVisibility(View.VISIBLE);
    }

    private boolean isNotEmpty(String str) {
        // Both null and "" count as empty.
        return (str != null && !str.equals("")) ? true : false;
    }

    private void bindListeners() {
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isNotEmpty(AppConfig.uid)
                        && isNotEmpty(AppConfig.token)) {
                    // Read and cleared by HotFragment.onResume to reload its first page.
                    MainTabActivity.active = true;
                    final Intent intent = NewArticleActivity
                            .createIntent(activity);
                    startActivity(intent);
                } else {
                    MyFragment.needRefresh = true;

                    activity.selectTab(3);

                }
            }
        });
        topBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedTab = viewPager.getCurrentItem();
                if (selectedTab != -1) {
                    // Tab 1 holds the hot list, all others the latest lists
                    if (selectedTab != 1) {
                        final LastestFragment cachedFragment = (LastestFragment) pagerAdapter
                                .getCachedFragment(selectedTab);
                        if (cachedFragment != null
                                && cachedFragment.getListView() != null) {
                            cachedFragment.getListView().setSelection(0);

                        }
                    } else {
                        final HotFragment cachedFragment = (HotFragment) pagerAdapter
                                .getCachedFragment(selectedTab);
                        if (cachedFragment != null
                                && cachedFragment.getListView() != null) {
                            cachedFragment.getListView().setSelection(0);
                        }
                    }
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The themed context styles the tab indicator in the inflated layout.
        final Context contextThemeWrapper = new ContextThemeWrapper(
                getActivity(), R.style.JokeListIndicators);
        final LayoutInflater localInflater = inflater
                .cloneInContext(contextThemeWrapper);
        final View view = localInflater.inflate(R.layout.fragment_joke,
                container, false);
        activity = (MainTabActivity) getActivity();
        // When the activity is gone or finishing, the bare view is returned without binding views,
        // listeners or the pager.
        if (activity == null || activity.isFinishing()) {
            return view;
        }
        bindViews(view);
        bindListeners();

        setupPager();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPageEnd("JokeFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.onPageStart("JokeFragment");
    }
}
