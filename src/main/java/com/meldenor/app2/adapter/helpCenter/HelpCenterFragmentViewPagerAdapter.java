/*
 * Serves prebuilt help-center fragments from a map keyed by position, with the page count and tab
 * titles taken from the article type list.
 */
package com.meldenor.app2.adapter.helpCenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meldenor.app2.json.bean.ArticleTypeBean;

import java.util.HashMap;
import java.util.List;

/**
 * 帮助中心的分类页：每个文章分类一页，标签文字为分类名称。
 */
public class HelpCenterFragmentViewPagerAdapter extends FragmentPagerAdapter {
    private HashMap<Integer, Fragment> fragments;
    private List<ArticleTypeBean> list;

    public HelpCenterFragmentViewPagerAdapter(FragmentManager fm, HashMap<Integer, Fragment> fragments, List<ArticleTypeBean> list) {
        super(fm);
        this.fragments = fragments;
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // The map must hold a fragment for every position below list.size(), since the count comes
        // from the list; a missing key returns null.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position).getName();
    }
}
