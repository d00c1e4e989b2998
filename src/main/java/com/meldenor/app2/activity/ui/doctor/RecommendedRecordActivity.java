/*
 * Shows a pull-to-refresh list of recommendation reward records under a fixed header row. onCreate
 * wires the views and listeners, then starts a refresh so that the first load runs through
 * onPullDownToRefresh. Each pull-down clears the shared list, refills it at once with the ten
 * strings "0" to "9", and ends the spinner; no network request is made. setAdapter creates the
 * adapter on first use and only notifies it after that, so the list field must stay the same
 * instance throughout.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.RecommendedRecordAdapter;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐有奖记录
 */
public class RecommendedRecordActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private ImageButton ib_back;
    private TextView tv_title;
    private PullToRefreshListView pullListView;
    private View layout_prompt;
    private ListView listView;
    /**
     * The single list instance handed to the adapter; it is cleared and refilled in place and is
     * never replaced.
     */
    private List<String> list = new ArrayList<>();
    private RecommendedRecordAdapter adapter;
    private LinearLayout layout_money;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_title_listview);
        findViewById();
        initView();
        initListener();
        // Triggers the refresh listener, so the initial content comes from onPullDownToRefresh
        // rather than from a separate load call.
        pullListView.setRefreshing();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        layout_money = (LinearLayout) findViewById(R.id.layout_money);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        listView=pullListView.getRefreshableView();
    }

    @Override
    protected void initView() {
        tv_title.setText(getString(R.string.str_RecommendedHasAward_Record));
        // The shared title-and-list layout also has a money row; this screen shows no balance, so
        // the row is hidden.
        layout_money.setVisibility(View.GONE);
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setEmptyText("记录为空");
        initLayout();
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        pullListView.setOnRefreshListener(this);
    }

    /**
     * 初始化头部布局
     */
    public void initLayout() {
        layout_prompt = LayoutInflater.from(this).inflate(R.layout.item_recommendedrecord_top, null);
        // The header is added during initView, before setAdapter runs for the first time; older
        // ListView versions require that order.
        listView.addHeaderView(layout_prompt);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getRecommendedRecordList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // There is nothing to page in, so this only ends the spinner if a pull-up was started.
        pullListView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    public void setAdapter() {
        // The first call builds the adapter over list; later calls only tell it that the contents
        // of that same list changed.
        if (adapter == null) {
            adapter = new RecommendedRecordAdapter(this, list);
            pullListView.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
    }

    /**
     * 有推荐获取记录
     */
    private void getRecommendedRecordList() {
        // Clearing first keeps repeated pull-downs from appending another set of ten entries.
        list.clear();
        for (int i = 0; i < 10; i++) {
            list.add(i+"");
        }
        setAdapter();
        pullListView.onRefreshComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
