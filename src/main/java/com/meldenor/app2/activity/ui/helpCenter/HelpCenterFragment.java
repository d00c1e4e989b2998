/*
 * Shows one help category's articles, chosen by type_id, in a list whose pull gestures are turned
 * off, and opens an article in PubWebViewActivity when its row is tapped. After the host activity
 * is created it binds the list, sets its mode and click listener, then loads the articles once
 * with a progress dialog. articleBeans is shared with HelpCenterListAdapter, which is created on
 * the first finished request and only notified after that.
 */
package com.meldenor.app2.activity.ui.helpCenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.adapter.helpCenter.HelpCenterListAdapter;
import com.meldenor.app2.fragment.base.BaseFragment;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ArticleBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View mView;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * The adapter reads this list directly, so results are copied into it rather than assigned to
     * the field.
     */
    private List<ArticleBean> articleBeans = new ArrayList<>();
    private BaseAdapter adapter;
    private int type_id;
    /**
     * A fragment built this way keeps type_id at 0 and title at null.
     */
    public HelpCenterFragment() {
    }
    private String title;
    public HelpCenterFragment(int id,String title) {
        // The id becomes type_id, the category used for the article request.
        type_id = id;
        this.title = title;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_refreshlistview, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView returns the mView inflated in onCreateView; views are bound before the request
        // starts because its callbacks use pullToRefreshListView.
        findViewById(getView());
        initView(getView());
        initListener();
        getArticleList();
    }

    @Override
    protected void findViewById(View view) {
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listView);
    }

    @Override
    protected void initView(View view) {
        // With pulling disabled the list never reloads itself; it shows only the result of the
        // single load in onActivityCreated.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void initListener() {
        pullToRefreshListView.setOnItemClickListener(this);
    }

    /**
     * The first call sets the empty text and attaches a new adapter over articleBeans; later calls
     * only notify that adapter.
     */
    public void setAdapter() {
        if (adapter == null) {
            pullToRefreshListView.setEmptyText("列表为空");
            adapter = new HelpCenterListAdapter(getActivity(), articleBeans);
            pullToRefreshListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void getArticleList() {
        ToastUtils.startProgressDialog(getActivity(), "数据加载中...");
        NetworkTask.getInstance().getArticleList(type_id, "", 10,
                new ResponseCallback<List<ArticleBean>>(new TypeToken<JsonBean<List<ArticleBean>>>() {
                }.getType()) {

                    @Override
                    public void onRequestFinish() {
                        // Ending the refresh, attaching the adapter and closing the dialog happen
                        // here rather than in onSuccess or the failure callbacks, so any outcome
                        // that reaches this method leaves the list attached and the dialog closed.
                        super.onRequestFinish();
                        pullToRefreshListView.onRefreshComplete();
                        setAdapter();
                        ToastUtils.stopProgressDialog();
                    }

                    @Override
                    public void onSuccess(List<ArticleBean> obj) {
                        // The list is refilled in place so the adapter attached in setAdapter sees
                        // the new articles.
                        articleBeans.clear();
                        articleBeans.addAll(obj);
                    }

                    @Override
                    public void onRequestFail() {
                        // Both failure callbacks show the same fixed message, ignoring status and
                        // msg.
                        ToastUtils.showMessage("数据加载失败", getActivity());
                    }

                    @Override
                    public void onFail(String status, String msg) {
                        ToastUtils.showMessage("数据加载失败", getActivity());
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position counts the list's header views, so they are subtracted to index
        // articleBeans; with one header, a tap on the first article reports 1 and maps to 0.
        position = position - pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
        //跳转到文章页
        Intent intent = new Intent(getActivity(), PubWebViewActivity.class);
        intent.putExtra("title", "帮助中心");
        // The detail URL ends with the tapped article's id, and the page opens under the fixed
        // help center title.
        intent.putExtra("url", "http://app.helpcenter.example/preview/article/details/" + articleBeans.get(position).getId());
        startActivity(intent);
    }
}
