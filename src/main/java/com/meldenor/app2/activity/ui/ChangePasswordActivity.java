package com.meldenor.app2.activity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ParseResponse;
import com.meldenor.app2.json.bean.BaseParseBean;
import com.meldenor.app2.yjk.utils.EncryptionUtil;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.util.HashMap;

/**
 * 修改密码：输入原密码和两次新密码，提交后更新本地保存的密码。
 * 从医生或经纪人的个人资料页打开，"user" 为 "doctor" 或 "broker"。
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton ib_back;
    private EditText et_old_pwd, et_new_pwd, et_confirm_pwd;
    private Button btn_submit;
    private String user;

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
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initView() {
        tv_title.setText("修改密码");
        user = getIntent().getStringExtra("user");
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_submit:
                String oldPwd = et_old_pwd.getText().toString().trim();
                String newPwd = et_new_pwd.getText().toString().trim();
                String confirmPwd = et_confirm_pwd.getText().toString().trim();
                if (StringUtils.isEmpty(oldPwd)) {
                    ToastUtils.showMessage("请输入原密码", this);
                } else if (StringUtils.isEmpty(newPwd)) {
                    ToastUtils.showMessage("请输入新密码", this);
                } else if (!StringUtils.validatePassword(newPwd)) {
                    ToastUtils.showMessage("新密码不合法", this);
                } else if (!newPwd.equals(confirmPwd)) {
                    ToastUtils.showMessage("两次输入的新密码不一致", this);
                } else if (newPwd.equals(oldPwd)) {
                    ToastUtils.showMessage("新密码不能与原密码相同", this);
                } else {
                    changePassword(oldPwd, newPwd);
                }
                break;
            default:
                break;
        }
    }

    private void changePassword(String oldPwd, final String newPwd) {
        if (TUtils.getNetType(this) == 0) {
            ToastUtils.showMessage("未连接网络", this);
            return;
        }
        showDialog("正在提交，请稍候...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
        params.put("user", user == null ? "" : user);
        params.put("old_pwd", oldPwd);
        params.put("new_pwd", newPwd);
        httpRequest = NetworkTask.getInstance().doPost(NetworkTask.buildURL("/api/user/change-pwd").toString(), params,
                new ParseResponse<BaseParseBean>(BaseParseBean.class) {
                    @Override
                    public void success(BaseParseBean data) {
                        disMissDialog();
                        // 自动登录用的是本地保存的密码，一并换成新密码
                        MyApplication.getInstance().pwd = newPwd;
                        SPUtil.putBytes(getApplicationContext(), "pwd",
                                EncryptionUtil.getTea().encrypt(newPwd.getBytes(), "1234567890123456".getBytes()));
                        ToastUtils.showMessage("密码修改成功", getApplicationContext());
                        finish();
                    }

                    @Override
                    public void onFail(String status, String msg) {
                        disMissDialog();
                        ToastUtils.showMessage(StringUtils.isEmpty(msg) ? "密码修改失败" : msg, ChangePasswordActivity.this);
                    }

                    @Override
                    public void onRequestFail() {
                        disMissDialog();
                        ToastUtils.showMessage("服务器异常", ChangePasswordActivity.this);
                    }
                });
    }
}
