/*
 * Runs the first registration step: it checks a phone number, asks the server on a background
 * thread to send a verification code, and then verifies the code the user types before opening
 * RegisterSecondActivity. Both network calls build a form map, post it through HttpUtils, parse
 * the JSON reply with Gson and pass the result to mHandler as a Message, so all view changes
 * happen on the main thread. The send-code reply supplies an id that the verify call must send
 * back. The time of the last send is kept in SPUtil so that a reopened screen can resume the
 * 60-second wait.
 */
package com.meldenor.app2.activity.ui;

import android.content.Context;
import android.content.Intent;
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
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.TimeCountUtil;
import com.meldenor.app2.yjk.utils.ToastUtils;
import com.meldenor.app2.yjk.utils.UmengUtil;

import java.util.HashMap;

/**
 * 注册一
 */
public class RegisterFirstActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText et_phone, et_code;
	private FButton btn_send_code;
	private Button btn_next;
	private ImageButton ib_back;
	private TimeCountUtil time;
	private Context context;
	/**
	 * Read from the launching Intent with 0 as the default; 2 selects the doctor verification
	 * endpoint, any other value the clinic one, and the value is forwarded unchanged to
	 * RegisterSecondActivity.
	 */
	private int type;// 角色
	/**
	 * Id from a send-code reply with status "200", or restored from SPUtil in initView; checkCode
	 * posts it along with the phone and code, and it stays null until one of those has happened.
	 */
	private String id;
	/**
	 * Written by checkPhone and by the next-step click, then read by the worker threads, so the
	 * value posted is whatever the field held at the last of those writes.
	 */
	private String phone;
	private String status;
	private String code;
	private TextView tv_title;
	/**
	 * Values of Message.what that the two worker threads use to tell mHandler which reply it
	 * carries; each failure code comes with a String in msg.obj, each success code with the parsed
	 * bean.
	 */
	protected static final int VERFIY_CODE_SUCESS = 0;
	protected static final int GETCODE_FAIL = 1;
	protected static final int GET_CODE_SUCESS = 2;
	protected static final int VERFIY_FAIL = 3;

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * it is bound to the main looper and handleMessage may touch views, which the worker threads
	 * must not.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CODE_SUCESS:

				RegisterBean registerBean = (RegisterBean) msg.obj;
				status = registerBean.getStatus();
				LogUtil.i("status", status);
				// Only "200" and "400" change the screen here.
				if ("200".equals(status)) {
					id = registerBean.getData().getId();
					// 开始倒计时
					time.start();
					// Saving the send time and id lets initView resume the countdown and reuse
					// this id if the screen is recreated within 60 seconds.
					SPUtil.putLong(RegisterFirstActivity.this, "registTime",
							System.currentTimeMillis());
					SPUtil.putString(RegisterFirstActivity.this, "registId", id);
					
				} else if ("400".equals(status)) {
					LogUtil.i("msg",registerBean.getMsg());
					ToastUtils.showMessage(registerBean.getMsg(), context);
					// Restores the button that onClick disabled, so the user can request another
					// code.
					btn_send_code.setText("获取验证码");
					btn_send_code.setClickable(true);
				}

				break;
			case GETCODE_FAIL:

				ToastUtils.showMessage(msg.obj.toString(), context);
				btn_send_code.setText("获取验证码");
				btn_send_code.setClickable(true);
				break;
			case VERFIY_CODE_SUCESS:
				// Gson parsed the reply into the raw JsonBean class, so this cast is unchecked;
				// only getStatus and getMsg are read.
				JsonBean<Object> jsonBean = (JsonBean<Object>) msg.obj;
				if ("200".equals(jsonBean.getStatus())) {
					Intent intent = new Intent(context,
							RegisterSecondActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("phone", phone);
					startActivity(intent);
	
				} else if ("400".equals(jsonBean.getStatus())) {
					// 验证码错误
					ToastUtils.showMessage(jsonBean.getMsg(), context);
				}
				break;
			case VERFIY_FAIL:
				ToastUtils.showMessage(msg.obj.toString(), context);
				break;
			}

		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register_first);
		findViewById();
		initView();
		initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			// 返回
			finish();
			break;
		case R.id.btn_send_code:
			// 发送验证码
			if (checkPhone()) {
				UmengUtil.count(this, "5");
				// A getNetType result of 0 is treated as having no connection. The button is
				// disabled before the request so that repeated taps cannot start parallel
				// requests.
				if (TUtils.getNetType(this) != 0) {
					btn_send_code.setText("获取中...");
					btn_send_code.setClickable(false);
					getCode();

				} else {
					ToastUtils.showMessage("您还未连接网络", this);
				}
			}
			break;
		case R.id.btn_next:
			// 下一步
			phone = et_phone.getText().toString().trim();
			code = et_code.getText().toString().trim();
			if (StringUtils.isEmpty(phone)) {
				ToastUtils.showMessage("手机号码不能为空", this);
			} else if (StringUtils.isEmpty(code)) {
				ToastUtils.showMessage("验证码不能为空", this);
			} else {
				checkCode();
			}
			break;

		}

	}

	/**
	 * 查找控件
	 */
	@Override
	protected void findViewById() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_send_code = (FButton) findViewById(R.id.btn_send_code);
		btn_next = (Button) findViewById(R.id.btn_next);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

	}

	/**
	 * 初始化
	 */
	@Override
	protected void initView() {
		tv_title.setText("注册");
		type = getIntent().getIntExtra("type", 0);
		context = this;
		long registTime = SPUtil.getLong(this, "registTime");
		// Resumes the wait only when the last send was strictly between 0 and 60000 ms ago. For
		// example, a send 20000 ms ago gives a timer of 60000 - 20000 = 40000 ms that ticks every
		// 1000 ms.
		if (System.currentTimeMillis()-registTime >0&&System.currentTimeMillis()-registTime<60*1000) {
			time = new TimeCountUtil(60*1000-(System.currentTimeMillis()-registTime),
					1000, btn_send_code);
			time.start();
			// the code sent then is still the one to check
			id = SPUtil.getString(this, "registId");
		}
	

	}

	/**
	 * 监听器
	 */
	@Override
	protected void initListener() {
		btn_send_code.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		// Runs after initView in onCreate, so time is reassigned to a full 60000 ms timer with
		// 1000 ms ticks; this is the instance that a successful send starts.
		time = new TimeCountUtil(60000, 1000, btn_send_code);
	}

	/**
	 * 检查手机
	 */
	private boolean checkPhone() {
		// Returns true only when the trimmed text is non-empty and passes StringUtils.isHandset;
		// on false it has already shown a toast naming the test that failed. In every case it
		// stores the trimmed text in phone.
		phone = et_phone.getText().toString().trim();
		if (!StringUtils.isEmpty(phone) && StringUtils.isHandset(phone)) {
			return true;
		} else {
			if (StringUtils.isEmpty(phone)) {
				ToastUtils.showMessage("手机号不能为空", this);
			} else {
				ToastUtils.showMessage("您输入的手机号不合法", this);
			}
			return false;
		}
	}

	/**
	 * 网络获取验证码
	 */
	private void getCode() {
		// Connectivity is checked again inside the method. Whatever happens in the worker, exactly
		// one Message reaches mHandler: either the parsed RegisterBean, or the network-error text
		// when parsing yields null or an exception is thrown.
		if (TUtils.getNetType(this) != 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String, String> forms = new HashMap<String, String>();
						forms.put("mobile", phone);
						forms.put("type", "1");
						forms.put("ver", "1.8.0");
						byte[] bt = HttpUtils.useHttpClientGetData(2, null,
								forms, "http://app.service.example/api/sms/code");// url
						// Response bytes are decoded as UTF-8 before Gson parses them.
						String str = new String(bt, "UTF-8");
						LogUtil.i("tyy", str);
						Gson gson = new Gson();
						RegisterBean registerBean = gson.fromJson(str,
								RegisterBean.class);
						if (registerBean != null) {
							msg.obj = registerBean;
							msg.what = GET_CODE_SUCESS;
						} else {
							msg.obj = "网络异常";
							msg.what = GETCODE_FAIL;
						}

					} catch (Exception e) {
						msg.obj = "网络异常";
						msg.what = GETCODE_FAIL;
						e.printStackTrace();
					}
					mHandler.sendMessage(msg);
				}
			}).start();
		} else {
			ToastUtils.showMessage("未连接网络", this);
		}
	}

	/**
	 * 验证验证码
	 */
	private void checkCode() {
		if (TUtils.getNetType(this) != 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String, String> forms = new HashMap<String, String>();
						forms.put("mobile", phone);
						forms.put("code", code);
						// The id ties this check to the code sent by the earlier getCode call.
						forms.put("id", id);
						forms.put("ver", "1.8.0");
						// A type of 2 posts to the doctor verification endpoint; any other type
						// posts to the clinic one.
						byte[] bt = HttpUtils.useHttpClientGetData(
								2,
								null,
								forms,
								type == 2 ? "http://app.service.example/api/doctor/verfity-code"
										: "http://app.service.example/api/clinic/verfity-code"); 
						// url
						String str = new String(bt, "UTF-8");
						LogUtil.i("tyy", str);
						Gson gson = new Gson();
						JsonBean<Object> jsonBean = gson.fromJson(str,
								JsonBean.class);
						if (jsonBean != null) {
							msg.obj = jsonBean;
							msg.what = VERFIY_CODE_SUCESS;
						} else {
							msg.obj = "网络异常";
							msg.what = VERFIY_FAIL;
						}
					} catch (Exception e) {
						msg.obj = "网络异常";
						msg.what = VERFIY_FAIL;
						e.printStackTrace();
					}
					mHandler.sendMessage(msg);
				}
			}).start();
		} else {
			ToastUtils.showMessage("未连接网络", this);
		}
	}
}
