package com.meldenor.app2.activity.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.HttpUtils;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.RegisterBean;
import com.meldenor.app2.widget.fbutton.FButton;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.TimeCountUtil;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.util.HashMap;

/**
 * 忘记密码：输入手机号获取短信验证码，再填验证码和新密码重设密码，成功后回到登录页。
 * "type" 为登录页当前的角色（"1" 诊所管理员，"2" 医生）。
 */
public class ForgetPasswordFirstActivity extends BaseActivity implements View.OnClickListener {
    private static final int GET_CODE_SUCCESS = 0;
    private static final int RESET_SUCCESS = 1;
    private static final int REQUEST_FAIL = 2;

    private ImageButton ib_back;
    private EditText et_phone, et_code, et_pwd, et_pwd_confirm;
    private FButton btn_send_code;
    private Button btn_finish;
    private TimeCountUtil time;
    private String type;
    private String phone;
    /** 短信验证码的 id，重设密码时一并提交 */
    private String codeId = "";

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CODE_SUCCESS:
                    RegisterBean registerBean = (RegisterBean) msg.obj;
                    if ("200".equals(registerBean.getStatus())) {
                        if (registerBean.getData() != null) {
                            codeId = registerBean.getData().getId();
                        }
                        time.start();
                    } else {
                        ToastUtils.showMessage(registerBean.getMsg(), ForgetPasswordFirstActivity.this);
                        resetSendButton();
                    }
                    break;
                case RESET_SUCCESS:
                    JsonBean<?> jsonBean = (JsonBean<?>) msg.obj;
                    if ("200".equals(jsonBean.getStatus())) {
                        ToastUtils.showMessage("密码重设成功，请用新密码登录", getApplicationContext());
                        finish();
                    } else {
                        ToastUtils.showMessage(jsonBean.getMsg(), ForgetPasswordFirstActivity.this);
                    }
                    break;
                case REQUEST_FAIL:
                    ToastUtils.showMessage(msg.obj.toString(), ForgetPasswordFirstActivity.this);
                    if (msg.arg1 == GET_CODE_SUCCESS) {
                        resetSendButton();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        findViewById();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwd_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
        btn_send_code = (FButton) findViewById(R.id.btn_send_code);
        btn_finish = (Button) findViewById(R.id.btn_finish);
    }

    @Override
    protected void initView() {
        tv_title.setText("找回密码");
        type = getIntent().getStringExtra("type");
        time = new TimeCountUtil(60000, 1000, btn_send_code);
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        btn_send_code.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_send_code:
                if (checkPhone()) {
                    if (TUtils.getNetType(this) != 0) {
                        btn_send_code.setText("获取中...");
                        btn_send_code.setClickable(false);
                        getCode();
                    } else {
                        ToastUtils.showMessage("您还未连接网络", this);
                    }
                }
                break;
            case R.id.btn_finish:
                String code = et_code.getText().toString().trim();
                String pwd = et_pwd.getText().toString().trim();
                if (!checkPhone()) {
                    break;
                }
                if (StringUtils.isEmpty(code)) {
                    ToastUtils.showMessage("验证码不能为空", this);
                } else if (StringUtils.isEmpty(pwd)) {
                    ToastUtils.showMessage("新密码不能为空", this);
                } else if (!StringUtils.validatePassword(pwd)) {
                    ToastUtils.showMessage("密码不合法", this);
                } else if (!pwd.equals(et_pwd_confirm.getText().toString().trim())) {
                    ToastUtils.showMessage("两次输入的密码不一致", this);
                } else if (TUtils.getNetType(this) == 0) {
                    ToastUtils.showMessage("未连接网络", this);
                } else {
                    resetPassword(code, pwd);
                }
                break;
        }
    }

    private boolean checkPhone() {
        phone = et_phone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showMessage("手机号不能为空", this);
            return false;
        } else if (!StringUtils.isHandset(phone)) {
            ToastUtils.showMessage("您输入的手机号不合法", this);
            return false;
        }
        return true;
    }

    private void resetSendButton() {
        btn_send_code.setText("获取验证码");
        btn_send_code.setClickable(true);
    }

    /**
     * 获取短信验证码（type 2 为找回密码）
     */
    private void getCode() {
        final HashMap<String, String> forms = new HashMap<String, String>();
        forms.put("mobile", phone);
        forms.put("type", "2");
        forms.put("ver", "1.8.0");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    byte[] bt = HttpUtils.useHttpClientGetData(2, null, forms, "http://app.service.example/api/sms/code");
                    RegisterBean registerBean = new Gson().fromJson(new String(bt, "UTF-8"), RegisterBean.class);
                    if (registerBean != null) {
                        msg.what = GET_CODE_SUCCESS;
                        msg.obj = registerBean;
                    } else {
                        msg.what = REQUEST_FAIL;
                        msg.arg1 = GET_CODE_SUCCESS;
                        msg.obj = "网络异常";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = REQUEST_FAIL;
                    msg.arg1 = GET_CODE_SUCCESS;
                    msg.obj = "网络异常";
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 凭验证码重设密码
     */
    private void resetPassword(String code, String pwd) {
        final HashMap<String, String> forms = new HashMap<String, String>();
        forms.put("mobile", phone);
        forms.put("code", code);
        forms.put("id", codeId);
        forms.put("pwd", pwd);
        forms.put("type", type == null ? "" : type);
        forms.put("ver", "1.8.0");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    byte[] bt = HttpUtils.useHttpClientGetData(2, null, forms, "http://app.service.example/api/user/reset-pwd");
                    JsonBean<?> jsonBean = new Gson().fromJson(new String(bt, "UTF-8"), JsonBean.class);
                    if (jsonBean != null) {
                        msg.what = RESET_SUCCESS;
                        msg.obj = jsonBean;
                    } else {
                        msg.what = REQUEST_FAIL;
                        msg.obj = "网络异常";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = REQUEST_FAIL;
                    msg.obj = "网络异常";
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        time.cancel();
    }
}
