/*
 * Shows the logged-in account's balance and a paged list of revenue entries, with pull-down
 * refresh and pull-up paging. A pull-down reloads page 1 and, depending on the login type,
 * refetches the doctor or broker profile; showMoney redraws that profile's balance, and the
 * profile is posted on EventBus. A pull-up asks for page_index + 1, and page_index moves forward
 * only once that page succeeds, so a failed page is asked for again on the next pull. Each income
 * request first cancels any request held in httpRequest, and its onRequestFinish ends the spinner.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.RevenueDetailsAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.BrokersBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.UserWaiRevenueBreakDownBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.UserRevenueBreakdownBean;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 营收明细
 */
public class RevenueDetailsActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private ImageButton ib_back;
    private TextView tv_title;
    private PullToRefreshListView listview;
    private LinearLayout layout_money;
    public static final String TAG = "RevenueDetailsActivity";
    /**
     * Static, so every instance shares it: 1 marks a pull-down and 2 a pull-up. Callbacks read the
     * copy passed into getAccountIncome, not this field, so a later change does not affect a
     * request already sent.
     */
    public static int IS_PULL_OR_UP = 0;

    private List<UserRevenueBreakdownBean> list = new ArrayList<>();
    private RevenueDetailsAdapter adapter;
    /**
     * Starts at 1. Pull-down resets it to 1 and pull-up advances it once the next page has loaded.
     */
    private int page_index = 1;
    private int page_size = 20;
    private Intent intent;
    private TextView tv_money;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_title_listview);
        findViewById();
        initView();
        initListener();
        // Triggers the refresh listener, so both the first page and the profile fetch come from
        // onPullDownToRefresh.
        listview.setRefreshing();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        layout_money= (LinearLayout) findViewById(R.id.layout_money);
        tv_money= (TextView) findViewById(R.id.tv_money);
    }

    @Override
    protected void initView() {
        tv_title.setText(getString(R.string.str_revenuedetails));
        layout_money.setVisibility(View.VISIBLE);
        showMoney();
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // BOTH is set last, so pull-up paging is enabled alongside pull-down refresh.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
    }

    public void showMoney(){
        // Login type "2" reads the balance from the doctor profile, and any other type reads it
        // from the broker profile. A null profile leaves the text unchanged until a later fetch
        // fills it in.
        if ("2".equals(MyApplication.getInstance().loginType)){
            if (MyApplication.getInstance().doctorBean!=null){
                // Rounded half-up to two decimals, so a balance of 5 shows as "5.00元".
                BigDecimal b = new BigDecimal(MyApplication.getInstance().doctorBean.getBalance());
                b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
                tv_money.setText(b.toString() + "元");
            }
        }else {
            if (MyApplication.getInstance().brokersBean!=null){
                BigDecimal b = new BigDecimal(MyApplication.getInstance().brokersBean.getBalance());
                b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
                tv_money.setText(b.toString() + "元");
            }
        }
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        listview.setOnRefreshListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        IS_PULL_OR_UP = 1;
        // The page is reset before the response arrives, but the list is cleared only in
        // onSuccess, so a failed refresh keeps the old rows.
        page_index = 1;
        getAccountIncome(1, IS_PULL_OR_UP);
        if ("2".equals(MyApplication.getInstance().loginType)) {
            getDoctorInfo();
        } else {
            getBroersInfo();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The spinner is ended at once, and page_index advances only when the next page loads.
        // onRequestFinish ends the refresh again when the response arrives.
        listview.onRefreshComplete();
        IS_PULL_OR_UP = 2;
        // With page_index at 1 this requests page 2, and the field becomes 2 only in onSuccess.
        getAccountIncome(page_index + 1, IS_PULL_OR_UP);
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
        // The first call sets the empty text and creates the adapter over list; later calls only
        // notify it, since list is changed in place.
        if (adapter == null) {
            listview.setEmptyText("记录为空");
            adapter = new RevenueDetailsAdapter(this, list);
            listview.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
    }

    /**
     * 营收明细
     *
     * @param page_index
     */
    private void getAccountIncome(final int page_index, final int isPullOrUp) {
        // A net type of 0 takes the offline branch: no request is made, a toast is shown, and the
        // spinner is ended here because no callback will run.
        if (TUtils.getNetType(RevenueDetailsActivity.this) != 0) {
            if (httpRequest != null) {
                httpRequest.cancel();
            }
            httpRequest = NetworkTask.getInstance().getDocAccountIncome(MyApplication.getInstance().loginBean.getAccess_token(), 2, page_index, page_size,
                    new ResponseCallback<UserWaiRevenueBreakDownBean>(new TypeToken<JsonBean<UserWaiRevenueBreakDownBean>>() {
                    }.getType()) {
                        @Override
                        public void onRequestFinish() {
                            super.onRequestFinish();
                            // Ends the spinner when the request finishes; the success and failure
                            // handlers deal with the data and the messages.
                            listview.onRefreshComplete();
                        }

                        @Override
                        public void onFail(String status, String msg) {
                            // Falls back to the generic load-failure text when the server sends no
                            // message.
                            ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, getApplicationContext());
                        }

                        @Override
                        public void onRequestFail() {
                            ToastUtils.showMessage(getString(R.string.str_loadDataFail), getApplicationContext());
                        }

                        @Override
                        public void onSuccess(UserWaiRevenueBreakDownBean lists) {
                            // A pull-down replaces all rows. A pull-up keeps them and commits the
                            // page number it asked for, writing the field through
                            // RevenueDetailsActivity.this because the parameter shadows it.
                            if (isPullOrUp == 1) {
                                list.clear();
                            } else if (isPullOrUp == 2) {
                                RevenueDetailsActivity.this.page_index = page_index;
                            }
                            // New rows are appended after the existing ones, so the list order
                            // follows the order of the requests.
                            list.addAll(lists.getList());
                            setAdapter();
                        }
                    }
            );
        } else {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            listview.onRefreshComplete();
        }
    }

    /**
     * 获取医生信息
     */
    private void getDoctorInfo() {
        // Failures of this profile request are ignored, so the shown balance simply keeps its
        // previous value.
        httpRequest = NetworkTask.getInstance().getDoctorInfo(MyApplication.getInstance().loginBean.getAccess_token(),
                new ResponseCallback<DoctorBean>(new TypeToken<JsonBean<DoctorBean>>() {
                }.getType()) {
                    @Override
                    public void onRequestFinish() {
                        super.onRequestFinish();
                    }

                    @Override
                    public void onFail(String status, String msg) {

                    }

                    @Override
                    public void onRequestFail() {

                    }

                    @Override
                    public void onSuccess(DoctorBean obj) {
                        // Stores the new profile application-wide before showMoney reads it back,
                        // then posts it so other EventBus subscribers can update too.
                        MyApplication.getInstance().doctorBean = obj;
                        showMoney();
                        EventBus.getDefault().post(obj);
                    }
                }
        );
    }

    /**
     * 获取代理信息
     */
    private void getBroersInfo() {
        httpRequest = NetworkTask.getInstance().getBroersInfo(MyApplication.getInstance().loginBean.getAccess_token(),
                new ResponseCallback<BrokersBean>(new TypeToken<JsonBean<BrokersBean>>() {
                }.getType()) {
                    @Override
                    public void onRequestFinish() {
                        super.onRequestFinish();
                    }

                    @Override
                    public void onFail(String status, String msg) {

                    }

                    @Override
                    public void onRequestFail() {

                    }

                    @Override
                    public void onSuccess(BrokersBean obj) {
                        // Same flow as for the doctor profile: store it on the application, redraw
                        // the balance, then post the bean.
                        MyApplication.getInstance().brokersBean = obj;
                        showMoney();
                        EventBus.getDefault().post(obj);
                    }
                }
        );
    }
}
