/*
 * Lets a broker see and edit how a service's income is split between partners. The activity loads
 * the partner rows from the server, adds default rows when none exist, and shows one editable
 * percentage box per row. Partners can be added through another screen and removed with a long
 * press, and the split is saved only when the boxes total exactly 100. `list` (the rows), `lists`
 * (the boxes, in the same order) and `sum` are shared by the loader, the layout builder and the
 * text watchers. Changes are announced on EventBus, which is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.meldenor.app2.activity.ui.brokers;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.activity.ui.AddPartnersActivity;
import com.meldenor.app2.events.ClinicServiceEvent;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DivideBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.PartnerBean;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.widget.fbutton.FButton;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshScrollView;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Each call to initView starts a chain: getIntentData, then getDividendList, then (in its reply)
 * getDate, initLayout and getDivider. The loading dialog stays up until getDivider answers or a
 * request fails.
 */
public class BrokersDivideIntoSetupActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private ImageButton ib_back;
    private TextView tv_title;
    private TextView tv_left;
    private Intent intent;
    private DoctorBean doctorBean;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private View v_line;
    private ServiceBean serviceBean;
    private LinearLayout rl_divideintosetup;
    private TextView tv_name, tv_phone, tv_describe;
    private EditText et_proportion;
    /**
     * One box per row of `list`, at the same index. The text watcher writes box i back into
     * list.get(i), so both lists must be rebuilt together, which initLayout does.
     */
    private List<EditText> lists;
    /**
     * The rows shown on screen. They are sent as comma-joined ids and percentages when saving, and
     * passed whole to the add-partner screen.
     */
    private List<PartnerBean> list = new ArrayList<>();
    /**
     * A copy of the rows getDate creates locally. deletePartners treats any member id found here
     * as a row that exists only on the device, and drops it without calling the server.
     */
    private List<PartnerBean> middleList = new ArrayList<>();
    private Button addpartner;
    private FButton save;
    /**
     * Built fresh before each save as comma-separated values in row order, for example "5,9" for
     * member ids 5 and 9.
     */
    private StringBuffer StrId, StrPercent;
    private TextView tv_help;
    private IOSAlertDialog deleteDialog;
    /**
     * The row picked by the most recent long press. deletePartners reads it when the dialog is
     * confirmed.
     */
    private PartnerBean partnerBean;
    /**
     * While true, each load replaces `list` with the server rows. getDate sets it false once it
     * has added local default rows, so later loads keep those rows and only append server rows
     * with new member ids.
     */
    private boolean isDel = true;
    /**
     * Running total of the row percentages. It is rebuilt in initLayout and on every edit. The
     * check against 100.00 is exact double equality, and the total is added in decimal so that
     * shares adding up to 100 match it.
     */
    private double sum = 0.00;
    private View layout_prompt;
    private DivideBean divideBean;

    /**
     * Read from the intent and defaults to 2. Only the value 1 makes a successful save also post a
     * ClinicServiceEvent.
     */
    private int service_type;

    private TextView tv_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_divideintosetup);
        // Registered before any request starts so that Integer events can trigger reloads;
        // onDestroy removes the registration.
        EventBus.getDefault().register(this);

        findViewById();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        tv_title = ((TextView) findViewById(R.id.tv_title));
        ib_back = ((ImageButton) findViewById(R.id.ib_back));
        tv_left = ((TextView) findViewById(R.id.tv_left));
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        rl_divideintosetup = (LinearLayout) findViewById(R.id.rl_divideintosetup);
        v_line = findViewById(R.id.v_line);
        addpartner = (Button) findViewById(R.id.addpartner);
        save = (FButton) findViewById(R.id.save);
        // These four labels are filled by getDivider with the platform and doctor percentages.
        doctor_hawk = (TextView) findViewById(R.id.seventy2);
        platform_hawk = (TextView) findViewById(R.id.thirty2);
        doctor_per = (TextView) findViewById(R.id.eighty2);
        platform_per = (TextView) findViewById(R.id.twenty2);


    }

    @Override
    protected void initView() {
        tv_left.setVisibility(View.GONE);
        v_line.setVisibility(View.GONE);
        ib_back.setVisibility(View.VISIBLE);
        tv_title.setText(getString(R.string.str_divideinto_setup));
        // Pull gestures are switched off, so the refresh callbacks below are reached only through
        // the calls this class makes itself.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        getIntentData();


    }

    /**
     * 获取Intent中 传递的值
     */
    public void getIntentData() {
        if (getIntent() == null)
            return;

        doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorBean");
        serviceBean = (ServiceBean) getIntent().getSerializableExtra("serviceBean");
        // When the intent carries no "service_type", 2 is used.
        service_type = getIntent().getIntExtra("service_type", 2);
        // Without a serviceBean nothing is loaded, and the screen stays with no rows.
        if (serviceBean != null) {
            //先加载，再操作
            showDialog("正在加载，请稍候...");
            getDividendList();
        } else {
            ToastUtils.showMessage("数据加载失败", getApplicationContext());
        }
    }


    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        pullToRefreshScrollView.setOnRefreshListener(this);
        addpartner.setOnClickListener(this);
        save.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The back button and the save button follow the same rule. With no rows the screen simply
        // closes; otherwise the total must be exactly 100 before the split is sent.
        switch (v.getId()) {

            case R.id.ib_back:
                if (list.size() == 0) {
                    finish();
                } else {
                    if (sum < 100.00) {
                        ToastUtils.showMessage("比例设置不正确，请确保所有分成比例项之和为100%", this);
                    } else if (sum > 100.00) {
                        ToastUtils.showMessage("比例设置不正确，请确保所有分成比例项之和为100%", this);
                    } else {
                        showDialog("正在处理，请稍后...");
                        StrId = new StringBuffer("");
                        StrPercent = new StringBuffer("");
                        // Joins ids and percentages in the same order, so position k in one string
                        // matches position k in the other. For two rows (5, 60) and (9, 40), the
                        // first pass appends "5" to the empty buffer and the second appends ",9".
                        for (int i = 0; i < list.size(); i++) {
                            if ("".equals(StrId.toString()))
                                StrId.append(list.get(i).getMember_id());
                            else StrId.append("," + list.get(i).getMember_id());
                            if ("".equals(StrPercent.toString()))
                                StrPercent.append(list.get(i).getPercent());
                            else StrPercent.append("," + list.get(i).getPercent());
                        }
                        // The save runs asynchronously. finish is called straight after, so the
                        // screen closes without waiting for the reply, whose callbacks still run
                        // afterwards.
                        editPartnersproportion(serviceBean.getId() + "", StrId + "", StrPercent + "");


                        finish();
                    }
                }
                break;

            case R.id.addpartner:
                intent = new Intent(getApplicationContext(), AddPartnersActivity.class);
                intent.putExtra("serviceBean", serviceBean);
                // The current rows go to the add-partner screen. The cast works because `list` is
                // an ArrayList.
                intent.putExtra("list", (Serializable) list);

                startActivity(intent);

                break;
            case R.id.save:
                if (list.size() == 0) {
                    finish();
                } else {
                    if (sum < 100.00) {
                        ToastUtils.showMessage("比例设置不正确，请确保所有分成比例项之和为100%", this);
                    } else if (sum > 100.00) {
                        ToastUtils.showMessage("比例设置不正确，请确保所有分成比例项之和为100%", this);
                    } else {
                        showDialog("正在处理，请稍后...");
                        StrId = new StringBuffer("");
                        StrPercent = new StringBuffer("");
                        for (int i = 0; i < list.size(); i++) {
                            if ("".equals(StrId.toString()))
                                StrId.append(list.get(i).getMember_id());
                            else StrId.append("," + list.get(i).getMember_id());
                            if ("".equals(StrPercent.toString()))
                                StrPercent.append(list.get(i).getPercent());
                            else StrPercent.append("," + list.get(i).getPercent());
                        }
                        editPartnersproportion(serviceBean.getId() + "", StrId + "", StrPercent + "");
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * 监听退出键
     *
     * @param keyCode 键盘码
     * @param event   事件集合
     * @return true 拦截事件 反之false
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key uses the same 100% rule, but a valid total here only starts the
        // save. The screen then closes from the save reply's onSuccess rather than at once.
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://返回键
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (list.size() > 0) {
                        if (sum < 100.00) {
                            ToastUtils.showMessage("比例设置不正确，请请把比例分成为100%后保存", this);
                            // On a wrong total the toast is shown, and false is returned without
                            // passing the key to the superclass.
                            return false;
                        } else if (sum > 100.00) {
                            ToastUtils.showMessage("比例设置不正确，请把比例分成为100%后保存", this);
                            return false;
                        } else {
                            showDialog("正在处理，请稍后...");
                            StrId = new StringBuffer("");
                            StrPercent = new StringBuffer("");
                            for (int i = 0; i < list.size(); i++) {
                                if ("".equals(StrId.toString()))
                                    StrId.append(list.get(i).getMember_id());
                                else StrId.append("," + list.get(i).getMember_id());
                                if ("".equals(StrPercent.toString()))
                                    StrPercent.append(list.get(i).getPercent());
                                else StrPercent.append("," + list.get(i).getPercent());
                            }
                            editPartnersproportion(serviceBean.getId() + "", StrId + "", StrPercent + "");
                        }
                    } else {
                        finish();
                    }

                    // Every handled ACTION_DOWN of the back key reports the event as consumed.
                    ret = true;
                } else {
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * 初始化数据
     */
    private void initLayout() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            rl_divideintosetup.removeAllViews();
            lists = new ArrayList<EditText>();
            if (list.size() > 0) {
                v_line.setVisibility(View.VISIBLE);
            } else {
                v_line.setVisibility(View.GONE);
            }

            // The total is rebuilt from scratch, so rows removed since the last build no longer
            // count.
            sum = 0.00;

            for (int i = 0; i < list.size(); i++) {
                View v = inflater.inflate(R.layout.item_divideintosetup, null);
                // The view id is the row index, and the tag (set below) is the PartnerBean the
                // long-press handler reads.
                v.setId(i);
                tv_name = (TextView) v.findViewById(R.id.tv_name);
                tv_phone = (TextView) v.findViewById(R.id.tv_phone);
                et_proportion = (EditText) v.findViewById(R.id.et_proportion);
                lists.add(et_proportion);

                tv_name.setText(list.get(i).getRealname());
                tv_phone.setText(list.get(i).getMobile());
                // The text is set before the watcher is attached, so filling the box does not
                // trigger a recount.
                et_proportion.setText(list.get(i).getPercent() + "");

                // Adding in BigDecimal keeps decimal shares exact. For example, 0.1 plus 0.2 gives
                // 0.3 here, where plain double addition gives 0.30000000000000004.
                sum = BigDecimal.valueOf(sum).add(BigDecimal.valueOf(list.get(i).getPercent())).doubleValue();
                et_proportion.setText(list.get(i).getPercent() + "");
                // Each box gets its own watcher, but every watcher recounts all boxes, so an edit
                // in any row refreshes the whole total.
                et_proportion.addTextChangedListener(new textChange());
                v.setOnLongClickListener(new MyLongClickListener());
                v.setTag(list.get(i));
                rl_divideintosetup.addView(v);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 给list赋值
     */
    private void getDate() {

        if (list.size() == 0) {
            /**给自己的id赋值*/
            if (MyApplication.getInstance().brokersBean != null) {
                list.add(new PartnerBean(Integer.parseInt(MyApplication.getInstance().brokersBean.getId()), serviceBean.getId(), Integer.parseInt(MyApplication.getInstance().brokersBean.getId()), 0.00, 5, MyApplication.getInstance().brokersBean.getMobile(), MyApplication.getInstance().brokersBean.getRealname()));
                if (doctorBean != null) {
                    // The broker id is stored as text and compared as an int, so a non-numeric id
                    // throws NumberFormatException here.
                    if (Integer.parseInt(MyApplication.getInstance().brokersBean.getId()) != doctorBean.getId()) {
                        list.add(new PartnerBean(doctorBean.getId(), serviceBean.getId(), doctorBean.getId(), 0.00, 0, doctorBean.getMobile(), doctorBean.getRealname()));
                    }
                }
            } else {
                list.add(new PartnerBean(doctorBean.getId(), serviceBean.getId(), doctorBean.getId(), 0.00, 0, doctorBean.getMobile(), doctorBean.getRealname()));

            }

            // Remembering the seeded rows lets deletePartners remove them locally, since they do
            // not yet exist on the server.
            middleList.clear();
            middleList.addAll(list);
            isDel = false;
        }
    }


    //获取合伙人分成列表
    private void getDividendList() {
        // With no network, the request is skipped and the refresh state and dialog are cleared so
        // the screen does not stay busy.
        if (TUtils.getNetType(getApplicationContext()) == 0) {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            pullToRefreshScrollView.onRefreshComplete();
            disMissDialog();
            return;
        }

        // Only one request runs at a time through the shared `httpRequest`, so starting this one
        // cancels whatever was pending.
        if (httpRequest != null)
            httpRequest.cancel();
        httpRequest = NetworkTask.getInstance().getDividendList(serviceBean.getId()+"",new ResponseCallback<List<PartnerBean>>(new TypeToken<JsonBean<List<PartnerBean>>>() {
        }.getType()) {
            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
            }

            @Override
            public void onFail(String status, String msg) {
                ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg, getApplicationContext());
                disMissDialog();
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage("服务器异常", getApplicationContext());
                disMissDialog();
            }

            @Override
            public void onSuccess(final List<PartnerBean> obj) {
                // Until getDate has seeded local rows, the server list fully replaces the current
                // one.
                if (isDel)
                    list.clear();

                // Drops incoming rows whose member id is already shown, so rows kept from an
                // earlier load are not added twice.
                for (int j = 0; j < list.size(); j++) {
                    for (int i = 0; i < obj.size(); i++) {
                        if (list.get(j).getMember_id() == obj.get(i).getMember_id()) {
                            obj.remove(obj.get(i));
                        }
                    }
                }
                list.addAll(obj);

                // The order matters: rows must be complete before initLayout builds views from
                // them. getDivider then starts the last request and is the one that closes the
                // loading dialog.
                getDate();
                initLayout();
                getDivider();

                pullToRefreshScrollView.onRefreshComplete();
            }
        });

    }

    /***
     * 删除合伙人
     *
     */
    public void deletePartners() {

        for (int i = 0; i < middleList.size(); i++) {
            if (middleList.get(i).getMember_id() == partnerBean.getMember_id()) {
                // The row is removed and the views rebuilt, which also recomputes `sum`. The
                // method returns before any network call.
                list.remove(partnerBean);
                ToastUtils.showMessage(getString(R.string.str_doSomeThingSuccess), getApplicationContext());
                initLayout();
                return;
            }
        }

        showDialog("正在处理，请稍后...");
        if (TUtils.getNetType(getApplicationContext()) == 0) {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            disMissDialog();
        } else {
            if (httpRequest != null)
                httpRequest.cancel();
            httpRequest = NetworkTask.getInstance().deletePartners(partnerBean.getId()+"",new ResponseCallback<Object>(new TypeToken<JsonBean>() {
            }.getType()) {
                @Override
                public void onRequestFinish() {
                    super.onRequestFinish();
                    disMissDialog();
                }

                @Override
                public void onFail(String status, String msg) {
                    ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg, getApplicationContext());
                }

                @Override
                public void onRequestFail() {
                    ToastUtils.showMessage("服务器异常", getApplicationContext());
                }

                @Override
                public void onSuccess(Object obj) {
                    ToastUtils.showMessage(getString(R.string.str_doSomeThingSuccess), getApplicationContext());
                    // On success the row is dropped, the service's split is replaced with the
                    // remaining rows, and listeners are told through EventBus before the views are
                    // rebuilt.
                    list.remove(partnerBean);
                    serviceBean.setDividend(list);
                    EventBus.getDefault().post(serviceBean);
                    initLayout();
                }
            });
        }

        // This post happens as soon as the request is started, so listeners get the list as it is
        // at that moment, before the reply comes back.
        serviceBean.setDividend(list);
        EventBus.getDefault().post(serviceBean);

    }

    private TextView doctor_per,platform_per,doctor_hawk,platform_hawk;

    /*保存编辑的合伙人分成比例*/
    private void editPartnersproportion(String doctor_service_id, String user_ids, String percent) {

        // When offline, the dialog shown by the caller is dismissed here, since no request
        // callback will do it.
        if (TUtils.getNetType(getApplicationContext()) == 0) {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            disMissDialog();
            return;
        }

        if (httpRequest != null)
            httpRequest.cancel();

        httpRequest = NetworkTask.getInstance().editPartnersproportion(doctor_service_id, user_ids, percent, new ResponseCallback<List<PartnerBean>>(new TypeToken<JsonBean<List<PartnerBean>>>() {
        }.getType()) {
            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                disMissDialog();
            }

            @Override
            public void onFail(String status, String msg) {
                ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg, getApplicationContext());
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage("服务器异常", getApplicationContext());
            }

            @Override
            public void onSuccess(List<PartnerBean> obj) {
                serviceBean.setDividend(obj);
                ToastUtils.showMessage(getString(R.string.str_doSomeThingSuccess), getApplicationContext());
                // Only callers that passed service_type 1 also trigger a ClinicServiceEvent; every
                // successful save posts the updated serviceBean.
                if (service_type == 1) {
                    EventBus.getDefault().post(new ClinicServiceEvent(1));
                }
                EventBus.getDefault().post(serviceBean);
                finish();
            }
        });

    }

    //获取分成比例
    private void getDivider() {

        if (httpRequest != null)
            httpRequest.cancel();
        httpRequest = NetworkTask.getInstance().getDivider(MyApplication.getInstance().loginBean.getAccess_token(),
                new ResponseCallback<DivideBean>(new TypeToken<JsonBean<DivideBean>>() {
                }.getType()) {
                    @Override
                    public void onRequestFinish() {
                        super.onRequestFinish();
                    }

                    @Override
                    public void onFail(String status, String msg) {
                        ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, BrokersDivideIntoSetupActivity.this);
                        disMissDialog();
                    }

                    @Override
                    public void onRequestFail() {
                        ToastUtils.showMessage(getString(R.string.str_loadDataFail), BrokersDivideIntoSetupActivity.this);
                        disMissDialog();
                    }

                    @Override
                    public void onSuccess(DivideBean obj) {

                        divideBean = obj;

                        // movePointRight(2) turns a fraction into a percentage, so a stored 0.7
                        // becomes 70.0 and is shown as "70.0%".
                        double per = new BigDecimal(divideBean.getDoctor_percentage()).movePointRight(2).doubleValue();
                        double pla = new BigDecimal(divideBean.getPlatform_percentage()).movePointRight(2).doubleValue();
                        double hawk_per = new BigDecimal(divideBean.getDoctor_percentage_hawk()).movePointRight(2).doubleValue();
                        double hawk_pla = new BigDecimal(divideBean.getPlatform_percentage_hawk()).movePointRight(2).doubleValue();

                        doctor_per.setText(per + "%");
                        platform_per.setText(pla + "%");
                        doctor_hawk.setText(hawk_per + "%");
                        platform_hawk.setText(hawk_pla + "%");

                        // This is the last step of the load chain, so the dialog shown in
                        // getIntentData is closed here.
                        disMissDialog();

                    }
                });


    }



    /**
     * 输入框监听
     */
    class textChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Rereads every box on every change and writes each value back into list at the same
            // index. An empty box counts as 0, so boxes "60" and "" give a sum of 60.
            sum = 0.00;
            for (int i = 0; i < lists.size(); i++) {
                double value;
                try {
                    // Text that is not a number, such as a lone ".", throws NumberFormatException
                    // and is counted as 0 rather than blocking the total.
                    value = Double.parseDouble("".equals(lists.get(i).getText().toString()) ? "0" : lists.get(i).getText().toString());
                } catch (NumberFormatException e) {
                    value = 0;
                }
                // This relies on box i belonging to row i of `list`, which initLayout guarantees.
                list.get(i).setPercent(value);
                sum = BigDecimal.valueOf(sum).add(BigDecimal.valueOf(value)).doubleValue();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * 长按事件
     */
    class MyLongClickListener implements View.OnLongClickListener {

        public MyLongClickListener() {

        }

        @Override
        public boolean onLongClick(View v) {
            // The row is recorded before the dialog opens, because the confirm button reads
            // `partnerBean` when it is pressed.
            partnerBean = (PartnerBean) v.getTag();
            // The dialog is built once and reused. Since its confirm action reads the current
            // `partnerBean`, it always deletes the row pressed last.
            if (deleteDialog == null) {
                deleteDialog = new IOSAlertDialog(BrokersDivideIntoSetupActivity.this);
                deleteDialog.setShowMsg(false);
                deleteDialog.setPrompt_content_value(getString(R.string.str_isDeletePartners));
                deleteDialog.builder().setTitle(getString(R.string.str_prompt)).setMsg("").setPositiveButton(getString(R.string.str_title_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletePartners();
                    }
                }).setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            deleteDialog.show();

            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    /**
     * EventBus calls this on the main thread for each posted Integer. The value 102 reloads the
     * partner list without showing the loading dialog; other values are ignored.
     */
    public void onEventMainThread(Integer integer) {
        switch (integer) {
            case 102:
                getDividendList();
                break;
        }
    }

    /**
     * 下拉刷新
     *
     * @param refreshView 刷新View
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        getDividendList();
    }

    /**
     * 上拉刷新
     *
     * @param refreshView 刷新View
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Only clears the refresh state; nothing is loaded on a pull-up.
        pullToRefreshScrollView.onRefreshComplete();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so a destroyed activity no longer receives reload
        // events.
        EventBus.getDefault().unregister(this);
    }
}
