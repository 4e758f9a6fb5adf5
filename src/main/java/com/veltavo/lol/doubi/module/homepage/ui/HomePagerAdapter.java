/*
 * Supplies the six home tabs, with titles from a static array. All fragments are built together on
 * the first getItem and kept in an array, so getCachedFragment returns the same instances the
 * pager shows. Index 1 is a HotFragment and the rest are LastestFragments, each given its index as
 * its type.
 */
package com.veltavo.lol.doubi.module.homepage.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class HomePagerAdapter extends FragmentPagerAdapter {

    protected static String[] titles = { "最新", "最热", "撸点", "吐槽", "GIF", "每日逗比" };

    private BaseFragment[] fragments = null;
    private int count = titles.length;

    public HomePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Clamps the position into 0..5, e.g. -2 becomes 0 and 9 becomes 5; the array exists only
     * after the first getItem.
     */
    public BaseFragment getCachedFragment(int position) {
        if (position < 0) {
            position = 0;
        }
        int lastIndex = 5;
        position = (position > lastIndex) ? lastIndex : position;
        return fragments[position];
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments == null) {
            fragments = new BaseFragment[titles.length];
            for (int i = 0; i < titles.length; i++) {
                // The second tab shows the hot list
                if (i == 1) {
                    fragments[i] = HotFragment.newInstance("" + i);
                } else {
                    fragments[i] = LastestFragment.newInstance("" + i);
                }
            }
        }
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps positions, e.g. 7 maps to title 1.
        return titles[position % titles.length];
    }

}
