/*
 * Keeps a position-to-fragment map in step with the pager: instantiateItem records each fragment
 * the base adapter returns and destroyItem removes it, so getFragmentByPosition answers only for
 * pages currently held.
 */
package com.meldenor.app2.adapter.docAccount;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * 设置在线时段的周一至周日各页。除父类按弱引用保存的 getPage 外，另按位置强引用保存已建好的页，
 * 保存时用 getFragmentByPosition 逐页取出所选时段。
 */
public class SettingTimeAdapter extends FragmentPagerItemAdapter {
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public SettingTimeAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm, pages);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base call returns the fragment for this position, reused or newly created; only
        // Fragment results are recorded.
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            fragments.put(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropped before the base class destroys the page, so the map never holds a page the pager
        // has let go.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * 该位置已建好的页，尚未建好时为 null
     */
    public Fragment getFragmentByPosition(int position) {
        // Also null after destroyItem has removed that position.
        return fragments.get(position);
    }
}
