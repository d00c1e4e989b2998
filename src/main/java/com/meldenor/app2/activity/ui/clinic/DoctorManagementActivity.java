/*
 * Lets a clinic act on a doctor invitation: send it again, or cancel it after a confirmation
 * dialog. The doctor bean comes from the intent; initView hides the re-invite button when state is
 * 0 and shows a refusal message when state is 10. Both buttons go through doNetWorkTask, which
 * builds one callback that shows a progress dialog, toasts the result, and on success posts the
 * integer 109 on EventBus and closes the screen.
 */
package com.meldenor.app2.activity.ui.clinic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.widget.fbutton.FButton;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/** 医生管理 **/
public class DoctorManagementActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageButton ib_back;
    private FButton btn_reInvatation, btn_cancleInvatation;
    private TextView tv_msg;
    private DoctorBean doctorBean;
    private IOSAlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_clinic_doctormanagement);
        findViewById();
        // The intent must carry the doctor bean, since initView reads its state immediately.
        getIntentData();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        btn_cancleInvatation = (FButton) findViewById(R.id.btn_cancleInvatation);
        btn_reInvatation = (FButton) findViewById(R.id.btn_reInvatation);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
    }

    public void getIntentData() {
        if (getIntent() != null) {
            doctorBean = (DoctorBean) getIntent().getSerializableExtra(
                    "doctorBean");
        }
    }

    @Override
    protected void initView() {
        tv_title.setText(R.string.str_doctorManagement);
        // State 0 hides the re-invite button; other states leave it visible.
        if (doctorBean.getState() == 0) {
            btn_reInvatation.setVisibility(View.GONE);
        }
        // State 10 shows the refused message; other states keep the layout's text.
        if (10 == doctorBean.getState()) {
            tv_msg.setText("对方已拒绝您的邀请");
        }
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        btn_cancleInvatation.setOnClickListener(this);
        btn_reInvatation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_reInvatation:
                doNetWorkTask(R.id.btn_reInvatation);
                break;
            case R.id.btn_cancleInvatation:
                // The dialog is built once and reused; only the positive button sends the cancel
                // request, and the negative listener has no action of its own.
                if (alertDialog == null) {
                    alertDialog = new IOSAlertDialog(this);
                    alertDialog.setShowMsg(false);
                    alertDialog
                            .setPrompt_content_value(getString(R.string.str_confirmCancleInvatation));
                    alertDialog
                            .builder()
                            .setTitle(getString(R.string.str_prompt))
                            .setMsg("")
                            .setPositiveButton(getString(R.string.str_title_ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            doNetWorkTask(R.id.btn_cancleInvatation);
                                        }
                                    })

                            .setNegativeButton(getString(R.string.str_cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }

                                    });
                }
                alertDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void doNetWorkTask(int id) {
        super.doNetWorkTask(id);
        showDialog();
        ResponseCallback<Object> responseCallback = new ResponseCallback<Object>(
                new TypeToken<JsonBean<Object>>() {
                }.getType()) {

            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                disMissDialog();
            }

            @Override
            public void onSuccess(Object obj) {
                ToastUtils.showMessage(
                        getString(R.string.str_doSomeThingSuccess),
                        getApplicationContext());
                // Subscribers receive the integer 109; the detail screen's Integer handler reacts
                // only to 100 and 103.
                EventBus.getDefault().post(109);
                finish();
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage(
                        getString(R.string.str_doSomeThingFail),
                        getApplicationContext());
            }

            @Override
            public void onFail(String status, String msg) {
                // A server message is shown when present, otherwise the generic failure text.
                ToastUtils
                        .showMessage(
                                TextUtils
                                        .isEmpty(msg) ? getString(R.string.str_doSomeThingFail)
                                        : msg, getApplicationContext());
            }
        };
        if (id == R.id.btn_reInvatation) {
            // 重新邀请
            NetworkTask.getInstance().reInvite(doctorBean.getInvite_id(),
                    responseCallback);
        } else {
            // 取消邀请
            NetworkTask.getInstance().deleteInvite(doctorBean.getInvite_id(),
                    responseCallback);
        }

    }
}
