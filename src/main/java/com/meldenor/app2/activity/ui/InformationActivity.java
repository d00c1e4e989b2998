/*
 * Shows article channels as tabs over a CustomViewPager, one InformationFragment per channel.
 * onCreate sets the title and requests the channel list of type "2". Only when that request
 * succeeds are the views looked up again; initView then styles the tabs and reads the intent, and
 * initFragment builds the fragments and adapter. A page change moves the "current" flag from the
 * previously selected channel bean to the new one. Any request in flight is cancelled before a new
 * request is sent and on destroy.
 */
package com.meldenor.app2.activity.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseFragmentActivity;
import com.meldenor.app2.adapter.InformationFragmentViewPagerAdapter;
import com.meldenor.app2.doctor.fragment.InformationFragment;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ArticleTypeBean;
import com.meldenor.app2.json.bean.ConversationBean;
import com.meldenor.app2.json.bean.InformationTypeBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.CustomViewPager;
import com.meldenor.app2.widget.tab.PagerSlidingTabStrip;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class InformationActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
    private TextView tv_title;
    private ImageButton ib_back;
    /**
     * Title from the intent; it is passed to each fragment with the channel id, and tv_title falls
     * back to "资讯" when it is empty.
     */
    public String title;
    private BaseAdapter adapter;
    private CustomViewPager viewPager;
    private InformationFragmentViewPagerAdapter informationFragmentViewPagerAdapter;
    private List<InformationTypeBean> inflist = new ArrayList<InformationTypeBean>();
    private ConversationBean conversationBean;
    private ImageButton button_more_columns;
    private RelativeLayout layout_prompt;
    private LinearLayout layout_channel;
    private PagerSlidingTabStrip tabs;
    /**
     * Fragments keyed by channel index and shared with the pager adapter; a rebuild overwrites the
     * entries at the same indexes.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();
    private int currentPosition = 1;
    private ImageView imaRedDot;
    /**
     * Channels from the last successful request; empty until then, so initFragment creates no
     * pages before onSuccess.
     */
    private List<ArticleTypeBean> informationChannelList2 = new ArrayList<>();
    /**
     * Handle of the latest channel request, kept so it can be cancelled.
     */
    private HttpRequest httpRequest;
    private Intent intent;
    /**
     * The channel bean flagged current for the selected page, remembered so its flag can be
     * cleared on the next page change.
     */
    private ArticleTypeBean articleTypeBean;
    InformationTypeBean informationTypeBean=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_information);
        // Views and listeners are bound before the network result arrives, so back works while
        // loading.
        findViewById();
        initListener();
        title = getIntent().getStringExtra("title");
        tv_title.setText(StringUtils.isEmpty(title) ? "资讯" : title);
        // Tabs and pages are built only from this request's success callback; on failure the
        // screen keeps just its title and a toast.
        getChannellsit2("2");
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending channel request as the activity goes away.
        if (httpRequest != null) {
            httpRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        viewPager = (CustomViewPager) findViewById(R.id.vp_information);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        button_more_columns = (ImageButton) findViewById(R.id.button_more_columns);
        layout_prompt = (RelativeLayout) findViewById(R.id.layout_prompt);
        layout_channel = (LinearLayout) findViewById(R.id.layout_channel);
        imaRedDot = (ImageView) findViewById(R.id.redDot);
    }

    @Override
    protected void initView() {
        viewPager.setViewTouchMode(false);
        tabs.setTextColorResource(R.color.order_tab_normal_textColor);
        tabs.setIndicatorColorResource(R.color.green);
        tabs.setDividerColorResource(R.color.white);
        tabs.setTextSizeTypeface(14, null, Typeface.NORMAL);
        tabs.setUnderlineHeight(0);
        tabs.setIndicatorHeight(10);
        // Comes last because getIntentData calls initFragment, which needs the tab strip styled
        // and informationChannelList2 loaded.
        getIntentData();
    }

    public void getIntentData() {
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            conversationBean = (ConversationBean) getIntent().getSerializableExtra("conversationBean");
            if (null != inflist && !inflist.isEmpty()) {
                informationTypeBean = inflist.get(0);
                inflist.get(0).setCurrent(true);
            }
            // Builds pages for whatever channels are loaded at this moment.
            initFragment();
        }
        if (StringUtils.isEmpty(title)) {
            tv_title.setText("资讯");
        } else {
            tv_title.setText(title);
        }
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        button_more_columns.setOnClickListener(this);
        tabs.setOnPageChangeListener(this);
    }


    public void initFragment() {
        // Creates one fragment per channel with its id and the title; for example three channels
        // give keys 0, 1 and 2.
        for (int i = 0; i < informationChannelList2.size(); i++) {
            fragments.put(i, new InformationFragment(informationChannelList2.get(i).getId(), title));
        }
        // The adapter is created and bound once; later calls only notify it of changes.
        if (informationFragmentViewPagerAdapter == null) {
            informationFragmentViewPagerAdapter = new InformationFragmentViewPagerAdapter(getSupportFragmentManager(), fragments, informationChannelList2, this);
            viewPager.setAdapter(informationFragmentViewPagerAdapter);
        } else {
            informationFragmentViewPagerAdapter.notifyDataSetChanged();
        }
        // Rebinds the tab strip to the pager on every call so its tabs follow the adapter's
        // current pages.
        tabs.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.button_more_columns:
                button_more_columns.setClickable(false);
                float curper = button_more_columns.getRotation() % 360;
                if (curper == 0f) {

                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A clicked item selects the page with the same index.
        viewPager.setCurrentItem(position);
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }



    @Override
    public void onPageSelected(final int position) {
        currentPosition = position;
        if(null!=informationTypeBean) {
            // The previous beans are cleared before the new one is marked, so only the selected
            // channel stays flagged; moving from tab 0 to tab 2 clears channel 0 and sets channel
            // 2.
            informationTypeBean.setCurrent(false);
        }
        if(null!=articleTypeBean) {
            articleTypeBean.setIsCurrent(false);
        }
        informationChannelList2.get(currentPosition).setIsCurrent(true);
        articleTypeBean=informationChannelList2.get(currentPosition);
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void getChannellsit2(String type) {
        if (null == InformationActivity.this) {
            return;
        }
        //判断网络情况
        if (TUtils.getNetType(InformationActivity.this) == 0) {
            ToastUtils.showMessage("未连接网络", InformationActivity.this);
            return;
        }
        //判断有没有相同请求
        if (httpRequest != null) {
            // Cancelling the earlier request first keeps only one channel request pending at a
            // time.
            httpRequest.cancel();
        }
        httpRequest = NetworkTask.getInstance().getChannellsit2("access_token", type, new ResponseCallback<List<ArticleTypeBean>>(new TypeToken<JsonBean<List<ArticleTypeBean>>>() {
        }.getType()) {
            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
            }

            @Override
            public void onFail(String status, String msg) {
                // Shows the server's message when present, otherwise the generic load-failure
                // string.
                ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, InformationActivity.this);
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage(getString(R.string.str_loadDataFail), InformationActivity.this);
            }

            @Override
            public void onSuccess(List<ArticleTypeBean> lists) {
                // Replaces the channel list and reruns setup; initView reaches initFragment
                // through getIntentData, and initListener attaches the same listeners again.
                InformationActivity.this.informationChannelList2 = lists;
                InformationActivity.this.findViewById();
                InformationActivity.this.initView();
                InformationActivity.this.initListener();
            }
        });
    }
    public String getCurentTime() {
        // The pattern includes extra spaces between date and time and at the end, and they appear
        // in the output.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd    HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }
}
