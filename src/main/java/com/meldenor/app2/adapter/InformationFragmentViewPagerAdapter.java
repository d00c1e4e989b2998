/*
 * Supplies article-category pages and their tab headers to a pager whose tabs are drawn by
 * PagerSlidingTabStrip. Titles and the page count come from the ArticleTypeBean list, and
 * fragments come from a map keyed by position, so the map needs an entry for every list index. A
 * tab after the first shows a red dot when the time stored in SPUtil for its category differs from
 * the category's last public time. Selecting the page hides the dot and stores that time, so the
 * dot returns only when the time changes.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.ArticleTypeBean;
import com.meldenor.app2.widget.tab.PagerSlidingTabStrip;
import com.meldenor.app2.yjk.utils.SPUtil;

import java.util.HashMap;
import java.util.List;

public class InformationFragmentViewPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomViewProvider {

    /**
     * Used by getCustomView and onPageSelect. The single-argument constructor leaves it, the list
     * and the fragment map null, so that instance cannot serve titles, tabs or pages.
     */
    Context context;
    /**
     * Holds only the dot of the last tab built, because each getCustomView call overwrites it.
     * onPageSelect finds the dot through the view it is given instead.
     */
    private ImageView imageRedPoint;
    private HashMap<Integer, Fragment> fragmentsList;
    private View redtitleView;
    private List<ArticleTypeBean> list;
    private FragmentManager fm;

    public InformationFragmentViewPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    public InformationFragmentViewPagerAdapter(FragmentManager fm, HashMap<Integer, Fragment> fragments, List<ArticleTypeBean> list, Context context) {
        super(fm);
        this.list = list;
        this.fragmentsList = fragments;
        this.fm = fm;
        this.context = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position).getName();
    }

    @Override
    public View getCustomView(int position) {
        ArticleTypeBean articleTypeBean = list.get(position);
        // A new tab view is inflated on every call, with no reuse.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_reddotitle, null);

        String titles = (String) getPageTitle(position);
        Log.i("TAG", titles);
        TextView tabTitle = (TextView) view.findViewById(R.id.tv_name);
        imageRedPoint = (ImageView) view.findViewById(R.id.redDot);
        tabTitle.setText(list.get(position).getName());
        // The first tab never shows a dot, whatever time is stored for it.
        if (position == 0) {
            imageRedPoint.setVisibility(View.GONE);
        } else {
            // The key is "ArticleType" plus the category id, and the default is an empty string.
            // For example, with nothing stored and a last public time of "t1", "" differs from
            // "t1" and the dot shows. After onPageSelect stores "t1", the two match and the dot
            // stays hidden.
            if (!SPUtil.getString(context, "ArticleType" + articleTypeBean.getId(), "").equals(articleTypeBean.getLast_public_time())) {
                imageRedPoint.setVisibility(View.VISIBLE);
            }else {
                imageRedPoint.setVisibility(View.GONE);
            }

        }
        return view;
    }

    @Override
    public void onPageSelect(int position, View view) {
        view.findViewById(R.id.redDot).setVisibility(View.GONE);
        ArticleTypeBean articleTypeBean = list.get(position);
        SPUtil.putString(context, "ArticleType" + articleTypeBean.getId(), articleTypeBean.getLast_public_time());
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null when the map has no fragment for the position.
        return fragmentsList.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    /**
     * Every fragment of the old map is removed, and the transaction is run at once before the map
     * is replaced. FragmentPagerAdapter reattaches fragments it finds already added under its tags
     * instead of calling getItem, so without the removal the old pages would come back. If the old
     * map is null, there is nothing to remove.
     */
    public void setFragments(HashMap<Integer, Fragment> fragments) {
        if (fragmentsList != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : fragmentsList.values()) {
                ft.remove(f);
            }
            ft.commit();
            fm.executePendingTransactions();
        }
        fragmentsList = fragments;
        notifyDataSetChanged();
    }

}
