/*
 * Shows a pull-to-refresh list of articles for one type_id and opens a tapped article in
 * PubWebViewActivity. Pulling down asks the server for articles up to the current time and
 * replaces the list, while pulling up asks for more articles older than the last one held and
 * appends them. getArticleList fills the shared list, and setAdapter either binds a new
 * InformationAdapter over that same list or tells the existing one to redraw. When the fragment
 * becomes visible, a message to the handler starts a refresh, but only while no adapter exists
 * yet.
 */
package com.meldenor.app2.doctor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.adapter.InformationAdapter;
import com.meldenor.app2.fragment.base.BaseFragment;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ArticleBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ValidFragment is suppressed because the class has non-default constructors, and HandlerLeak
 * because the handler is an anonymous inner class.
 */
@SuppressLint({"ValidFragment", "HandlerLeak"})
public class InformationFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    public static final int SET_NEWSLIST = 0;
    private View mView;
    // The same list object is handed to InformationAdapter, so it must be changed in place (clear
    // and addAll) for notifyDataSetChanged to show the changes.
    private List<ArticleBean> list = new ArrayList<ArticleBean>();
    private LinearLayout layout_title;
    private String tag;
    private PullToRefreshListView pullListView;
    private String public_time = "";
    // Page size sent with every article request.
    private int num = 10;
    private BaseAdapter adapter;
    private Intent intent;
    private String title;
    private int type_id;

    // When the framework uses this constructor, type_id stays 0 and title stays null.
    public InformationFragment() {

    }

    // type_id selects which articles getArticleList requests, and title is passed as the page
    // title when an article is opened.
    public InformationFragment(int type_id, String title) {
        this.type_id = type_id;
        this.title = title;

    }

    public InformationFragment(List<ArticleBean> list) {
        this.list = list;

    }

    // Runs on the main thread, which is needed because it touches pullListView.
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if ("show_data".equals(msg.getData().getString("info"))) {
                // Checking that adapter is null limits the automatic refresh to the first showing
                // after each view creation, since onDestroyView resets it.
                if (adapter == null)
                    pullListView.setRefreshing();
            }

        }

    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Both branches post the same "show_data" message. When there is no data yet, it is sent
        // from a worker thread after a short pause.
        if (isVisibleToUser) {
            if (list == null || list.size() == 0) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("info", "show_data");
                        message.setData(bundle);
                        handler.sendMessage(message);

                    }
                }).start();
            } else {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("info", "show_data");
                message.setData(bundle);
                handler.sendMessage(message);
            }

        }

        // Called after the message is posted. The handler runs later on the main thread, by which
        // time the visibility hint is already stored.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_common_spacing_listview, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViewById must run first, because initView and initListener use the views it looks
        // up.
        findViewById(getView());
        initView(getView());
        initListener();
    }

    @Override
    protected void findViewById(View view) {
        pullListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        layout_title = (LinearLayout) view.findViewById(R.id.layout_title);
    }

    @Override
    protected void initView(View view) {

        // initListener runs after this and changes the mode to BOTH, so both pull directions end
        // up enabled.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        layout_title.setVisibility(View.GONE);
        pullListView.setEmptyView(R.layout.layout_listview_emptyview_new);

    }

    //获取文章列表
    private void getArticleList(String public_time) {
        // public_time is the cut-off time for the page. It is the current time for a pull-down and
        // the last item's time for a pull-up.
        NetworkTask.getInstance().getArticleList(type_id, public_time, num,
                new ResponseCallback<List<ArticleBean>>(new TypeToken<JsonBean<List<ArticleBean>>>() {
                }.getType()) {
                    @Override
                    public void onRequestFinish() {
                        super.onRequestFinish();
                        pullListView.onRefreshComplete();
                        setAdapter();
                    }

                    @Override
                    public void onSuccess(List<ArticleBean> obj) {
                        // tag is set by the pull handlers only after they start the request. Its
                        // value at response time decides between replacing the list ("2") and
                        // appending to it ("1").
                        if (tag.equals("2")) {
                            list.clear();
                        }
                        if (obj != null)
                            list.addAll(obj);
                        setAdapter();
                        pullListView.onRefreshComplete();
                    }

                    @Override
                    public void onRequestFail() {
                        // Only a toast is shown here. onRequestFinish still ends the refresh.
                        ToastUtils.showMessage("数据加载失败", getActivity());
                    }


                    @Override
                    public void onFail(String status, String msg) {
                        ToastUtils.showMessage("数据加载失败" + "  onFail==>", getActivity());
                    }
                });
    }


    public void setAdapter() {
        // The first call binds a new adapter. Later calls only notify it, because it already wraps
        // the same list object.
        if (adapter == null) {
            pullListView.setEmptyText("记录为空---");
            adapter = new InformationAdapter(getActivity(), list);
            pullListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initListener() {
        pullListView.setOnItemClickListener(this);
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(this);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Sending the current time asks for the newest page, and tag "2" makes onSuccess clear the
        // old items first.
        String curentTime = getCurentTime();
        getArticleList(curentTime);
        tag = "2";

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        String publicTime = null;
        // When the list is empty, null is sent as the time. Otherwise the last item's publish time
        // is used, so the next page continues after it.
        if (list.size() > 0) {
            publicTime = list.get(list.size() - 1).getPulicTime();
        }
        getArticleList(publicTime);
        tag = "1";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The new list view from the next onCreateView needs its own adapter. Clearing this makes
        // setAdapter create one and lets the handler refresh again.
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view counts header rows in position. For example, with one header, a tap at
        // position 1 becomes list index 0.
        position = position - pullListView.getRefreshableView().getHeaderViewsCount();
        intent = new Intent(getActivity(), PubWebViewActivity.class);
        intent.putExtra("title", title);
        // The same article link is passed both as the page to load and as the share text.
        intent.putExtra("url", "http://app.clinic-portal.example/preview/article/details/" + list.get(position).getId());
        intent.putExtra("shareContent", "http://app.clinic-portal.example/preview/article/details/" + list.get(position).getId());
        startActivity(intent);
    }

    public String getCurentTime() {
        // Produces a local-time text such as yyyy/MM/dd HH:mm:ss, which is sent as the pull-down
        // cut-off.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);

    }
}
