/*
 * Fetches the help center's article categories for type "4" and turns each one into a tab holding
 * a HelpCenterFragment inside a swipeable ViewPager with a PagerSlidingTabStrip. onCreate binds
 * the views and listeners and starts the request; onSuccess refills articleTypeBeans, then binds
 * the views again, styles the tabs, builds the fragments and re-attaches the listeners.
 * articleTypeBeans and the fragments map are handed to the pager adapter and changed in place
 * afterwards. With no network, or after a failed request, only a toast appears and no tabs are
 * built.
 */
package com.meldenor.app2.activity.ui.helpCenter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseFragmentActivity;
import com.meldenor.app2.adapter.helpCenter.HelpCenterFragmentViewPagerAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ArticleTypeBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.CustomViewPager;
import com.meldenor.app2.widget.tab.PagerSlidingTabStrip;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends BaseFragmentActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Shared with the pager adapter, so it is cleared and refilled in place instead of being
     * replaced.
     */
    private List<ArticleTypeBean> articleTypeBeans = new ArrayList<>();
    private CustomViewPager viewPager;
    private HelpCenterFragmentViewPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabs;
    private TextView tv_title;
    private BaseAdapter adapter;
    /**
     * Keyed by tab index starting at 0; put overwrites the fragment already stored at the same
     * index.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();
    private ImageButton ib_back;
    private int currentPosition = 1;
    /**
     * Passed unchanged into every HelpCenterFragment constructor.
     */
    public String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title and back button are bound at once, so they work offline and after a failed load;
        // the tabs (initView) are built in onSuccess, which binds them again.
        setContentView(R.layout.activity_helpcenter);
        // This is the no-argument override from BaseFragmentActivity that assigns the view fields,
        // not the framework's per-id lookup.
        findViewById();
        initListener();
        //获取帮助中心的文章分类
        getChannellsit2("4");
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("帮助中心");
        viewPager = (CustomViewPager) findViewById(R.id.vp_information);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
    }

    @Override
    protected void initView() {
        // Tab styling happens only here, which runs after categories arrive, so the strip stays
        // unstyled until the first successful load.
        viewPager.setViewTouchMode(true);
        tabs.setTextColorResource(R.color.order_tab_normal_textColor);
        tabs.setIndicatorColorResource(R.color.green);
        tabs.setDividerColorResource(R.color.white);
        // Tab text is drawn at size 14 with no custom typeface and normal style.
        tabs.setTextSizeTypeface(14, null, Typeface.NORMAL);
        tabs.setUnderlineHeight(0);
        tabs.setIndicatorHeight(5);
        initFragment();
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        tabs.setOnPageChangeListener(this);
    }

    public void initFragment() {
        // One fragment per category, built from that category's id, so fragment i shows the
        // articles of articleTypeBeans.get(i).
        for (int i = 0; i < articleTypeBeans.size(); i++) {
            fragments.put(i, new HelpCenterFragment(articleTypeBeans.get(i).getId(), title));
        }
        // The adapter is created and attached only on the first build; later builds reuse it and
        // just notify it of the changed lists.
        if (pagerAdapter == null) {
            pagerAdapter = new HelpCenterFragmentViewPagerAdapter(
                    HelpCenterActivity.this.getSupportFragmentManager(),
                    fragments,
                    articleTypeBeans);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        // A limit equal to the page count keeps every tab's fragment alive, so each one loads its
        // articles once and is not rebuilt on swipes; with 5 categories the limit is 5.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        // The strip is bound after the adapter is set so it can read the page count and titles
        // from it.
        tabs.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The tab strip passes page changes on to this listener, so currentPosition and the pager
        // follow the selected tab.
        currentPosition = position;
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //获取帮助中心的文章分类
    private void getChannellsit2(String type) {
        // A network type of 0 is treated as offline; the request is skipped, so the tabs stay
        // empty until the activity is opened again.
        if (TUtils.getNetType(getApplicationContext()) == 0) {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            return;
        }
        NetworkTask.getInstance().getChannellsit2("access_token", type,
                new ResponseCallback<List<ArticleTypeBean>>(new TypeToken<JsonBean<List<ArticleTypeBean>>>() {
                }.getType()) {

                    @Override
                    public void onRequestFinish() {
                        super.onRequestFinish();
                    }

                    @Override
                    public void onFail(String status, String msg) {
                        // An empty server message falls back to the generic load-failed text.
                        ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, getApplicationContext());
                    }

                    @Override
                    public void onRequestFail() {
                        ToastUtils.showMessage(getString(R.string.str_loadDataFail), getApplicationContext());
                    }

                    @Override
                    public void onSuccess(List<ArticleTypeBean> lists) {
                        // Refilling in place keeps the list the pager adapter already holds in
                        // step with the new categories.
                        articleTypeBeans.clear();
                        articleTypeBeans.addAll(lists);
                        // Views are bound again before initView because styling and fragment
                        // building use those fields, and listeners are attached after the tabs are
                        // built.
                        findViewById();
                        initView();
                        initListener();
                    }
                });
    }
}
