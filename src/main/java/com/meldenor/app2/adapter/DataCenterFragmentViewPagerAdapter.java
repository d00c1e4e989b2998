/*
 * Feeds a FragmentPagerAdapter from a map from page index to fragment. getCount is the map's size,
 * so the keys must be 0 to size minus 1.
 */
package com.meldenor.app2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.HashMap;

/**
 * ViewPager 的 Fragment 适配器：页面按下标 0..n-1 从 Map 中取出。
 */
public class DataCenterFragmentViewPagerAdapter extends FragmentPagerAdapter {
    private HashMap<Integer, Fragment> fragments;

    public DataCenterFragmentViewPagerAdapter(FragmentManager fm, HashMap<Integer, Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A position that has no key in the map returns null.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
