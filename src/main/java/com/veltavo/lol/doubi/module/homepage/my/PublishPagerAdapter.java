/*
 * Pager adapter with one tab per review status, each tab a PublishFragment for the status key at
 * the same index, so TITLES and STATUS_KEYS must stay equal in length and order. All fragments are
 * created together on the first getItem call and reused after that.
 */
package com.veltavo.lol.doubi.module.homepage.my;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.veltavo.lol.doubi.module.homepage.ui.BaseFragment;

public class PublishPagerAdapter extends FragmentPagerAdapter {
	protected static String[] TITLES = { "全部", "未审核", "已审核", "未通过" };
	private static String[] STATUS_KEYS = {"all", "auditing", "passed", "denied"};
	private BaseFragment[] fragments = null;
	private int count = TITLES.length;

	public PublishPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int i) {
		if (fragments == null) {
			fragments = new BaseFragment[TITLES.length];
			for (int j = 0; j < TITLES.length; j++) {
				fragments[j] = PublishFragment.newInstance(STATUS_KEYS[j]);
			}
		}
		return fragments[i];
	}

	@Override
	public CharSequence getPageTitle(int i) {
		// The modulo keeps any index within the four titles.
		return TITLES[i % TITLES.length];
	}

}
