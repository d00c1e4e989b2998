/*
 * Shows an income screen: a pull-to-refresh list of income rows and a total, with a month picker
 * and action-sheet choosers for doctor and service type. onCreate binds the views, then initView
 * fixes the login mode from the application's loginType, and getIntentData opens a progress dialog
 * and requests both the income list and a summary of doctors, service types and total income.
 * Login type 1 gets the summary without a clinic and hides the doctor row. Other types get it by
 * the intent's clinic id and then chain the broker income request for the intent's doctor. The
 * choosers read the lists the summary fills, so they are empty until it arrives.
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
import com.meldenor.app2.adapter.MyIncomeAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DocBean;
import com.meldenor.app2.json.bean.DoctorAllIncomeBeam;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.GetBrokerIncomeBean;
import com.meldenor.app2.json.bean.MyIncomeDetailBean;
import com.meldenor.app2.json.bean.MyincomeBean;
import com.meldenor.app2.json.bean.ServiceTypeBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.VermicelliPagingJsonBean;
import com.meldenor.app2.widget.DataPicker;
import com.cyvelix.view.ActionSheetDialog;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 收益页面
 */
public class MyIncome extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Created by setAdapter on the first successful list load and bound to incomeList; later loads
     * only notify it.
     */
    private MyIncomeAdapter adapter;
    private View myincometitle;
    private TextView cacel;
    private TextView ok;

    private ListView listView;
    private DataPicker pickerYear;
    /**
     * Handed to the adapter when it is created; loads clear and refill this same instance rather
     * than reassigning the field.
     */
    private List<MyincomeBean> incomeList = new ArrayList<MyincomeBean>();
    /**
     * Filled by getManagerIncomeList, which runs only on the non-type-1 path.
     */
    private List<GetBrokerIncomeBean> managerincomeList = new ArrayList<GetBrokerIncomeBean>();
    private List<DoctorAllIncomeBeam> namepriceList = new ArrayList<DoctorAllIncomeBeam>();
    /**
     * Reassigned wholesale from the summary response; the doctor chooser builds its names from
     * this list, so it opens with no entries before the summary arrives.
     */
    private List<DocBean> doclist = new ArrayList<>();
    /**
     * Reassigned from the summary response like doclist; the service chooser reads each entry's
     * getA_valua as its label.
     */
    private List<ServiceTypeBean> serviceTypeBeanList = new ArrayList<>();
    private DataPicker pickerMonth;
    private TextView tv_year, tv_month, tv_doctorName, tv_serviceName;
    private RelativeLayout rlTime, rlDoctor, rlService;
    /**
     * Each holds one element, the current selection of its picker; the arrays are recreated and
     * reset to 2016 and 12 every time the time row is tapped, then read by the OK button.
     */
    private String[] textYear, textMonth;
    private ImageButton ib_back;
    private TextView title, tv_time_hour, tv_time, tv_name, tv_price;
    /**
     * Read from the "clinicid" extra and parsed with Integer.parseInt before each clinic request,
     * so a null or non-numeric value throws NumberFormatException at that point.
     */
    private String clinic_id;
    private PullToRefreshListView pullListView;
    private MyIncomeDetailBean myincomeDetailBeanBean;
    private DoctorBean doctorBean;
    /**
     * 1 when the application's loginType is the string "1", otherwise 2; it selects the summary
     * request, the doctor row's visibility and the pull-down behaviour.
     */
    private int loginType;
    private String doctorname, service;

    /**
     * Last summary response from either summary request; its total price is shown in allIncome
     * with a "元" suffix.
     */
    private DoctorAllIncomeBeam doctorAllIncomeBeam;
    private TextView allIncome;
    private View v_line;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be found before initView and initListener touch them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myincome);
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
        // The plain ListView inside the pull-to-refresh wrapper.
        listView = pullListView.getRefreshableView();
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
        innitLayout();
        // Calling equals on the literal makes a null loginType fall into type 2 instead of
        // throwing.
        if (("1".equals(MyApplication.getInstance().loginType))) {
            loginType = 1;
        } else {
            loginType = 2;
        }
        if (loginType == 1) {
            rlDoctor.setVisibility(View.GONE);
        } else {
            rlDoctor.setVisibility(View.VISIBLE);
        }
        // Must run after loginType is set, because getIntentData branches on it.
        getIntentData();
    }

    private void innitLayout() {

    }

    /**
     * Reads the "doctorbean" and "clinicid" extras, then starts the loads; the progress dialog
     * opened here is closed by the success callbacks of the list, summary and broker requests, or
     * by getIncomeList's offline branch.
     */
    private void getIntentData() {
        if (getIntent() != null) {
            doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorbean");
            clinic_id = (String) getIntent().getSerializableExtra("clinicid");
            ToastUtils.startProgressDialog(MyIncome.this, "正在加载数据");
            // Initial list request: server type 5, page 1, page size 10, start month "2016-01",
            // sent for both login types.
            getIncomeList(5, 1, 10, "2016-01");
            // For type 1 the summary's success callback sends this same list request a second
            // time.
            if (loginType == 1) {
                getDocAllincome2();
            } else {
                getDocAllincome();
            }


        }
    }

    //按诊所获取医生、服务类型及总收益
    private void getDocAllincome() {
        // Nothing is sent when TUtils.getNetType reports 0; getIncomeList, called just before,
        // checks the network too and closes the dialog in its offline branch.
        if (TUtils.getNetType(MyApplication.getInstance()) != 0) {
            // Clinic-scoped summary; the second argument is fixed at 1.
            NetworkTask.getInstance().getDoNameandIncome(Integer.parseInt(clinic_id), 1, new ResponseCallback<DoctorAllIncomeBeam>(
                    new TypeToken<JsonBean<DoctorAllIncomeBeam>>() {
                    }.getType()) {
                @Override
                public void onSuccess(DoctorAllIncomeBeam incomeBean) {
                    doctorAllIncomeBeam = incomeBean;
                    doclist = doctorAllIncomeBeam.getDoc();
                    serviceTypeBeanList = doctorAllIncomeBeam.getServer_type();
                    allIncome.setText(doctorAllIncomeBeam.getTotal_price() + "元");
                    // Chained here so the broker list is requested only after the summary
                    // succeeds; doctorBean must be non-null or getId throws.
                    getManagerIncomeList(doctorBean.getId(), Integer.parseInt(clinic_id), 5, 1, 10, "2016-01");
                    ToastUtils.stopProgressDialog();

                }

                // Shows the server message, or the generic failure string when the message is
                // empty.
                @Override
                public void onFail(String status, String msg) {
                    ToastUtils.stopProgressDialog();
                    ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg, MyIncome.this);
                }

                @Override
                public void onRequestFail() {

                }
            });
        }
    }

    //获取医生、服务类型及总收益
    private void getDocAllincome2() {
        if (TUtils.getNetType(MyApplication.getInstance()) != 0) {
            // Summary without a clinic id; the only argument besides the callback is fixed at 2.
            NetworkTask.getInstance().getDoNameandIncome2(2, new ResponseCallback<DoctorAllIncomeBeam>(
                    new TypeToken<JsonBean<DoctorAllIncomeBeam>>() {
                    }.getType()) {
                @Override
                public void onSuccess(DoctorAllIncomeBeam incomeBean) {
                    doctorAllIncomeBeam = incomeBean;
                    doclist = incomeBean.getDoc();
                    serviceTypeBeanList = incomeBean.getServer_type();
                    allIncome.setText(doctorAllIncomeBeam.getTotal_price() + "元");
                    // Uses the same arguments as the initial load; its success clears incomeList
                    // before adding, so the repeated request leaves one copy of the rows.
                    getIncomeList(5, 1, 10, "2016-01");

                    ToastUtils.stopProgressDialog();
                }

                @Override
                public void onFail(String status, String msg) {
                    // Shows a fixed message and leaves the progress dialog open for the list
                    // request's callbacks to close.
                    ToastUtils.showMessage("请求失败1", MyIncome.this);
                }

                @Override
                public void onRequestFail() {
                    ToastUtils.showMessage("请求失败2", MyIncome.this);
                }
            });
        }
    }

    @Override
    protected void initListener() {
        rlTime.setOnClickListener(this);
        rlDoctor.setOnClickListener(this);
        rlService.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        pullListView.setOnRefreshListener(this);

    }

    /**
     * The first call sets the empty-list text and creates the adapter over incomeList; each later
     * call only notifies the existing adapter.
     */
    public void setAdapter() {
        if (adapter == null) {
            pullListView.setEmptyText("当前还未设置分成，请联系管理员设置分成。");
            adapter = new MyIncomeAdapter(this, incomeList);
            pullListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.rlTime:

                // The picker layout, its arrays and its listeners are rebuilt on every tap, so
                // earlier choices are not kept between openings.
                View pickerView = getLayoutInflater().inflate(R.layout.datapicker, null);
                textYear = new String[1];
                textMonth = new String[1];
                pickerYear = (DataPicker) pickerView.findViewById(R.id.picker_year);
                pickerMonth = (DataPicker) pickerView.findViewById(R.id.picker_month);
                ok = (TextView) pickerView.findViewById(R.id.ok);
                cacel = (TextView) pickerView.findViewById(R.id.cancel);
                ok.setOnClickListener(this);
                cacel.setOnClickListener(this);
                List<String> years = new ArrayList<String>();
                List<String> months = new ArrayList<String>();
                // The upper bound is exclusive, giving the twelve years 2005 through 2016.
                for (int i = 2005; i < 2017; i++) {  // 可以选择的年份
                    years.add("" + i);
                }
                for (int i = 1; i < 13; i++) {    // 可以选择的月份
                    // Pads to two digits: 3 becomes "03", 11 stays "11".
                    months.add(i < 10 ? ("0" + i) : ("" + i));
                }

                pickerYear.setData(years);
                // Default used when OK is pressed without scrolling; it is set apart from the
                // picker data.
                textYear[0] = "2016";
                pickerYear.setOnSelectListener(new DataPicker.onSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        if (pickerYear != null) {
                            textYear[0] = text;
                        }
                    }
                });
                pickerMonth.setData(months);
                textMonth[0] = "12";
                pickerMonth.setOnSelectListener(new DataPicker.onSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        if (pickerMonth != null) {
                            textMonth[0] = text;
                        }
                    }
                });

                // Full-size focusable popup holding both pickers and the OK and cancel buttons.
                final PopupWindow window = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                //设置动画
                window.setAnimationStyle(R.style.PopupWindowAnima_animstyle);
                window.setFocusable(true);
                window.setOutsideTouchable(true);
                window.setTouchable(true);
                // A background drawable combined with outside touch lets a tap outside the popup
                // dismiss it.
                window.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_radius));

                // Shown below the tapped row, offset 50 pixels right and down.
                window.showAsDropDown(v, 50, 50);

                // Replaces the listener set on ok a few lines above, so OK only writes the labels,
                // for example "2016年" and "12月", and dismisses; no request uses the chosen month.
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        tv_year.setText(textYear[0] + "年");
                        tv_month.setText(textMonth[0] + "月");
                        window.dismiss();
                    }
                });
                cacel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        window.dismiss();
                    }
                });
                break;
            case R.id.rlDoctor:
                // Names are kept in doclist order so the sheet's choice maps back to this array.
                final String[] doctornames = new String[doclist.size()];
                for (int i = 0; i < doclist.size(); i++) {
                    String doctorName = doclist.get(i).getRealname();
                    doctornames[i] = doctorName;
                }
                ActionSheetDialog doctordialog = new ActionSheetDialog(this)
                        .addSheetItems(Arrays.asList(doctornames), ActionSheetDialog.SheetItemColor.Green,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // The code treats which as 1-based: choosing the first
                                        // doctor gives which 1 and index 0.
                                        doctorname = doctornames[which - 1];
                                        tv_doctorName.setText(doctorname);
                                    }


                                });
                doctordialog.builder().show();

                break;
            case R.id.rlService:
                // Service labels in serviceTypeBeanList order, mapped back by position like the
                // doctor names.
                final String[] services = new String[serviceTypeBeanList.size()];
                for (int i = 0; i < serviceTypeBeanList.size(); i++) {
                    String serviceName = serviceTypeBeanList.get(i).getA_valua();
                    services[i] = serviceName;
                }
                ActionSheetDialog namedialog = new ActionSheetDialog(this)
                        .addSheetItems(Arrays.asList(services), ActionSheetDialog.SheetItemColor.Green,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Same 1-based mapping as the doctor sheet: which 2
                                        // selects services[1].
                                        service = services[which - 1];
                                        tv_serviceName.setText(service);
                                    }
                                });

                namedialog.builder().show();


                break;

            case R.id.ib_back:
                Intent intent = new Intent(this, MyinComeDetailActivity.class);


                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        getIncomeDetail("", 5);

        // Opens the detail screen with the value stored in myincomeDetailBeanBean under the extra
        // key "myincomeDetailBeanBean".
        Intent intent = new Intent(MyIncome.this, MyinComeDetailActivity.class);
        intent.putExtra("myincomeDetailBeanBean", myincomeDetailBeanBean);
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Type-1 logins only end the refresh indicator; other logins reload the broker list with
        // the fixed first-page arguments.
        if (loginType == 1) {
            pullListView.onRefreshComplete();
        } else {
            getManagerIncomeList(doctorBean.getId(), Integer.parseInt(clinic_id), 5, 1, 10, "2016-01");

        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up only ends the indicator; no further page is requested.
        pullListView.onRefreshComplete();
    }

    /**
     * Requests one page of income rows; success replaces incomeList's contents and refreshes the
     * adapter, while failure ends the refresh indicator and shows a message.
     */
    public void getIncomeList(int server_type, int page_index, int page_size, String start_time) {
        if (TUtils.getNetType(getApplicationContext()) != 0) {
            NetworkTask.getInstance().getDocChooseList(server_type, page_index, page_size,
                    start_time, new ResponseCallback<VermicelliPagingJsonBean<List<MyincomeBean>>>(
                            new TypeToken<JsonBean<VermicelliPagingJsonBean<List<MyincomeBean>>>>() {
                            }.getType()) {
                        @Override
                        public void onSuccess(VermicelliPagingJsonBean<List<MyincomeBean>> pagingBean) {
                            ToastUtils.showMessage("请求列表成功", MyIncome.this);
                            incomeList.clear();
                            // The rows of the response replace the old ones; a null getList would
                            // make addAll throw NullPointerException.
                            incomeList.addAll(pagingBean.getList());
                            setAdapter();
                            pullListView.onRefreshComplete();
                            // Closes the dialog opened in getIntentData; the failure callbacks
                            // here do not close it.
                            ToastUtils.stopProgressDialog();

                        }

                        @Override
                        public void onFail(String status, String msg) {
                            pullListView.onRefreshComplete();
                            // Shows the server message, or the generic failure string when the
                            // message is empty.
                            ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg, getApplicationContext());
                        }

                        @Override
                        public void onRequestFail() {
                            ToastUtils.showMessage("服务器异常", getApplicationContext());
                        }
                    });
        } else {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            // Offline, no request is sent and the progress dialog is closed here instead.
            ToastUtils.stopProgressDialog();
        }
    }


    /**
     * Stores the response in myincomeDetailBeanBean when it arrives; both failure callbacks are
     * empty and leave the previous value in place.
     */
    public void getIncomeDetail(String order_id, int type) {
        NetworkTask.getInstance().getIncomeDetail(order_id, type, new ResponseCallback<MyIncomeDetailBean>(
                new TypeToken<JsonBean<MyIncomeDetailBean>>() {
                }.getType()) {
            @Override
            public void onSuccess(MyIncomeDetailBean detailBean) {
                myincomeDetailBeanBean = detailBean;

            }

            @Override
            public void onFail(String status, String msg) {

            }

            @Override
            public void onRequestFail() {

            }
        });
    }

    //获取经纪人收益列表
    public void getManagerIncomeList(int user_id, int clinic_id, int server_type, int page_index, int page_size,
                                     String start_time) {
        // Sent without the network check that getIncomeList and the summary requests perform.
        NetworkTask.getInstance().getbrokerIncome(user_id, clinic_id, server_type, page_index, page_size,
                start_time, new ResponseCallback<VermicelliPagingJsonBean<List<GetBrokerIncomeBean>>>(
                        new TypeToken<JsonBean<VermicelliPagingJsonBean<List<GetBrokerIncomeBean>>>>() {
                        }.getType()) {
                    @Override
                    public void onSuccess(VermicelliPagingJsonBean<List<GetBrokerIncomeBean>> pagingBean) {
                        // Closes the progress dialog on the non-type-1 path, which reaches this
                        // request only after the summary has succeeded.
                        ToastUtils.stopProgressDialog();
                        ToastUtils.showMessage("请求列表成功", MyIncome.this);
                        // Every load is page 1, so it replaces the rows of earlier loads.
                        managerincomeList.clear();
                        managerincomeList.addAll(pagingBean.getList());
                        setAdapter();
                        pullListView.onRefreshComplete();

                    }

                    @Override
                    public void onFail(String status, String msg) {
                        // Ends the refresh indicator and shows the server message, or the generic
                        // failure string when the message is empty.
                        pullListView.onRefreshComplete();
                        ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg, getApplicationContext());
                    }

                    @Override
                    public void onRequestFail() {
                        ToastUtils.showMessage("服务器异常", getApplicationContext());
                    }
                });

    }
}
