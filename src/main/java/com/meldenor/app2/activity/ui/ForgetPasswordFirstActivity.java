/*
 * Resets a forgotten password without logging in. checkPhone validates the typed number and
 * connectivity. getCode and resetPassword each run blocking form POSTs on a new thread, and every
 * outcome returns to the main thread as a Message to mHandler, which updates the views. The phone,
 * code and pwd fields are written on the UI thread before a thread starts and are read inside it.
 * The id from the code reply is sent with the verify request. The reset is two chained calls in
 * one thread: verify first, then set-name-pwd only if verify returned status 200.
 */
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
 * 忘记密码：与注册相同的接口，先发短信验证码，再校验验证码并设新密码（set-name-pwd），成功后回到登录页。
 * "type" 为登录页的角色（"1" 诊所管理员，"2" 医生），决定用哪个验证码校验接口。
 */
public class ForgetPasswordFirstActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes for mHandler. Each worker thread sends exactly one message: a success code or
	 * a failure code.
	 */
	private static final int GET_CODE_SUCESS = 0;
	private static final int GET_CODE_FAIL = 1;
	private static final int RESET_DONE = 2;
	private static final int RESET_FAIL = 3;

	private ImageButton ib_back;
	private EditText et_phone, et_code, et_pwd;
	private FButton btn_send_code;
	private Button btn_finish;
	private TimeCountUtil time;
	private String type;
	private String phone, code, pwd;
	/** 短信验证码的 id，校验时一并提交 */
	private String id;

	/**
	 * The handler is created with the activity on the UI thread, so handleMessage runs there and
	 * may touch views. The worker threads only send messages to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CODE_SUCESS:
				RegisterBean registerBean = (RegisterBean) msg.obj;
				// A parsed reply still counts as a failure unless its status is "200". In that
				// case the server's msg is shown and the button is re-enabled.
				if ("200".equals(registerBean.getStatus())) {
					id = registerBean.getData().getId();
					time.start();
				} else {
					ToastUtils.showMessage(registerBean.getMsg(), ForgetPasswordFirstActivity.this);
					btn_send_code.setText("获取验证码");
					btn_send_code.setClickable(true);
				}
				break;
			case GET_CODE_FAIL:
				ToastUtils.showMessage(msg.obj.toString(), ForgetPasswordFirstActivity.this);
				btn_send_code.setText("获取验证码");
				btn_send_code.setClickable(true);
				break;
			// RESET_DONE carries whichever reply came last. That is the verify reply if its status
			// was not 200, otherwise the set-name-pwd reply, so its status alone decides success.
			case RESET_DONE:
				JsonBean<?> jsonBean = (JsonBean<?>) msg.obj;
				if ("200".equals(jsonBean.getStatus())) {
					ToastUtils.showMessage("密码重设成功，请用新密码登录", getApplicationContext());
					finish();
				} else {
					ToastUtils.showMessage(jsonBean.getMsg(), ForgetPasswordFirstActivity.this);
				}
				break;
			case RESET_FAIL:
				ToastUtils.showMessage(msg.obj.toString(), ForgetPasswordFirstActivity.this);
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
		btn_send_code = (FButton) findViewById(R.id.btn_send_code);
		btn_finish = (Button) findViewById(R.id.btn_finish);
	}

	@Override
	protected void initView() {
		tv_title.setText("找回密码");
		// The login role as a string. Only "2" selects the doctor verify endpoint; anything else,
		// including null, uses the clinic one.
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
				btn_send_code.setText("获取中...");
				btn_send_code.setClickable(false);
				getCode();
			}
			break;
		case R.id.btn_finish:
			code = et_code.getText().toString().trim();
			pwd = et_pwd.getText().toString().trim();
			// checkPhone re-reads the phone field here, so the number as currently typed is what
			// gets submitted.
			if (!checkPhone()) {
				break;
			}
			if (StringUtils.isEmpty(code)) {
				ToastUtils.showMessage("验证码不能为空", this);
			} else if (!StringUtils.validatePassword(pwd)) {
				ToastUtils.showMessage("密码不合法", this);
			} else {
				resetPassword();
			}
			break;
		}
	}

	/**
	 * As a side effect, stores the trimmed number in phone, which the worker threads read. Empty
	 * input gets its own message; any other number rejected by isHandset gets the invalid-number
	 * message.
	 */
	private boolean checkPhone() {
		phone = et_phone.getText().toString().trim();
		if (!StringUtils.isHandset(phone)) {
			ToastUtils.showMessage(StringUtils.isEmpty(phone) ? "手机号不能为空" : "您输入的手机号不合法", this);
			return false;
		}
		if (TUtils.getNetType(this) == 0) {
			ToastUtils.showMessage("未连接网络", this);
			return false;
		}
		return true;
	}

	/** 表单 POST，answer 为应答的类型；连不上时为 null */
	private <T> T post(HashMap<String, String> forms, String url, Class<T> answer) throws Exception {
		// Modifies the caller's map in place by adding a fixed ver field to every form.
		forms.put("ver", "1.8.0");
		// This is a blocking request, so post is called only from the worker threads below. The
		// body is decoded as UTF-8 before Gson parses it into the requested type.
		byte[] bt = HttpUtils.useHttpClientGetData(2, null, forms, url);
		return bt == null ? null : new Gson().fromJson(new String(bt, "UTF-8"), answer);
	}

	/**
	 * 获取短信验证码（与注册相同）
	 */
	private void getCode() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The failure message is prepared first, so a null reply or any exception falls
				// through to GET_CODE_FAIL with the network-error text.
				Message msg = mHandler.obtainMessage(GET_CODE_FAIL, "网络异常");
				try {
					HashMap<String, String> forms = new HashMap<String, String>();
					forms.put("mobile", phone);
					forms.put("type", "1");
					RegisterBean registerBean = post(forms, "http://app.service.example/api/sms/code", RegisterBean.class);
					if (registerBean != null) {
						msg = mHandler.obtainMessage(GET_CODE_SUCESS, registerBean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 校验验证码，通过后设新密码
	 */
	private void resetPassword() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This is the default outcome. It is replaced only when some reply was parsed.
				Message msg = mHandler.obtainMessage(RESET_FAIL, "网络异常");
				try {
					HashMap<String, String> forms = new HashMap<String, String>();
					forms.put("mobile", phone);
					forms.put("code", code);
					forms.put("id", id);
					JsonBean<?> jsonBean = post(forms, "2".equals(type) ? "http://app.service.example/api/doctor/verfity-code"
							: "http://app.service.example/api/clinic/verfity-code", JsonBean.class);
					// The second request is sent only after a verify status of 200. Otherwise the
					// verify reply itself is reported.
					if (jsonBean != null && "200".equals(jsonBean.getStatus())) {
						forms = new HashMap<String, String>();
						forms.put("mobile", phone);
						forms.put("pwd", pwd);
						forms.put("type", type);
						jsonBean = post(forms, "http://app.service.example/api/user/set-name-pwd", JsonBean.class);
					}
					if (jsonBean != null) {
						msg = mHandler.obtainMessage(RESET_DONE, jsonBean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so it stops driving the button once the screen is destroyed.
		time.cancel();
	}
}
