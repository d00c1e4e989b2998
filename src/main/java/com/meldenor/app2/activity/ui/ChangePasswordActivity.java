/*
 * Runs a password change for the logged-in account in three requests. The send-code button asks
 * the SMS endpoint for a type 2 code and keeps the returned codeId. Submit validates the form and
 * posts the code plus codeId to a verify endpoint chosen by the "user" extra. Only when that
 * succeeds is the new password posted. phoneParams() fills every request's mobile field from
 * MyApplication.userName. Both later callbacks extend Answer, which handles failures and closes
 * the progress dialog opened in verifyCode; the final success updates the in-memory and saved
 * password and finishes the screen.
 */
package com.meldenor.app2.activity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.RegisterBean;
import com.meldenor.app2.widget.fbutton.FButton;
import com.meldenor.app2.yjk.utils.EncryptionUtil;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.TimeCountUtil;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.util.HashMap;

/**
 * 修改密码：给当前账号的手机发短信验证码，凭验证码设新密码（与注册同样的 sms/code、verfity-code、set-name-pwd），
 * 成功后更新本地保存的密码。从医生或经纪人的个人资料页打开，"user" 为 "doctor" 或 "broker"。
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton ib_back;
    private TextView tv_phone;
    private EditText et_code, et_new_pwd, et_confirm_pwd;
    private FButton btn_send_code;
    private Button btn_submit;
    private TimeCountUtil time;
    /**
     * user picks the verify endpoint. phone is the account name and fills the mobile field of
     * every request.
     */
    private String user, phone;
    /** 短信验证码的 id，校验时一并提交 */
    private String codeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        findViewById();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_send_code = (FButton) findViewById(R.id.btn_send_code);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initView() {
        tv_title.setText("修改密码");
        user = getIntent().getStringExtra("user");
        phone = MyApplication.getInstance().userName;
        tv_phone.setText(phone);
        // A 60-second countdown with 1-second ticks, tied to the send button. It is started only
        // after the server accepts a code request.
        time = new TimeCountUtil(60000, 1000, btn_send_code);
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        btn_send_code.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_send_code:
                // A net type of 0 is treated as offline, both here and on submit.
                if (TUtils.getNetType(this) == 0) {
                    ToastUtils.showMessage("未连接网络", this);
                } else {
                    // The button is disabled before the request, so repeated taps cannot start
                    // parallel requests. resetSendButton re-enables it on failure; on success it
                    // stays disabled while time.start() runs.
                    btn_send_code.setText("获取中...");
                    btn_send_code.setClickable(false);
                    getCode();
                }
                break;
            case R.id.btn_submit:
                String code = et_code.getText().toString().trim();
                String pwd = et_new_pwd.getText().toString().trim();
                // The checks run in order and stop at the first failure, so only one message
                // shows. The network check comes last, so form errors are reported even when
                // offline.
                if (StringUtils.isEmpty(code)) {
                    ToastUtils.showMessage("验证码不能为空", this);
                } else if (StringUtils.isEmpty(pwd)) {
                    ToastUtils.showMessage("请输入新密码", this);
                } else if (!StringUtils.validatePassword(pwd)) {
                    ToastUtils.showMessage("新密码不合法", this);
                } else if (!pwd.equals(et_confirm_pwd.getText().toString().trim())) {
                    ToastUtils.showMessage("两次输入的新密码不一致", this);
                } else if (TUtils.getNetType(this) == 0) {
                    ToastUtils.showMessage("未连接网络", this);
                } else {
                    verifyCode(code, pwd);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null phone becomes an empty string, so the map never holds null. Each call returns a new
     * map that the caller extends.
     */
    private HashMap<String, String> phoneParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone == null ? "" : phone);
        return params;
    }

    /**
     * 获取短信验证码（type 2 为找回或修改密码）
     */
    private void getCode() {
        HashMap<String, String> params = phoneParams();
        params.put("type", "2");
        httpRequest = NetworkTask.getInstance().doPost("http://app.service.example/api/sms/code", params,
                new ResponseCallback<RegisterBean>(RegisterBean.class) {
                    @Override
                    public void onSuccess(RegisterBean data) {
                        // The id must be kept for verifyCode. The countdown starts only after the
                        // server has issued a code.
                        codeId = data.getId();
                        time.start();
                    }

                    @Override
                    public void onFail(String status, String msg) {
                        ToastUtils.showMessage(msg, ChangePasswordActivity.this);
                        resetSendButton();
                    }

                    @Override
                    public void onRequestFail() {
                        ToastUtils.showMessage("网络异常", ChangePasswordActivity.this);
                        resetSendButton();
                    }
                });
    }

    private void resetSendButton() {
        btn_send_code.setText("获取验证码");
        btn_send_code.setClickable(true);
    }

    /**
     * 校验验证码，通过后设新密码
     */
    private void verifyCode(String code, final String pwd) {
        // The progress dialog opened here stays up through both requests. It is closed by
        // setPassword's success handler or by Answer's failure handlers.
        showDialog("正在提交，请稍候...");
        HashMap<String, String> params = phoneParams();
        params.put("code", code);
        params.put("id", codeId);
        // Any user value other than "broker", including null, selects the doctor endpoint.
        String url = "broker".equals(user) ? "http://app.service.example/api/clinic/verfity-code"
                : "http://app.service.example/api/doctor/verfity-code";
        httpRequest = NetworkTask.getInstance().doPost(url, params, new Answer() {
            @Override
            public void onSuccess(Object data) {
                // The second request is started only from inside the first request's success
                // callback, so the password is never set without a passed code check.
                setPassword(pwd);
            }
        });
    }

    private void setPassword(final String pwd) {
        HashMap<String, String> params = phoneParams();
        params.put("pwd", pwd);
        httpRequest = NetworkTask.getInstance().doPost("http://app.service.example/api/user/set-name-pwd", params,
                new Answer() {
                    @Override
                    public void onSuccess(Object data) {
                        disMissDialog();
                        // 自动登录和切换账号用的是保存的密码，一并换成新密码
                        MyApplication.getInstance().pwd = pwd;
                        // The password is stored as encrypted bytes, not as text. pwd.getBytes()
                        // uses the platform default charset.
                        SPUtil.putBytes(getApplicationContext(), "pwd",
                                EncryptionUtil.getTea().encrypt(pwd.getBytes(), "1234567890123456".getBytes()));
                        ToastUtils.showMessage("密码修改成功", getApplicationContext());
                        finish();
                    }
                });
    }

    /** 校验和设密码的应答：失败时关掉进度框并提示 */
    private abstract class Answer extends ResponseCallback<Object> {
        /**
         * Replies are parsed as JsonBean<Object> through a TypeToken, because neither success
         * handler reads the data.
         */
        Answer() {
            super(new TypeToken<JsonBean<Object>>() {
            }.getType());
        }

        @Override
        public void onFail(String status, String msg) {
            disMissDialog();
            // Falls back to a generic failure message when the server sends an empty msg.
            ToastUtils.showMessage(StringUtils.isEmpty(msg) ? "密码修改失败" : msg, ChangePasswordActivity.this);
        }

        @Override
        public void onRequestFail() {
            disMissDialog();
            ToastUtils.showMessage("服务器异常", ChangePasswordActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so it does not keep ticking on the button after the screen is
        // destroyed.
        time.cancel();
    }
}
