/*
 * Shows the fan list with pull-down refresh and pull-up paging. Both gestures go through
 * getVermicelliList, where operation 1 restarts at page 1 and operation 2 moves to the next page
 * unless the last known page is already loaded. pageIndex is advanced before the request and
 * stepped back if the request fails, while pagecount is refreshed from every successful response.
 * The name argument is passed as an empty string on both paths.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.VermicelliAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.VermicelliBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.VermicelliPagingJsonBean;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝列表页面
 */
public class VermicelliActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private ImageButton ib_back;
    private TextView tv_title;
    private PullToRefreshListView pullListView;
    private List<VermicelliBean> list = new ArrayList<>();
    private VermicelliAdapter adapter;
    private int pageSize = 10;
    private int pageIndex = 1;
    /**
     * Total pages from the last successful response. It is 0 until the first response arrives, and
     * pageIndex never equals 0, so pull-up is not blocked before then.
     */
    private int pagecount = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_spacing_listview);
        findViewById();
        initView();
        initListener();
        // Triggers the refresh listener, so the first page loads through onPullDownToRefresh.
        pullListView.setRefreshing();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
    }

    @Override
    protected void initView() {
        tv_title.setText(getString(R.string.str_myfans));
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        pullListView.setOnRefreshListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getVermicelliList("", 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getVermicelliList("", 2);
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
        if (adapter == null) {
            pullListView.setEmptyText("记录为空");
            adapter = new VermicelliAdapter(this, list);
            pullListView.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
    }

    /**
     * 获取粉丝列表
     *
     * @param name
     * @param operation
     */
    private void getVermicelliList(String name, int operation) {
        if (TUtils.getNetType(this) != 0) {
            if (operation == 1) {
                // A pull-down resets to page 1, and the old rows stay until onSuccess clears them.
                pageIndex = 1;
            }
            if (operation == 2) {
                // Example: with pagecount 3 and pageIndex 3 no request is made; with pageIndex 1
                // the index becomes 2 and page 2 is requested.
                if (pageIndex == pagecount) {
                    Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
                    pullListView.onRefreshComplete();
                    return;
                } else {
                    pageIndex++;
                }
            }
            // A newer request cancels any earlier one still held in httpRequest.
            if (httpRequest != null) {
                httpRequest.cancel();
            }
            httpRequest = NetworkTask.getInstance().getVermicelliList(name,
                    pageIndex,
                    pageSize,
                    new ResponseCallback<VermicelliPagingJsonBean<List<VermicelliBean>>>(new TypeToken<JsonBean<VermicelliPagingJsonBean<List<VermicelliBean>>>>() {
                    }.getType()) {
                        @Override
                        public void onRequestFinish() {
                            super.onRequestFinish();
                            // Ends the spinner when the request finishes; the no-more-data and
                            // offline branches end it themselves because no request runs there.
                            pullListView.onRefreshComplete();
                        }

                        @Override
                        public void onFail(String status, String msg) {
                            // Undoes the advance made for a pull-up, for example 2 back to 1, so
                            // pageIndex again names the last loaded page and the next pull-up asks
                            // for the same page again.
                            if (operation == 2) pageIndex--;
                            ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, VermicelliActivity.this);
                        }

                        @Override
                        public void onRequestFail() {
                            if (operation == 2) pageIndex--;
                            ToastUtils.showMessage(getString(R.string.str_loadDataFail), VermicelliActivity.this);
                        }

                        @Override
                        public void onSuccess(VermicelliPagingJsonBean<List<VermicelliBean>> obj) {
                            // A pull-down replaces the rows, and a pull-up appends the new page
                            // after them.
                            if (operation == 1)
                                list.clear();
                            // pagecount is taken from each response, so the no-more-data check
                            // follows the server's latest total.
                            pagecount = obj.getPagecount();
                            list.addAll(obj.getList());
                            setAdapter();
                        }
                    }
            );
        } else {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            pullListView.onRefreshComplete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
