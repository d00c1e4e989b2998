/*
 * Shows a paged list of message records in a pull-to-refresh list and marks messages as read.
 * Pulling down reloads page one and replaces the list. Pulling up fetches the page after pageIndex
 * and appends it; pageIndex and pagecount change only when a response succeeds. Tapping a row
 * sends a read request for that record; on success the row is recoloured and the integer 117 is
 * posted on EventBus, which this same activity receives to refresh the adapter. Leaving through
 * mFinish posts 120 if any row was marked read while the screen was open.
 */
package com.meldenor.app2.activity.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.MessagerecordAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ParseResponse;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.BaseParseBean;
import com.meldenor.app2.json.bean.MessagerecordBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.VermicelliPagingJsonBean;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessagerecordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{
    private PullToRefreshListView pullListView;
    private MessagerecordAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed in place, so notifyDataSetChanged picks
     * up every change.
     */
    private List<MessagerecordBean> list = new ArrayList<MessagerecordBean>();
    private int pageSize = 10;
    /**
     * Holds the last page loaded successfully, starting at 1; pagecount holds the server's total
     * and stays 0 until the first response.
     */
    private int pageIndex = 1;
    private int pagecount = 0;
    private TextView tv_title;
    private ImageButton ib_back;
    private String type;
    /**
     * Set once any single read request succeeds; it decides whether mFinish broadcasts 120.
     */
    private boolean isMarkUnReadMessage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_spacing_listview);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives posted
        // integers only while the activity lives.
        EventBus.getDefault().register(this);
        findViewById();
        initView();
        initListener();
        // Triggers the refresh listener, so the first page loads through onPullDownToRefresh.
        pullListView.setRefreshing();
        // Sends an all-read request with the login access token; the callbacks do nothing with any
        // result.
        markAllMsgHasRead();
    }

    /**
     * 查找控件
     */
    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
    }

    /**
     * 初始化操作
     */
    @Override
    protected void initView() {
        tv_title.setText(getString(R.string.str_Messagerecord));
        // BOTH enables pull-down and pull-up, which reach the two OnRefreshListener2 callbacks
        // below.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        if(getIntent()!=null){
            // type is passed unchanged as the filter of every list request; it stays null if the
            // extra is absent.
            type = getIntent().getStringExtra("type");
            LogUtil.i("MessagerecordActivity","-type---"+type);
        }
    }

    /**
     * 监听器
     */
    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        pullListView.setOnRefreshListener(this);
        pullListView.setOnItemClickListener(this);
    }

    /**
     * 下拉刷新
     *
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getMessagerecordList(1);
    }

    /**
     * 上拉加载
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getMessagerecordList(2);
    }

    public void setAdapter() {
        // The adapter is created once over the shared list; later calls only notify it.
        if (adapter == null) {
            pullListView.setEmptyText("记录为空");
            adapter = new MessagerecordAdapter(this,list);
            pullListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                mFinish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through mFinish so the 120 broadcast is not skipped.
        mFinish();
    }

    public void mFinish(){
        if(isMarkUnReadMessage){
            EventBus.getDefault().post(120);
        }
        finish();
    }

    public void onEventMainThread(Integer type) {
       // Only 117 is handled; any other integer posted on the bus is ignored here.
       if(117==type.intValue()){
            setAdapter();
       }
    }


    /**
     * 获取数据
     * @param operation 1 下拉刷新
     *                  2 上拉加载
     */
    private void getMessagerecordList(final int operation) {
        // A network type other than 0 lets the request go ahead; otherwise a toast is shown and
        // the refresh indicator is stopped.
        if (TUtils.getNetType(MessagerecordActivity.this) != 0) {
            if (operation == 1) {
                pageIndex = 1;
            }
            if (operation == 2) {
                // With pagecount 5 and pageIndex 5, a pull-up ends here without a request.
                if(pageIndex ==pagecount){
                    Toast.makeText(MessagerecordActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
                    pullListView.onRefreshComplete();
                    return;
                }
            }
            // A pull-up requests the next page but leaves pageIndex alone until success. For
            // example, pageIndex 3 requests 4, and a failure keeps 3 so the next pull-up asks for
            // 4 again.
            final int requestIndex = operation == 2 ? pageIndex + 1 : pageIndex;
            // Cancels any earlier list request still running, so an older response cannot land
            // after a newer one.
            if (httpRequest != null) {
                httpRequest.cancel();
            }
            httpRequest = NetworkTask.getInstance().getInformationList(requestIndex, pageSize, type, new ResponseCallback<VermicelliPagingJsonBean<List<MessagerecordBean>>>(new TypeToken<JsonBean<VermicelliPagingJsonBean<List<MessagerecordBean>>>>() {
            }.getType()) {

                @Override
                public void onRequestFinish() {
                    super.onRequestFinish();
                    // Stops the refresh indicator on both success and failure.
                    pullListView.onRefreshComplete();
                }

                @Override
                public void onFail(String status, String msg) {
                    ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, MessagerecordActivity.this);
                }

                @Override
                public void onRequestFail() {
                    ToastUtils.showMessage(getString(R.string.str_loadDataFail), MessagerecordActivity.this);
                }

                @Override
                public void onSuccess(VermicelliPagingJsonBean<List<MessagerecordBean>> obj) {
                    // A refresh clears rows only once new data has arrived, so old rows stay
                    // visible while loading and after a failure.
                    if (operation == 1) {
                        list.clear();
                    }
                    pagecount = obj.getPagecount();
                    pageIndex = requestIndex;
                    list.addAll(obj.getList());
                    setAdapter();
                }
            });
        } else {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            pullListView.onRefreshComplete();
        }
    }

    private void informationRead(final MessagerecordBean messagerecordBean, final View view){
        // The numeric id is sent as a string built by concatenation.
        NetworkTask.getInstance().informationRead("" + messagerecordBean.getId(), new ResponseCallback<Object>(new TypeToken<JsonBean>() {
        }.getType()) {

            @Override
            public void onSuccess(Object obj) {
                isMarkUnReadMessage = true;
                LogUtil.i("Messagerecord","markReadMessage Success");
                // Updating the bean itself lets the adapter refresh triggered by 117 show the read
                // state.
                messagerecordBean.setRead(1);
                EventBus.getDefault().post(117);
                ((TextView) view.findViewById(R.id.tv_title)).setTextColor(getResources().getColor(R.color.order_tab_normal_textColor));
            }

            @Override
            public void onFail(String status, String msg) {
                LogUtil.i("Messagerecord","markReadMessage Fail " + status+" "+msg);
            }

            @Override
            public void onRequestFail() {
                LogUtil.i("Messagerecord","markReadMessage RequestFail");

            }
        });
    }

    private void markAllMsgHasRead() {
        String url = NetworkTask.buildURL("/api/information/all-read").toString();
        HashMap<String,String> param = new HashMap<>();
        param.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
        NetworkTask.getInstance().doPost(url, param, new ParseResponse<BaseParseBean>(BaseParseBean.class) {
            @Override
            public void success(BaseParseBean baseParseBean) {
            }

            @Override
            public void onFail(String status, String msg) {
            }

            @Override
            public void onRequestFail() {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped and the rest are shifted by one, matching a leading row ahead of
        // the data; position 3 maps to list index 2.
        if(position>0){
            MessagerecordBean messagerecordBean = list.get(position-1);
            informationRead(messagerecordBean,view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);

    }
}
