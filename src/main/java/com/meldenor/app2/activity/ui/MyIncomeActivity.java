/*
 * Shows the user's income as a total figure plus a paged, pull-to-refresh list of income rows,
 * filtered by month and service type, and also by doctor in the manager view. initView picks one
 * of two views from the application's login type. getIntentData then opens a progress dialog and
 * fetches the total. Each total callback, on success, stores the service types (and, for the
 * manager, the doctors) and requests the matching list. The fields pageIndex, startTime,
 * choseServiceId and user_id are shared request state: the pickers and sheets set them, and
 * LoginTypeReflush reloads from page 1. Tapping a row fetches its detail and opens
 * MyinComeDetailActivity with that row's amount and status.
 */
package com.meldenor.app2.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.MangerIncomeAdapter;
import com.meldenor.app2.adapter.MyIncomeAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DocBean;
import com.meldenor.app2.json.bean.DoctorAllIncomeBeam;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.GetBrokerIncomeBean;
import com.meldenor.app2.json.bean.MyIncomeDetailBean;
import com.meldenor.app2.json.bean.MyincomeBean;
import com.meldenor.app2.json.bean.Percent_docBean;
import com.meldenor.app2.json.bean.ServiceTypeBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.VermicelliPagingJsonBean;
import com.meldenor.app2.widget.DataPicker;
import com.cyvelix.view.ActionSheetDialog;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MyIncomeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    public static final String TAG = "MyIncomeActivity";
    private PullToRefreshListView pullListView;
    private ImageButton ib_back;
    private DoctorBean doctorBean;
    /**
     * Rows of the doctor view. Page 1 results replace the contents, and later pages are appended
     * after the rows already shown.
     */
    private List<MyincomeBean> incomeList = new ArrayList<MyincomeBean>();
    /**
     * Rows of the manager view, kept by the same page-1-clears, later-pages-append rule as
     * incomeList.
     */
    private List<GetBrokerIncomeBean> managerincomeList = new ArrayList<GetBrokerIncomeBean>();
    /**
     * Doctors under the clinic, replaced by each manager total response; they feed the doctor
     * choice sheet.
     */
    private List<DocBean> doclist = new ArrayList<DocBean>();
    /**
     * Service types from the latest total response. Until one arrives the list is empty, so the
     * service sheet offers only its "全部" entry.
     */
    private List<ServiceTypeBean> serviceTypeBeanList = new ArrayList<ServiceTypeBean>();
    private MyIncomeDetailBean myincomeDetailBean;
    private TextView tv_doctorName;
    private TextView allIncome;
    private TextView tv_serviceName;
    private MyIncomeAdapter adapter;
    private MangerIncomeAdapter managerAdapter;
    private String doctorname;
    private String service;
    private String orderid;
    private String clinic_id;
    /**
     * howmuch and statusStr are copied from the tapped row before the detail request, and they are
     * read in that request's success callback to fill the detail intent.
     */
    private String howmuch = "0.00";
    private String statusStr = null;
    private RelativeLayout rlTime, rlDoctor, rlService;
    /**
     * loginType 1 is the doctor view (application loginType "2"), and 2 is the manager view; every
     * branch in this class tests only for 1. currentYear and currentMonth hold the month at screen
     * start, with the month counted from 1.
     */
    private int loginType, currentYear, currentMonth;
    private DoctorAllIncomeBeam doctorAllIncomeBeam;
    private TextView tv_year, tv_month;
    private List<Percent_docBean> percent_doc;
    private View v_line;
    private TextView cacel;
    private TextView ok;
    /**
     * The service id sent with both list requests. 0 is the start value and also the id in slot 0
     * of the array built for the "全部" entry.
     */
    private int choseServiceId = 0;
    private DataPicker pickerYear;
    private DataPicker pickerMonth;
    private String[] textYear;
    private String[] textMonth;
    /**
     * The month filter as "year-MM", always rebuilt in initView and by the picker's confirm
     * button. Month 3, for example, becomes the suffix "-03".
     */
    private String startTime = "2016-03";
    /**
     * The doctor filter sent only with the manager list request; it stays 0 until a doctor is
     * picked from the sheet.
     */
    private int user_id = 0;
    /**
     * The 1-based page to request. A pull up increments it before the request, and the failure
     * callbacks step it back (never below 1) so the next pull retries the same page.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myincome);
        // Order matters: views must be bound before initView uses them, and initView starts the
        // first network load before the listeners exist.
        findViewById();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        v_line = findViewById(R.id.v_line);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        rlTime = (RelativeLayout) findViewById(R.id.rlTime);
        rlDoctor = (RelativeLayout) findViewById(R.id.rlDoctor);
        rlService = (RelativeLayout) findViewById(R.id.rlService);
        tv_year = (TextView) findViewById(R.id.tv_year);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_doctorName = (TextView) findViewById(R.id.tv_doctorName);
        tv_serviceName = (TextView) findViewById(R.id.tv_serviceName);
        allIncome = (TextView) findViewById(R.id.tv_allincome);
    }

    @Override
    protected void initView() {
        ib_back.setVisibility(View.VISIBLE);
        tv_title.setText("我的收益");
        v_line.setVisibility(View.GONE);
        // Both pull directions are allowed at first; the doctor list callback narrows this to
        // pull-down only once the last page is loaded.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Maps the application's string login type onto this screen's two views; any value other
        // than "2" gives the manager view.
        if ("2".equals(MyApplication.getInstance().loginType)) {
            loginType = 1;
        } else {
            loginType = 2;
        }
        if (loginType == 1) {
            rlDoctor.setVisibility(View.GONE);
        } else {
            rlDoctor.setVisibility(View.VISIBLE);
        }
        // Must run after loginType is set, because getIntentData branches on it to choose which
        // total to fetch.
        getIntentData();

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to give the month number 1 to 12.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        tv_year.setText(currentYear + "年");
        // Pads single-digit months so startTime matches the picker's "01".."12" strings. Month 7
        // gives "-07", and the label below shows "07月".
        if (currentMonth < 10) {
            startTime = currentYear + "-0" + currentMonth;
        } else {
            startTime = currentYear + "-" + currentMonth;
        }
        tv_month.setText(currentMonth < 10 ? "0" + currentMonth + "月" : currentMonth + "月");
    }

    private void getIntentData() {
        if (getIntent() != null) {
            doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorbean");
            // The manager paths pass this value to Integer.parseInt, so in that view it must be a
            // numeric string, or parseInt throws NumberFormatException.
            clinic_id = (String) getIntent().getSerializableExtra("clinicid");
            // The total-income callbacks close this dialog. With no network they close it before
            // returning.
            ToastUtils.startProgressDialog(this, "正在加载数据");
            if (loginType == 1) {
                getDocAllincomes();
            } else {
                getManegerAllincome();
            }
        }
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        rlTime.setOnClickListener(this);
        rlDoctor.setOnClickListener(this);
        rlService.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        pullListView.setOnRefreshListener(this);
        pullListView.setOnItemClickListener(this);
    }

    /**
     * 获取 账户总收益与服务消息类型
     */
    private void getDocAllincomes() {

        // A net type of 0 means no connection. The method undoes any page increment, closes the
        // dialog, ends the refresh spinner, and makes no request.
        if (TUtils.getNetType(MyApplication.getInstance()) == 0) {
            if (pageIndex > 1) pageIndex--;
            ToastUtils.stopProgressDialog();
            pullListView.onRefreshComplete();
            return;
        } else {

            // On success the callback closes the dialog, stores the service types, shows the
            // total, then requests the list. The argument 1 is a load type, not a page; the list
            // uses the pageIndex field as it stands, so after a pull up this fetches the next
            // page.
            NetworkTask.getInstance().getDoNameandIncome2(2,
                    new ResponseCallback<DoctorAllIncomeBeam>(
                            new TypeToken<JsonBean<DoctorAllIncomeBeam>>() {
                            }.getType()) {
                        @Override
                        public void onSuccess(DoctorAllIncomeBeam obj) {
                            ToastUtils.stopProgressDialog();
                            doctorAllIncomeBeam = obj;
                            serviceTypeBeanList = doctorAllIncomeBeam.getServer_type();
                            if (doctorAllIncomeBeam.getTotal_price() == null) {
                                allIncome.setText("0.00元");
                            } else {
                                // Rounds the total to two places with half-up rounding, so 7.5 is
                                // shown as "7.50元"; a missing total is shown as "0.00元".
                                BigDecimal totalIncome = new BigDecimal(doctorAllIncomeBeam.getTotal_price()).setScale(2, BigDecimal.ROUND_HALF_UP);
                                allIncome.setText(totalIncome.toString() + "元");
                            }
                            getDocIncomeList(1);
                        }

                        @Override
                        public void onFail(String status, String msg) {
                            // Steps back a page taken by a pull up, closes the dialog and spinner,
                            // and sets the text the list shows when empty.
                            if (pageIndex > 1) pageIndex--;
                            ToastUtils.stopProgressDialog();
                            pullListView.onRefreshComplete();
                            pullListView.setEmptyText("当前还没有收益。");
                        }

                        @Override
                        public void onRequestFail() {
                            if (pageIndex > 1) pageIndex--;
                            ToastUtils.stopProgressDialog();
                            pullListView.onRefreshComplete();
                            ToastUtils.showMessage("没有数据了", MyIncomeActivity.this);
                        }
                    });
        }
    }

    /**
     * 获取医生收益列表
     */
    public void getDocIncomeList(int operation) {
        // With no connection the method shows a message and closes the dialog through
        // disMissDialog; no request is made.
        if (TUtils.getNetType(getApplicationContext()) == 0) {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            disMissDialog();
        } else {
            NetworkTask.getInstance().getDocChooseList(choseServiceId, pageIndex, pageSize, startTime, new ResponseCallback<VermicelliPagingJsonBean<List<MyincomeBean>>>(new TypeToken<JsonBean<VermicelliPagingJsonBean<List<MyincomeBean>>>>() {
            }.getType()) {
                @Override
                public void onSuccess(VermicelliPagingJsonBean<List<MyincomeBean>> obj) {
                    pullListView.onRefreshComplete();
                    ToastUtils.stopProgressDialog();
                    // Page 1 means a fresh load (pull down, a new filter, or the first load), so
                    // old rows are dropped before new ones are added.
                    if (pageIndex == 1) {
                        incomeList.clear();
                    }
                    // 列表数据不为空
                    if (obj != null) {
                        if (obj.getList() != null) {
                            incomeList.addAll(obj.getList());
                        }
                        // Once the page just loaded reaches the server's page count, pull up is
                        // turned off. With 3 pages, loading page 3 leaves only pull down. A null
                        // response leaves the mode unchanged.
                        pullListView.setMode(pageIndex >= obj.getPagecount() ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
                    }
                    // Builds the adapter on the first load and only notifies it afterwards.
                    setAdapter();
                }

                @Override
                public void onFail(String status, String msg) {
                    // Undoes the page step so a later pull up asks for the same page again, then
                    // shows the server message or a generic failure text.
                    if (pageIndex > 1) pageIndex--;
                    pullListView.onRefreshComplete();
                    ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg,
                            getApplicationContext());
                }

                @Override
                public void onRequestFail() {
                    if (pageIndex > 1) pageIndex--;
                    pullListView.onRefreshComplete();
                    ToastUtils.showMessage("服务器异常", getApplicationContext());
                }
            });
        }
    }

    /**
     * 获取管理员名下所有医生的收益共计
     */

    private void getManegerAllincome() {

        // The same no-connection guard as the doctor total: it rolls back the page, closes the
        // dialog and spinner, and makes no request.
        if (TUtils.getNetType(MyApplication.getInstance()) == 0) {
            if (pageIndex > 1) pageIndex--;
            ToastUtils.stopProgressDialog();
            pullListView.onRefreshComplete();
            return;
        } else {

            NetworkTask.getInstance().getDoNameandIncome(Integer.parseInt(clinic_id),
                    1,
                    new ResponseCallback<DoctorAllIncomeBeam>(
                            new TypeToken<JsonBean<DoctorAllIncomeBeam>>() {
                            }.getType()) {
                        @Override
                        public void onSuccess(DoctorAllIncomeBeam obj) {
                            // Replaces the doctor and service-type lists used by the two choice
                            // sheets, then shows the total and requests the list.
                            doctorAllIncomeBeam = obj;
                            doclist = doctorAllIncomeBeam.getDoc();
                            serviceTypeBeanList = doctorAllIncomeBeam.getServer_type();
                            LogUtil.d("serviceTypeBeanList", "" + doctorAllIncomeBeam.getTotal_price());
                            if (doctorAllIncomeBeam.getTotal_price() == null) {
                                allIncome.setText("0.00元");
                            } else {
                                allIncome.setText(StringUtils.keepTwoDecimal(doctorAllIncomeBeam.getTotal_price()));
                            }

                            // The list is requested before the dialog closes; the list callback
                            // closes the dialog again when the list arrives.
                            getManagerIncomeList(1);
                            ToastUtils.stopProgressDialog();
                        }

                        @Override
                        public void onFail(String status, String msg) {
                            // The failure paths keep the earlier rows but set the text the list
                            // shows when it is empty.
                            if (pageIndex > 1) pageIndex--;
                            ToastUtils.stopProgressDialog();
                            pullListView.onRefreshComplete();
                            pullListView.setEmptyText("当前还没有收益。");
                        }

                        @Override
                        public void onRequestFail() {
                            if (pageIndex > 1) pageIndex--;
                            ToastUtils.stopProgressDialog();
                            pullListView.onRefreshComplete();

                            pullListView.setEmptyText("当前还没有收益。");
                        }
                    });

        }
    }


    /**
     * 获取管理员名下医生的收益列表
     */
    public void getManagerIncomeList(int operation) {
        // Without a connection nothing happens here: no message, and the spinner is not stopped.
        if (TUtils.getNetType(getApplicationContext()) != 0) {
            NetworkTask.getInstance().getbrokerIncome(
                    user_id,
                    Integer.parseInt(clinic_id),
                    choseServiceId,pageIndex,pageSize,startTime,
                    new ResponseCallback<VermicelliPagingJsonBean<List<GetBrokerIncomeBean>>>(
                            new TypeToken<JsonBean<VermicelliPagingJsonBean<List<GetBrokerIncomeBean>>>>() {
                            }.getType()) {
                        @Override
                        public void onSuccess(VermicelliPagingJsonBean<List<GetBrokerIncomeBean>> obj) {
                            // A page-1 load drops the previous manager rows. Unlike the doctor
                            // list, this callback never changes the pull mode, so pull up stays
                            // on.
                            if (pageIndex == 1) {
                                managerincomeList.clear();
                                pullListView.onRefreshComplete();
                            }
                            // obj or its list may be null, as in the doctor path.
                            if (obj != null && obj.getList() != null) {
                                managerincomeList.addAll(obj.getList());
                            }
                            setAdapter();
                            pullListView.onRefreshComplete();
                            ToastUtils.stopProgressDialog();
                        }

                        @Override
                        public void onFail(String status, String msg) {
                            // Steps back a pulled-up page, then shows two messages: a fixed one,
                            // followed by the server text or the generic failure text.
                            if (pageIndex > 1) pageIndex--;
                            ToastUtils.showMessage("管理员获取列表失败", MyIncomeActivity.this);
                            pullListView.onRefreshComplete();
                            ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg,
                                    getApplicationContext());
                        }

                        @Override
                        public void onRequestFail() {
                            // Undoes the page step and reports a server error; the rows already
                            // shown stay.
                            if (pageIndex > 1) pageIndex--;
                            pullListView.onRefreshComplete();
                            ToastUtils.showMessage("服务器异常", getApplicationContext());
                        }
                    });
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are offset by one: position 1 maps to index 0 of the row list, and
        // position 0 is ignored. The row's order id, amount and status are saved for the detail
        // callback.
        if (loginType == 1) {
            if (position > 0){
                MyincomeBean myincomeBean = incomeList.get(position - 1);
                orderid = myincomeBean.getOrder_id();
                // The amount is turned into a string by concatenation, so it reaches the detail
                // screen as text.
                howmuch = myincomeBean.getAmount() + "";
                statusStr = myincomeBean.getStatus();
                getIncomeDetail(orderid, myincomeBean.getType());
            }
        } else {
            if (position > 0) {
                GetBrokerIncomeBean getBrokerIncomeBean = managerincomeList.get(position - 1);
                orderid = getBrokerIncomeBean.getOrder_id();
                howmuch = getBrokerIncomeBean.getAmount() + "";
                statusStr = getBrokerIncomeBean.getStatus();
                getIncomeDetail(orderid, getBrokerIncomeBean.getType());
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull down restarts at page 1 and reloads the total first; the total callback then
        // reloads the list, which clears the old rows.
        pageIndex = 1;
        if (loginType == 1) {
            getDocAllincomes();
        } else {
            getManegerAllincome();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull up moves to the next page and reloads the total. The total callback requests the
        // list with the new pageIndex, and a failure anywhere on that path steps pageIndex back.
        pageIndex++;
        if (loginType == 1) {
            getDocAllincomes();
        } else {
            getManegerAllincome();
        }
    }

    // 获取收益详细信息
    public void getIncomeDetail(String order_id, int type) {
        // A failed detail request shows a message and no screen opens.
        NetworkTask.getInstance().getIncomeDetail(order_id, type,
                new ResponseCallback<MyIncomeDetailBean>(new TypeToken<JsonBean<MyIncomeDetailBean>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(MyIncomeDetailBean obj) {
                        // On success the detail is kept in fields and passed on, together with the
                        // view type and the amount and status saved from the tapped row, to
                        // MyinComeDetailActivity under the keys below.
                        ToastUtils.showMessage("正在获取收益详情", MyIncomeActivity.this);
                        myincomeDetailBean = obj;
                        percent_doc = myincomeDetailBean.getPercent_doc();
                        Intent intent = new Intent(MyIncomeActivity.this, MyinComeDetailActivity.class);
                        intent.putExtra("loginType", loginType);
                        intent.putExtra("howmuch", howmuch);
                        intent.putExtra("myincomeDetailBean", myincomeDetailBean);
                        intent.putExtra("status", statusStr);

                        startActivity(intent);
                    }

                    @Override
                    public void onFail(String status, String msg) {
                        ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg,
                                MyIncomeActivity.this);
                    }

                    @Override
                    public void onRequestFail() {
                        ToastUtils.showMessage("服务器异常", MyIncomeActivity.this);
                    }
                });

    }

    /**
     * Each view has its own adapter. The first call creates it and sets the empty-list text, and
     * later calls only notify it. statusStr is read only at creation, when no row has been tapped
     * yet on a first load.
     */
    public void setAdapter() {

        // Chooses the adapter by view: 1 uses the doctor rows, any other value the manager rows.
        if (loginType == 1) {
            if (adapter == null) {
                pullListView.setEmptyText("当前还没有收益。");
                adapter = new MyIncomeAdapter(this, incomeList, statusStr);
                pullListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (managerAdapter == null) {
                pullListView.setEmptyText("当前还没有收益。");
                managerAdapter = new MangerIncomeAdapter(this,managerincomeList);
                pullListView.setAdapter(managerAdapter);
            } else {
                managerAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlTime:

                // The picker layout is inflated again on each tap. textYear and textMonth are
                // one-element arrays so the anonymous listeners below can write the chosen values.
                View view = getLayoutInflater().inflate(R.layout.datapicker, null);
                textYear = new String[1];
                textMonth = new String[1];
                pickerYear = (DataPicker) view.findViewById(R.id.picker_year);
                pickerMonth = (DataPicker) view.findViewById(R.id.picker_month);
                ok = (TextView) view.findViewById(R.id.ok);
                cacel = (TextView) view.findViewById(R.id.cancel);
                ok.setOnClickListener(this);
                cacel.setOnClickListener(this);
                List<String> years = new ArrayList<String>();
                List<String> months = new ArrayList<String>();
                // The picker offers years 2005 to the current year and months "01" to "12", in the
                // same padded form as the labels.
                for (int i = 2005; i <= currentYear; i++) {
                    years.add(i + "");
                }
                for (int i = 1; i < 13; i++) {
                    months.add(i < 10 ? "0" + i : i + "");
                }

                // Drops the label's last character, the unit, so "07月" becomes "07" and the year
                // label loses its "年". The result is then matched against the picker options.
                textYear[0] = tv_year.getText().toString().substring(0, tv_year.getText().toString().length() - 1);
                // setData runs only when the label value is among the options, and it is given the
                // index of the match as the start selection.
                if (years.contains(textYear[0])) {
                    for (int i = 0; i < years.size(); i++) {
                        if (TextUtils.equals(years.get(i), textYear[0])) {
                            pickerYear.setData(years, i);
                        }
                    }
                }
                LogUtil.i(TAG, "-- textYear[0] --" + textYear[0]);
                pickerYear.setOnSelectListener(new DataPicker.onSelectListener() {

                    @Override
                    public void onSelect(String text) {
                        if (pickerYear != null) {
                            textYear[0] = text;
                        }
                    }
                });

                textMonth[0] = tv_month.getText().toString().substring(0, tv_month.getText().toString().length() - 1);
                LogUtil.i(TAG, "--  textMonth[0]--" + textMonth[0]);
                if (months.contains(textMonth[0])) {
                    for (int i = 0; i < months.size(); i++) {
                        if (TextUtils.equals(months.get(i), textMonth[0])) {
                            pickerMonth.setData(months, i);
                        }
                    }
                }
                pickerMonth.setOnSelectListener(new DataPicker.onSelectListener() {

                    @Override
                    public void onSelect(String text) {
                        if (pickerMonth != null) {
                            textMonth[0] = text;
                        }
                    }
                });

                // A full-size, focusable popup that closes on an outside touch; both buttons
                // dismiss it explicitly as well.
                final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                window.setAnimationStyle(R.style.PopupWindowAnima_animstyle);
                window.setFocusable(true);
                window.setOutsideTouchable(true);
                window.setTouchable(true);
                window.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_radius));
                window.showAsDropDown(v, 200, 510);

                // This replaces the listener set on ok earlier, so ok and cancel never reach this
                // activity's onClick.
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        tv_year.setText(textYear[0] + "年");
                        tv_month.setText(textMonth[0] + "月");
                        LogUtil.i(TAG, "----" + textYear[0] + "年" + textMonth[0] + "月");
                        // Rebuilds the filter from the picker strings. Months are already
                        // zero-padded, so "07" gives the same "-07" form that initView produces.
                        startTime = textYear[0] + "-" + textMonth[0];
                        // Reloads the list for the new month from page 1; the total is not fetched
                        // again.
                        LoginTypeReflush(1);
                        window.dismiss();
                    }
                });

                cacel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                    }
                });

                break;
            case R.id.rlDoctor:

                // Slot 0 of the names array holds "全部", and slot 0 of the id array keeps its
                // default of 0. Doctor i goes into slot i + 1 of both arrays, so the two arrays
                // stay aligned.
                String[] doctorItems = new String[doclist.size() + 1];
                doctorItems[0] = "全部";
                final String[] doctornames = doctorItems;

                final int[] usersids = new int[doclist.size() + 1];
                for (int i = 0; i < doclist.size(); i++) {
                    doctornames[i + 1] = doclist.get(i).getRealname();
                    usersids[i + 1] = doclist.get(i).getDoctor_id();
                }
                ActionSheetDialog dialog = new ActionSheetDialog(this).addSheetItems(Arrays.asList(doctornames),
                        ActionSheetDialog.SheetItemColor.Green, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                doctorname = doctornames[which - 1];
                                // The chosen id is sent as the doctor filter with the manager list
                                // request.
                                user_id = usersids[which - 1];
                                tv_doctorName.setText(doctorname);
                                // A doctor change reloads the list from page 1 as the other
                                // choices do; this filter exists only in the manager's view.
                                LoginTypeReflush(1);
                            }
                        });
                dialog.builder().show();
                break;
            case R.id.rlService:

                // Built like the doctor sheet: "全部" with id 0 in slot 0, then each service type
                // one slot later, with names and ids aligned.
                String[] serviceItems = new String[serviceTypeBeanList.size() + 1];
                serviceItems[0] = "全部";

                final String[] services = serviceItems;

                final int[] s_ids = new int[serviceTypeBeanList.size() + 1];
                for (int i = 0; i < serviceTypeBeanList.size(); i++) {
                    services[i + 1] = serviceTypeBeanList.get(i).getS_value();
                    s_ids[i + 1] = serviceTypeBeanList.get(i).getS_id();
                }
                ActionSheetDialog serviceTypeDialog = new ActionSheetDialog(this).addSheetItems(
                        Arrays.asList(services), ActionSheetDialog.SheetItemColor.Green, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                service = services[which - 1];
                                // The chosen id is sent by both list requests, so this filter
                                // applies in both views.
                                choseServiceId = s_ids[which - 1];
                                tv_serviceName.setText(service);
                                LoginTypeReflush(1);
                            }
                        });
                serviceTypeDialog.builder().show();

                break;
            case R.id.ib_back:
                // Closes the screen without any further request.
                finish();
                break;
        }

    }

    // 服务器请求刷新
    public void LoginTypeReflush(int loadtype) {
        // Reloads the income list for the current view from page 1, which clears the old rows.
        pageIndex = 1;
        // The load type is passed on unchanged; the list request itself uses the field values set
        // by the pickers and sheets.
        if (loginType == 1) {
            getDocIncomeList(loadtype);
        } else {
            getManagerIncomeList(loadtype);
        }
    }
}
