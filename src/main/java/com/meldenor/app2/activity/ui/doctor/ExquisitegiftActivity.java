/*
 * Shows a pull-to-refresh list of gifts and opens the receive screen for the tapped gift. Each
 * pull-down cancels any pending gift request and loads the list again. The same happens for the
 * forced refresh on creation or when integer event 121 arrives on EventBus. The success callback
 * replaces the shared list in place; the finish callback ends the refresh and either creates the
 * adapter or notifies it. The doctor from the intent, or else the signed-in doctor, is passed on
 * with the selected gift. The EventBus registration made in onCreate is removed in onDestroy.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.ExquisitegiftAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.GiftBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 精美礼品
 */
public class ExquisitegiftActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, 
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Reused for each launch of the receive screen from onItemClick.
     */
    private Intent intent;

    private TextView tv_title;
    private ImageButton ib_back;

    private PullToRefreshListView listview;
    /**
     * Single list instance shared with the adapter. Loads clear and refill it rather than
     * replacing it, so the adapter keeps seeing the current data.
     */
    private List<GiftBean> list = new ArrayList<GiftBean>();
    private ExquisitegiftAdapter adapter;
    
    /**
     * Doctor forwarded to the receive screen with each selected gift.
     */
    private DoctorBean doctorBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册订阅
        EventBus.getDefault().register(this);

        setContentView(R.layout.layout_common_spacing_noline_listview);
        findViewById();
        initView();
        initListener();
        // Forces the pull-down callback so the list loads on entry. The refresh listener must
        // already be set by initListener.
        listview.setRefreshing();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
    }

    @Override
    protected void initView() {
        tv_title.setText(getString(R.string.str_exquisitegift));
        // Only pull-down is enabled; onPullUpToRefresh just ends the refresh.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        getIntentData();
    }

    /**
     * 取出从外界携带而来的数据
     */
    public  void getIntentData() {
    	if(getIntent() != null) {
            // Without the extra (started on its own) the signed-in doctor is passed on.
            doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorBean");
            if (doctorBean == null) doctorBean = MyApplication.getInstance().doctorBean;
    	}
    }
    
    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        listview.setOnRefreshListener(this);
        listview.setOnItemClickListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        Exquisitegift();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        listview.onRefreshComplete();
    }
    
    /**
     * Receives Integer events on the main thread; only 121 starts a reload.
     */
    public void onEventMainThread(Integer type) {
        if (121 == type.intValue()) {
        	listview.setRefreshing();
        }
    }
    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The click position is shifted down by one to index list, so position 1 maps to the first
        // gift.
        GiftBean giftBean = list.get(position - 1);
        intent = new Intent(ExquisitegiftActivity.this,
                ReceiveagiftActivity.class);
        intent.putExtra("doctorBean", doctorBean);
        intent.putExtra("giftBean", giftBean);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // 返回
                finish();
                break;
        }
    }
    /**
     * 适配器
     */
    public void setAdapter() {
        // The adapter is created once over the shared list; later loads only notify it.
        if (adapter == null) {
            listview.setEmptyText("记录为空");
            adapter = new ExquisitegiftAdapter(ExquisitegiftActivity.this, list);
            listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取礼品列表
     */
    private void Exquisitegift() {
        if (TUtils.getNetType(getApplicationContext()) != 0) {
            // Any earlier request is cancelled, so only the latest gift request is kept in
            // httpRequest.
            if(httpRequest!=null)
                httpRequest.cancel();
            httpRequest = NetworkTask.getInstance().getGiftList(
                    new ResponseCallback<List<GiftBean>>(new TypeToken<JsonBean<List<GiftBean>>>() {
                    }.getType()) {

                        @Override
                        public void onRequestFinish() {
                            super.onRequestFinish();
                            listview.onRefreshComplete();
                            setAdapter();
                        }

                        @Override
                        public void onFail(String status, String msg) {
                            ToastUtils.showMessage(
                                    TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail)
                                            : msg, ExquisitegiftActivity.this);
                        }

                        @Override
                        public void onRequestFail() {
                            ToastUtils.showMessage(getString(R.string.str_loadDataFail),
                                    ExquisitegiftActivity.this);
                        }

                        @Override
                        public void onSuccess(List<GiftBean> lists) {
                            // The list is cleared and refilled in place because the adapter holds
                            // this same instance.
                            list.clear();
                            list.addAll(lists);
                        }
                    });
        } else {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            // No request is made, so the refresh indicator is stopped here.
            listview.onRefreshComplete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消订阅
        EventBus.getDefault().unregister(this);
    }
}
