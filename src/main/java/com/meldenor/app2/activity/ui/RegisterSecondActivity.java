/*
 * Runs the second registration step: it takes the phone and role passed from
 * RegisterFirstActivity, validates a Chinese name and a password, and posts them on a background
 * thread, with mHandler receiving the reply on the main thread. A "200" reply chains into login
 * through NetworkTask, which stores the session in MyApplication and SPUtil, and then into
 * judgeUser, which reads the doctor and manager flags from the server. Those flags and type decide
 * the final screen: AgreementActivity when the matching flag is 0; otherwise doctor or clinic
 * details are fetched and DoctorMainActivity opens. The progress dialog shown at login stays up
 * across this chain.
 */
package com.meldenor.app2.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.http.utils.HttpUtils;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseBack;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.JudgeBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.LoginBean;
import com.meldenor.app2.yjk.utils.EncryptionUtil;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.util.HashMap;

/**
 * 注册页面二
 */
public class RegisterSecondActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et_name, et_pwd;
	private Button btn_finish;
	private Context context;
	private ImageButton ib_back;
	/**
	 * phone comes from the Intent, device_id from the jpushDeviceId preference, and name and pwd
	 * from checkPwd; pwd is reused after registration to log in.
	 */
	private String name, pwd, phone, device_id;
	/**
	 * Role read from the Intent with 1 as the default; it is sent as the type form field and as
	 * the login type, saved as loginType, and a value of 2 routes the user down the doctor branch
	 * in judgeUser.
	 */
	private int type;
	

	/**
	 * Message.what codes for mHandler; REGISTER_FAIL always carries a String in msg.obj, and
	 * REGISTER_SUCESS carries the parsed JsonBean.
	 */
	protected static final int REGISTER_SUCESS = 0;
	protected static final int REGISTER_FAIL = 1;
	private TextView tv_title;

	private Handler mHandler = new Handler() {

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_SUCESS:
				JsonBean<Object> bean = (JsonBean<Object>) msg.obj;
				// Any status other than "200" shows the server message; prefixing it with an empty
				// string turns a null message into the text null instead of throwing.
				if ("200".equals(bean.getStatus())) {
					ToastUtils.showMessage("恭喜你注册成功", context);
					// Logs in with the same phone and pwd straight after registering, so the user
					// does not type them again.
					login();
				} else {
					ToastUtils.showMessage(""
							+ bean.getMsg(), context);
				}
				break;
			case REGISTER_FAIL:
				ToastUtils.showMessage(msg.obj.toString(), context);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register_second);
		findViewById();
		initView();
		initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			// 完成
			if (checkPwd()) {
				register();
			}
			break;
		case R.id.ib_back:
			finish();
			break;

		}

	}

	/**
	 * 网络注册
	 */
	private void register() {
		if (TUtils.getNetType(this) != 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					Message msg = new Message();
					try {
						HashMap<String, String> forms = new HashMap<String, String>();
						forms.put("mobile", phone);
						forms.put("realname", name);
						forms.put("pwd", pwd);
						forms.put("device_id", device_id);
						// type is sent as its decimal text; for example, 2 becomes "2".
						forms.put("type", type + "");
						forms.put("ver", "1.8.0");
						if ("1".equals(type + "")) {
						}
						// Same pattern as the first step: the bytes are decoded as UTF-8 and
						// parsed with Gson into a raw JsonBean, and exactly one Message is sent to
						// mHandler whether parsing succeeds, yields null or throws.
						byte[] bt = HttpUtils.useHttpClientGetData(
								2,
								null,
								forms,
								"http://app.service.example/api/user/set-name-pwd");// url
						String str = new String(bt, "UTF-8");
						LogUtil.i("tyy", str);
						Gson gson = new Gson();
						JsonBean<Object> jsonBean = gson.fromJson(str,
								JsonBean.class);
						if (jsonBean != null) {
							msg.obj = jsonBean;
							msg.what = REGISTER_SUCESS;
						} else {
							msg.obj = "网络异常";
							msg.what = REGISTER_FAIL;
						}
					} catch (Exception e) {
						msg.obj = "网络异常";
						msg.what = REGISTER_FAIL;
						e.printStackTrace();
					}

					mHandler.sendMessage(msg);
				}
			}).start();
		} else {
			ToastUtils.showMessage("未连接网络", context);
		}
	}

	/**
	 * 查找控件
	 */
	@Override
	protected void findViewById() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

	}

	/**
	 * 数据初始化
	 */
	@Override
	protected void initView() {
		context = this;
		tv_title.setText("注册");
		 // Falls back to 1 when the Intent carries no type, whereas the first step's default is 0.
		 type = getIntent().getIntExtra("type", 1);
		LogUtil.i("Jpush", "----type----"+type);
		
		phone = getIntent().getStringExtra("phone");
		// Read once here; register sends this value as device_id.
		device_id = SPUtil.getString(this,"jpushDeviceId");
		LogUtil.i("Jpush", "---RegisterSecondActivity----"+device_id);
	}

	/**
	 * 监听器
	 */
	@Override
	protected void initListener() {
		btn_finish.setOnClickListener(this);
		ib_back.setOnClickListener(this);

	}

	/**
	 * 验证名字和密码
	 */
	private boolean checkPwd() {
		// The tests run in order and stop at the first failure, each with its own toast: empty
		// name, empty password, a name rejected by StringUtils.isChinese, then a password rejected
		// by StringUtils.validatePassword. b becomes true only when all of them pass.
		boolean b = false;
		name = et_name.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			ToastUtils.showMessage("用户名不能为空", context);
		} else if (StringUtils.isEmpty(pwd)) {
			ToastUtils.showMessage("密码不能为空", context);
		} else if (!StringUtils.isChinese(name)) {
			ToastUtils.showMessage("姓名不合法", context);
		} else if (!StringUtils.validatePassword(pwd)) {
			ToastUtils.showMessage("密码不合法", context);
		} else {
			b = true;
		}
		return b;
	}
	  /**
	   * Shared field that judgeUser's success callback fills before starting it; getDoctorInfo and
	   * getClinicInfo build their own local Intents instead.
	   */
	  Intent intent;//意图
	/**
	 * 登陆
	 */
	private void login() {
		// The dialog opens before the connectivity check, so the offline branch below must close
		// it as well. On success it stays open until judgeUser or the detail requests close it.
		ToastUtils.startProgressDialog(this, "正在登录,请稍候...");
		if (TUtils.getNetType(this) != 0) {
			NetworkTask.getInstance().login(type, phone, "password", pwd,
					new ResponseBack<LoginBean>(
							new TypeToken<LoginBean>() {
							}.getType()) {

						@Override
						public void onSuccess(LoginBean obj) {
							// Stores the LoginBean globally; getDoctorInfo and getClinicInfo later
							// read its access token from here.
							MyApplication.getInstance().loginBean = obj;
							MyApplication.getInstance().userName = phone;
							MyApplication.getInstance().pwd = pwd;
							
							SPUtil.putString(getApplicationContext(),
									"loginType", type + "");
							SPUtil.putString(getApplicationContext(),
									"account", phone);
							// The password is stored only as bytes encrypted through
							// EncryptionUtil.getTea() with a fixed key, while the plain text stays
							// in MyApplication.pwd.
							SPUtil.putBytes(getApplicationContext(),
									"pwd",
									EncryptionUtil.getTea().encrypt(
											pwd.getBytes(),
											"1234567890123456".getBytes()));
							// judgeUser starts only after the session has been stored, because the
							// later detail calls read the access token from MyApplication.
							judgeUser();

						}

						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
						}

						// Both failure callbacks close the dialog themselves, because the chain
						// stops here and no later step will close it.
						@Override
						public void onRequestFail() {
							// 网络异常
							ToastUtils.stopProgressDialog();
							ToastUtils.showMessage("网络异常", context);
						}

						@Override
						public void onFail(String status, String msg) {
							ToastUtils.stopProgressDialog();
							ToastUtils.showMessage(msg, context);
						}
					});
		} else {
			ToastUtils.showMessage("未连接网络", this);
			ToastUtils.stopProgressDialog();
		}

	}

	/**
	 * 判断用户状态
	 */
	@SuppressWarnings("rawtypes")
	private void judgeUser() {
		NetworkTask.getInstance().judgeUser(
				new ResponseCallback<JudgeBean>(
						new TypeToken<JudgeBean>() {
						}.getType()) {

					@Override
					public void onSuccess(JudgeBean obj) {
						// The dialog closes as soon as the flags arrive; if a detail request
						// follows, its onRequestFinish closes it again.
						ToastUtils.stopProgressDialog();
						String realname = obj.getRealname();
						int doctor =  obj.getDoctor();
						int manager  = obj.getManager();
						
						// The flags are persisted and also passed to AgreementActivity, together
						// with type and, when it is non-empty, realname.
						SPUtil.putInt(RegisterSecondActivity.this, "doctor", doctor);
						SPUtil.putInt(RegisterSecondActivity.this, "manager", manager);
						
						intent = new Intent(RegisterSecondActivity.this,
								AgreementActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("doctor", doctor);
						intent.putExtra("manager", manager);
						if (!StringUtils.isEmpty(realname)) {
							intent.putExtra("realname", realname);
						}
						// For example, type 2 with doctor 0 opens AgreementActivity and finishes
						// this screen, while type 2 with doctor 1 calls getDoctorInfo. Any other
						// type checks manager the same way and calls getClinicInfo when manager is
						// non-zero.
						if(type == 2){//医生登录
							if(doctor == 0){//基本验证未通过
								startActivity(intent);
								MobclickAgent.onEvent(RegisterSecondActivity.this, "login_regist");
								finish();
							}else{
								getDoctorInfo();
							}
						}else{
							if(manager == 0){//基本验证未通过
								startActivity(intent);
								MobclickAgent.onEvent(RegisterSecondActivity.this, "login_regist");
								finish();
							}else{
								getClinicInfo();
							}
						}
					}

					@Override
					public void onRequestFinish() {
						super.onRequestFinish();
					}

					@Override
					public void onFail(String status, String msg) {
						ToastUtils.stopProgressDialog();
						ToastUtils.showMessage(msg, context);
					}

					@Override
					public void onRequestFail() {
						// 网络异常
						ToastUtils.stopProgressDialog();
						ToastUtils.showMessage("服务器异常",
								context);
					}
				});

	}
	
	/**
	 * 获取医生信息并跳转
	 */
	private void getDoctorInfo() {
		if (TUtils.getNetType(this) != 0) {
			// Cancels any request still held in httpRequest so that only one doctor-info request
			// is outstanding; the new request then replaces it.
			if(httpRequest != null){
				httpRequest.cancel();
			}
			httpRequest = NetworkTask.getInstance().getDoctorInfo(
					MyApplication.getInstance().loginBean.getAccess_token(),
					new ResponseCallback<DoctorBean>(new TypeToken<JsonBean<DoctorBean>>() {
					}.getType()) {
						// Closing the dialog in onRequestFinish means the failure callbacks below
						// only need to show a message.
						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
							ToastUtils.stopProgressDialog();
						}

						@Override
						public void onFail(String status, String msg) {
							// Falls back to the str_loadDataFail string when the server message is
							// empty.
							ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, RegisterSecondActivity.this);
						}

						@Override
						public void onRequestFail() {
							ToastUtils.showMessage(getString(R.string.str_loadDataFail), RegisterSecondActivity.this);
						}

						@Override
						public void onSuccess(DoctorBean bean) {
							LoginBean loginBean = MyApplication.getInstance().loginBean;
							MyApplication.getInstance().doctorBean = bean;

							LogUtil.i("tyy", "" + bean);
							Intent intent = new Intent(context,
									DoctorMainActivity.class);
							intent.putExtra("role", type + "");
							// Saves the access token under access_token before opening
							// DoctorMainActivity with role set to type as text; finish removes
							// this screen, so pressing back does not return to registration.
							SPUtil.putString(context, "access_token",
									loginBean.getAccess_token());
							startActivity(intent);
							finish();

						}

					});
		} else {
			ToastUtils.showMessage("未连接网络", this);
			ToastUtils.stopProgressDialog();
		}
	}
	
	/**
	 * 获取诊所信息
	 */
	public void getClinicInfo() {
		// Unlike getDoctorInfo, this method does no connectivity check and does not keep the
		// request in httpRequest; the token is passed in a params map.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().loginBean
				.getAccess_token());
		NetworkTask.getInstance().getClinicInfo(
				params,
				new ResponseCallback<ClinicBean>(
						new TypeToken<JsonBean<ClinicBean>>() {
						}.getType()) {
					@Override
					public void onRequestFinish() {
						super.onRequestFinish();
						ToastUtils.stopProgressDialog();
					}

					@Override
					public void onSuccess(ClinicBean bean) {
						LoginBean loginBean = MyApplication.getInstance().loginBean;
						// Clinic users also land on DoctorMainActivity, with the same role extra
						// carrying type as text.
						MyApplication.getInstance().clinicBean = bean;
						Intent intent = new Intent(context,
								DoctorMainActivity.class);
						intent.putExtra("role", type + "");
						SPUtil.putString(context, "access_token",
								loginBean.getAccess_token());
						startActivity(intent);
						finish();

					}

					@Override
					public void onFail(String status, String msg) {
						// The server message is ignored here; a fixed load-failure string is shown
						// using the application context.
						ToastUtils.showMessage(
								getString(R.string.str_loadDataFail),
								getApplicationContext());

					}

					@Override
					public void onRequestFail() {
						ToastUtils.showMessage(
								getString(R.string.str_loadDataFail),
								getApplicationContext());
					}
				});
	}
}
