/*
 * Edits one text field of a service passed in through the Intent, either its name or its frequency
 * unit, and saves the whole service to the server. getIntentData reads the type, the title and the
 * serialized ServiceBean, then prefills or hints the input and picks the label used in validation
 * messages. Tapping OK hides the keyboard, rejects blank input, writes the trimmed text into the
 * field chosen by type and calls saveData. On success the returned bean is posted on EventBus and
 * the screen closes; onDestroy cancels any request still pending.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 设置，修改服务名称
 */
public class UpdateServiceNameActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ib_back;
    TextView ib_ok;
    //服务标题
    private TextView tv_title;
    //服务名称输入
    private EditText et_serviceName;
    private ServiceBean serviceBean;
    private String title;
    private int type;
    /**
     * Values of the "type" extra; they select which ServiceBean field the input edits.
     */
    public static final int SERVICENAME = 0, FREQUENCYUNIT = 1;
    /**
     * Field label set in getIntentData and used to build the empty-input toast.
     */
    private String str;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_service_name);
        findViewById();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        ib_ok = (TextView) findViewById(R.id.ib_ok);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_serviceName = (EditText) findViewById(R.id.et_serviceName);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
    }

    @Override
    protected void initView() {
        ib_ok.setVisibility(View.VISIBLE);
        getIntentData();
    }

    /**
     * 获取传入数据
     */
    public void getIntentData() {
        if (getIntent() != null) {
            // A missing "type" extra defaults to SERVICENAME. onClick reads serviceBean for both
            // types, so callers must pass it.
            type = getIntent().getIntExtra("type", SERVICENAME);
            title = getIntent().getStringExtra("title");
            serviceBean = (ServiceBean) getIntent().getSerializableExtra("serviceBean");
            switch (type) {
                case SERVICENAME:
                    if (!StringUtils.isEmpty(serviceBean.getService_name())) {
                        et_serviceName.setText(serviceBean.getService_name());
                        // Moves the cursor to the end of the prefilled name, so typing continues
                        // after it.
                        et_serviceName.setSelection(et_serviceName.getText().toString().length());
                    }
                    str = "服务名称";
                    break;
                case FREQUENCYUNIT:
                    // The unit is not prefilled, only hinted, so saving replaces the unit with
                    // whatever is typed.
                    et_serviceName.setHint("自定义频率单位");
                    str = "频率单位";
                    break;
            }
            // Without a title extra, the default set-service-name string is shown.
            if (StringUtils.isEmpty(title)) {
                tv_title.setText(getString(R.string.str_setServiceName));
            } else {
                tv_title.setText(title);
            }
        }
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        ib_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_ok:
                // The keyboard is hidden before validation, so it is dismissed whether or not the
                // input passes.
                hintKb();
                if (check()) {
                    switch (type) {
                        case SERVICENAME:
                            // Trimmed text reaches the bean only after check passes, so a rejected
                            // tap leaves the bean unchanged.
                            serviceBean.setService_name(et_serviceName.getText().toString().trim());
                            break;
                        case FREQUENCYUNIT:
                            serviceBean.setUnit(et_serviceName.getText().toString().trim());
                            break;
                    }
                    saveData();
                }
                break;
        }
    }

    /**
     * 更新服务
     */
    private void saveData() {
        // The dialog opens before the network check, so both the offline branch and
        // onRequestFinish have to close it.
        ToastUtils.startProgressDialog(this, "正在处理，请稍后...");
        if (TUtils.getNetType(getApplicationContext()) != 0) {
            if (httpRequest != null) {
                httpRequest.cancel();
            }
            httpRequest = NetworkTask.getInstance().
                    updateDoctorService(serviceBean, MyApplication.getInstance().loginBean.getAccess_token(),
                            new ResponseCallback<ServiceBean>(new TypeToken<JsonBean<ServiceBean>>() {
                            }.getType()) {
                                @Override
                                public void onRequestFinish() {
                                    super.onRequestFinish();
                                    // Closes the progress dialog when the request finishes;
                                    // messages are left to the success and failure handlers.
                                    ToastUtils.stopProgressDialog();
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
                                public void onSuccess(ServiceBean obj) {
                                    ToastUtils.showMessage(getString(R.string.str_doSomeThingSuccess), getApplicationContext());
                                    // Posts the server's copy of the service so subscribers can
                                    // refresh before this screen finishes.
                                    EventBus.getDefault().post(obj);
                                    finish();
                                }
                            }
                    );
        } else {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            ToastUtils.stopProgressDialog();
        }
    }

    public boolean check() {
        boolean code = true;
        String serviceName = et_serviceName.getText().toString().trim();
        // The input is trimmed first, so text made only of whitespace counts as empty, and the
        // toast names the field from str.
        if ("".equals(serviceName)) {
            code = false;
            ToastUtils.showMessage(str + "不能为空", getApplicationContext());
        }
        return code;
    }

    private void hintKb() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard from the focused view's window only when the input method reports
        // that it is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a save that is still in flight when the screen goes away.
        if (httpRequest != null)
            httpRequest.cancel();
    }
}
