/*
 * Screen where a doctor picks an online status: the busy row sends 1, and the other row sends 2.
 * The current choice comes from the "onlineStatus" intent extra and is shown by the arrow next to
 * the matching row. showChange then hides an arrow based on that value or on the status text from
 * DoctorAccountFragment. Tapping a row calls setOnlineStatus, which cancels any earlier request
 * and shows a progress dialog while the new one runs. On success, it sets the arrows from the
 * server's value, posts an event and closes the screen.
 */
package com.meldenor.app2.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.OnLineStatusBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * A plain ImageButton click listener handles the back button and both status rows.
 */
public class MyStatusActivity extends BaseActivity implements View.OnClickListener {
    ImageView arrow1;
    ImageView arrow2;
    private TextView tv_title;
    private TextView busy, out;
    private TextView in;
    private String bustStr, outStr;
    private ImageButton ib_back;
    private Intent intent;
    private TextView pointout;
    private int onlineStatus, onlineId;
    private RelativeLayout rlLayoutBusy, rlLayoutOut;
    private OnLineStatusBean onLineStatusBean;
    /**
     * Html.fromHtml renders this status explanation. %1$s is the slot for an extra highlighted
     * note, which initView fills with an empty string.
     */
    private final String HTML_pointout = "<font color='#000'>状态说明<br></font><br> " + "<font color='#000'>正在服务：</font><font color='#666666'>告诉" + "" +
            "用户您当前时段可以正常为用户提供所有服务。<br></font><br>" + "<font color='#000'>忙碌（暂不提供服务）：</font>" + "<font color='#666666'>告诉用户您当前时段正在忙碌，" + "暂不方便提供”视频咨询“、“图文咨询”等即时服务，但仍然可以提供“预约服务”、“约诊”、“健康顾问”、“自定义服务”等非即时性服务；" + "该状态会一直在当天的”服务时段“中持续，第二天自动重置 。<br></font><br><font color='#FB9840'>%1$s</font>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystatus);
        findViewById();
        initView();
        initListener();
        // showChange must run after initView, because it reads the onlineStatus value set by
        // getIntentData.
        showChange();
    }

    @Override
    protected void findViewById() {
        rlLayoutBusy = (RelativeLayout) findViewById(R.id.layout_busy);
        rlLayoutOut = (RelativeLayout) findViewById(R.id.layout_out);
        tv_title = (TextView) findViewById(R.id.tv_title);
        busy = (TextView) findViewById(R.id.tv_busy);
        out = (TextView) findViewById(R.id.tv_out);
        pointout = (TextView) findViewById(R.id.pointout);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        bustStr = busy.getText().toString();
        outStr = out.getText().toString();
        arrow1 = (ImageView) findViewById(R.id.img_arrow1);
        arrow2 = (ImageView) findViewById(R.id.img_arrow2);
    }

    @Override
    protected void initView() {
        tv_title.setText("设置服务状态");
        pointout.setText(Html.fromHtml(String.format(HTML_pointout, "")));
        getIntentData();
    }

    public void getIntentData() {
        if (getIntent() != null) {
            // A missing extra counts as 1, which shows the arrow on the busy row.
            onlineStatus = getIntent().getIntExtra("onlineStatus", 1);
            if (onlineStatus == 1) {
                arrow1.setVisibility(View.VISIBLE);
            }
            if (onlineStatus == 2) {
                arrow2.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        rlLayoutBusy.setOnClickListener(this);
        rlLayoutOut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_busy:
                setOnlineStatus(1);
                break;
            case R.id.layout_out:
                setOnlineStatus(2);
                break;
            case R.id.ib_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 更新勾号
     */

    public void showChange() {
        // Either condition hides the other row's arrow. If neither holds, arrows stay as
        // getIntentData left them.
        if (onlineStatus == 1 || DoctorAccountFragment.getstatusStr().equals("正在服务")) {
            arrow2.setVisibility(View.GONE);
        }
        if (onlineStatus == 2 || DoctorAccountFragment.getstatusStr().equals("忙碌（无法提供服务)")) {
            arrow1.setVisibility(View.GONE);
        }

    }

    private void setOnlineStatus(final int online) {
        // When getNetType returns 0, nothing is sent and no message is shown.
        if (TUtils.getNetType(this) == 0) {
            return;
        } else {
            // Cancels any request still running, so a quick second tap cannot leave two callbacks
            // updating the arrows.
            if (httpRequest != null) {
                httpRequest.cancel();
            }
            ToastUtils.startProgressDialog(this, getResources().getString(R.string.please_wait));
            httpRequest = NetworkTask.getInstance().onLineStatus(MyApplication.getInstance().loginBean.getAccess_token(), online,
                    new ResponseCallback<OnLineStatusBean>(new TypeToken<JsonBean<OnLineStatusBean>>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(OnLineStatusBean obj) {
                            ToastUtils.stopProgressDialog();
                            onLineStatusBean = obj;
                            LogUtil.i("getOnlineStatus", "--getOnlineStatus----" + (onLineStatusBean != null ? onLineStatusBean.getim_online() : "null"));
                            if (onLineStatusBean != null) {
                                // The arrows follow the value the server returns, not the one that
                                // was sent. Value 0 only hides the second arrow, and other values
                                // change neither.
                                switch (onLineStatusBean.getim_online()) {
                                    case 0:
                                        arrow2.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        arrow1.setVisibility(View.VISIBLE);
                                        arrow2.setVisibility(View.GONE);
                                        break;
                                    case 2:
                                        arrow1.setVisibility(View.GONE);
                                        arrow2.setVisibility(View.VISIBLE);
                                        break;
                                }
                                if (MyApplication.getInstance() != null && MyApplication.getInstance().doctorBean != null) {
                                }
                                // Posts the integer 101 to the default EventBus for other screens
                                // to react to. The screen closes only when the server returned a
                                // status object.
                                EventBus.getDefault().post(101);
                                finish();
                            }

                        }

                        @Override
                        public void onFail(String status, String msg) {
                            // Both failure paths close the progress dialog and show a toast,
                            // leaving the arrows and the screen unchanged.
                            ToastUtils.stopProgressDialog();
                            ToastUtils.showMessage("网络请求失败", MyStatusActivity.this);
                        }

                        @Override
                        public void onRequestFail() {
                            ToastUtils.stopProgressDialog();
                            ToastUtils.showMessage("服务器连接错误", MyStatusActivity.this);
                        }

                    });

        }
    }

}
