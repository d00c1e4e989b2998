/*
 * Drives the login screen: it validates a phone number and password, signs in through NetworkTask,
 * then asks the server which roles the account holds and routes on the answer. The steps run as a
 * chain of callbacks. login stores the LoginBean on MyApplication and, for accounts other than the
 * two fixed ones, in SPUtil. judgeUser then opens AgreementActivity, or fetches the doctor profile
 * (type 2) or picks and loads a clinic (type 1) before opening DoctorMainActivity. getDoctorInfo,
 * getClinicInfo and setClinicLoginLog read the access token from MyApplication.loginBean, so they
 * only work after login has succeeded.
 */
package com.meldenor.app2.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseBack;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.ClinicListBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.JudgeBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.LoginBean;
import com.meldenor.app2.yjk.utils.compartor.AppUtil;
import com.meldenor.app2.yjk.utils.EncryptionUtil;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;
import com.meldenor.app2.yjk.utils.UmengUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 登录界面Activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	protected static final int LOGIN_FAIL = 1;
	protected static final int LOGIN_SUCESS = 0;
	private Intent intent;
	private Button bt_login;
	private Button btn_register;
	private TextView tv_left, tv_right, tv_forget_pwd, tv_experience_login;
	private ImageButton ib_back;
	private TextView tv_title;
	private EditText et_account, et_password;
	/**
	 * Credentials filled by checkEmpty from the trimmed fields, or by the fixed-account link in
	 * onClick; login and its success callback both read them.
	 */
	private String account, pwd;
	private HttpRequest httpRequest;
	private Context context;
	/**
	 * Role chosen in initView: 2 when the "user" extra is "doctor", else 1. It is sent to login,
	 * picks the branch in judgeUser and picks which fixed account the experience link uses.
	 */
	int type;
	/**
	 * Clinic picked by getClinicList; getClinicInfo and setClinicLoginLog both send it, so it must
	 * be set before either runs.
	 */
	private String clinicid;
	private int selectIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		// Views are looked up first because initView and initListener dereference them.
		findViewById();
		initView();
		initListener();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// 关联上下文菜单的视图有传递过来的menuInfo数据,需要先得到它
		AdapterView.AdapterContextMenuInfo lm = (AdapterView.AdapterContextMenuInfo) menuInfo;
		System.out.println("第" + lm.id + "项,弹出菜单注册成功");
		menu.setHeaderTitle("第" + lm.id + "项的弹出菜单");
		/**
		 * groupId:这个菜单项所属的组别,如果不排组别,一般都是Menu.NONE. itemId:这个菜单项的Id,唯一的id！ title：菜单要显示的文字
		 * order：菜单的位置，这个整数用于定义菜单项应该如何排序，如果不关心排序，则使用Menu.NONE
		 */
		menu.add(1, 1, 1, "转发");
		menu.add(1, 2, 2, "评论");
		menu.add(1, 3, 3, "收藏");
		menu.add(1, 4, 4, "查看信息");
	}


	private void getDoctorInfo() {
		// A network type of 0 is treated as offline. No callback will fire then, so this branch
		// closes the dialog and re-enables the button itself.
		if (TUtils.getNetType(this) != 0) {
			if (httpRequest!=null){
				// Cancels any doctor-info request still in flight so that only one callback can
				// open DoctorMainActivity.
				httpRequest.cancel();
			}
			httpRequest =  NetworkTask.getInstance().getDoctorInfo(MyApplication.getInstance().loginBean.getAccess_token(), new ResponseCallback<DoctorBean>(new TypeToken<JsonBean<DoctorBean>>(){}.getType()) {
				
				@Override
				public void onSuccess(DoctorBean obj) {
					LoginBean loginBean = MyApplication.getInstance().loginBean;
					
					// The profile is kept in memory and persisted under "doctorBean", and the
					// token is saved, before the next screen opens.
					MyApplication.getInstance().doctorBean = obj;
					SPUtil.saveObjectExt(getApplicationContext(), "doctorBean", obj);
					SPUtil.putString(context, "access_token", loginBean.getAccess_token());
					Intent intent = new Intent(context, DoctorMainActivity.class);
					// The role goes as a string; on this path it is always "2", because judgeUser
					// only calls getDoctorInfo when type is 2.
					intent.putExtra("role", "" + type);
					MobclickAgent.onEvent(LoginActivity.this, "login_button");
					UmengUtil.count(LoginActivity.this,"1");
					startActivity(intent);
				}
				
				@Override
				public void onRequestFail() {
					
					ToastUtils.showMessage(getString(R.string.str_loadDataFail), LoginActivity.this);
					bt_login.setClickable(true);
				}
				
				@Override
				public void onRequestFinish() {
					super.onRequestFinish();
					ToastUtils.stopProgressDialog();
				}
				
				@Override
				public void onFail(String code, String message) {
					// Falls back to the generic load-failure text when the server sends an empty
					// message.
					ToastUtils.showMessage((TextUtils.isEmpty(message) ? getString(R.string.str_loadDataFail) : message), LoginActivity.this);
					bt_login.setClickable(true);
				}
			});
		} else {
			ToastUtils.showMessage("未连接网络", LoginActivity.this);
			ToastUtils.stopProgressDialog();
			bt_login.setClickable(true);
		}
		
	}
	
	public void getClinicList() {
		NetworkTask.getInstance().getClinicList(new ResponseCallback<List<ClinicListBean>>(new TypeToken<JsonBean<List<ClinicListBean>>>(){}.getType()) {
			
											@Override
											public void onSuccess(List<ClinicListBean> obj) {
												// Collects each clinic's last_login as epoch
												// milliseconds plus a map from that time back to the
												// clinic id. Clinics with an empty time are skipped.
												// E.g. times 1000 and 5000 give max 5000 and that
												// clinic's id.
												List<Long> times = new ArrayList<Long>();
												HashMap<Long,String> hashMap = new HashMap<Long,String>();
												for(int i=0;i<obj.size();i++){
													String time = obj.get(i).getLast_login();
													// Only strings in the yyyy/MM/dd HH:mm:ss layout
													// parse; any other layout throws ParseException,
													// which is printed, and that clinic is left out.
													DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
													try {
														if(!StringUtils.isEmpty(time)){
															Date date = df.parse(time);
															long longTime = date.getTime();
															times.add(longTime);
															// If two clinics share a timestamp, the later one in
															// the list overwrites the earlier, so it wins the
															// tie.
															hashMap.put(longTime, obj.get(i).getId());
														}
													} catch (ParseException e) {
														e.printStackTrace();
													}
													
												}
												// 选择最近登录过的诊所
												if(times.size()>0){
													Long max = Collections.max(times);
													clinicid= hashMap.get(max);
												}else if(obj.size()>0){
													clinicid= obj.get(0).getId();
												}
												
												if(!StringUtils.isEmpty(clinicid)){
													getClinicInfo();
												}
											}

											@Override
											public void onRequestFail() {
												ToastUtils.showMessage("服务器异常",
														LoginActivity.this);
											}

											@Override
											public void onFail(String code, String message) {
												
												ToastUtils.showMessage(message,
														LoginActivity.this);
											}
											// Runs after every outcome, success included, so the
											// dialog is closed and the button re-enabled here
											// rather than in the other callbacks.
											public void onRequestFinish() {
												ToastUtils.stopProgressDialog();
												bt_login.setClickable(true);
												super.onRequestFinish();
											};
										});
	}
	
	public void getClinicInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Both the token from login and the chosen clinic id are required by this request.
		params.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
		params.put("clinic_id", clinicid);
		NetworkTask.getInstance().getClinicInfo(params, new ResponseCallback<ClinicBean>(new TypeToken<JsonBean<ClinicBean>>(){}.getType()) {
			
											@Override
											public void onRequestFinish() {
												super.onRequestFinish();
												ToastUtils.stopProgressDialog();
											}

											@Override
											public void onSuccess(ClinicBean obj) {
												LoginBean loginBean = MyApplication.getInstance().loginBean;
												// The clinic is kept in memory and persisted under
												// "clinicBean" alongside the token before
												// DoctorMainActivity opens with role "1".
												MyApplication.getInstance().clinicBean = obj;
												SPUtil.putString(context, "access_token",
														loginBean.getAccess_token());
												SPUtil.saveObjectExt(
														getApplicationContext(), "clinicBean",
														obj);

												Intent intent = new Intent(context, DoctorMainActivity.class);
												intent.putExtra("role", "" + type);
												MobclickAgent.onEvent(LoginActivity.this,
														"login_button");
												UmengUtil.count(LoginActivity.this,"1");
												startActivity(intent);
												
												// 设置登录日志
												setClinicLoginLog();
											}

											@Override
											public void onFail(String code, String message) {
												// Both failure paths show the generic text and
												// ignore the server message; they use the
												// application context for the toast.
												ToastUtils.showMessage(getString(R.string.str_loadDataFail), getApplicationContext());
												bt_login.setClickable(true);
											}

											@Override
											public void onRequestFail() {
												ToastUtils.showMessage(getString(R.string.str_loadDataFail), getApplicationContext());
												bt_login.setClickable(true);
											}
										});
	}
	
	
	private void setClinicLoginLog(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
		params.put("clinic_id",
				clinicid);
		// None of the callbacks do anything of their own, so the logging outcome never affects the
		// navigation already started in getClinicInfo.
		NetworkTask.getInstance().setClinicLoginLog(params, new ResponseCallback<Object>(new TypeToken<JsonBean<Object>>(){}.getType()) {
			
			@Override
			public void onSuccess(Object obj) {
				
			}
			
			@Override
			public void onFail(String code, String message) {
			}
			
			@Override
			public void onRequestFail() {
			}
			
			@Override
			public void onRequestFinish() {
				super.onRequestFinish();
			}
		});
	}

	protected void findViewById() {
		bt_login = (Button) this.findViewById(R.id.bt_login);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		ib_back = (ImageButton) this.findViewById(R.id.ib_back);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tv_experience_login = (TextView) findViewById(R.id.tv_experience_login);
		btn_register = (Button) findViewById(R.id.btn_register);
	}

	protected void initView() {
		// Only the back button is shown in the header; the left and right texts are hidden.
		ib_back.setVisibility(View.VISIBLE);
		tv_left.setVisibility(View.GONE);
		tv_right.setVisibility(View.GONE);
		// The context field must be set here, before any listener is attached, because checkEmpty
		// and the callbacks pass it to ToastUtils.
		context = this;

		String usertype = getIntent().getStringExtra("user");
		// Prefills the last saved account. login saves it only for accounts other than the two
		// fixed ones.
		final String account = SPUtil.getString(this, "account");
		if (!StringUtils.isEmpty(account)) {
			et_account.setText(account);
		}
		// Any other "user" value, including none, selects the manager role. loginType is later
		// persisted by a successful login.
		if ("doctor".equals(usertype)) {
			tv_title.setText("医生登录");
			type = 2;
			MyApplication.getInstance().loginType = "2";
		}else{
			tv_title.setText("管理员登录");
			type = 1;
			MyApplication.getInstance().loginType = "1";
		}
	}

	protected void initListener() {
		bt_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
		tv_experience_login.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_account.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_forget_pwd:
			intent = new Intent(this, ForgetPasswordFirstActivity.class);
			intent.putExtra("type", "" + type);
			UmengUtil.count(LoginActivity.this,"3");
			startActivity(intent);
			break;
		case R.id.bt_login:
			AppUtil.hideSoftInput(bt_login, this);
			if (checkEmpty()) {
				// The button is disabled before the request so that repeated taps send one login;
				// failure callbacks make it clickable again.
				bt_login.setClickable(false);
				login();
			}
			break;
		case R.id.btn_register:
			intent = new Intent(this, RegisterFirstActivity.class);
			// type is put as an int here but as a string for ForgetPasswordFirstActivity, so each
			// receiver must read it with the matching getter.
			intent.putExtra("type", type);
			LogUtil.i("Jpush", "---LoginActivity----"+JPushInterface.getRegistrationID(getApplicationContext()));
			UmengUtil.count(LoginActivity.this,"2");
			startActivity(intent);
			break;
		case R.id.tv_experience_login:
			UmengUtil.count(LoginActivity.this,"4");
			// Uses a fixed account per role and skips checkEmpty; the button is not disabled on
			// this path.
			if(type==1){
				account = "12222222222";
			}else{
				account = "11111111111";
			}
			pwd = "88888888";
			login();
			break;
		}
	}

	/**
	 * 获取网络请求类实例并执行登录
	 */
	private void login() {
		// The dialog opened here stays up through judgeUser and the role-specific fetches, and is
		// closed by whichever step ends the chain.
		ToastUtils.startProgressDialog(this, "正在登录,请稍候...");
		if (TUtils.getNetType(this) != 0) {
			// Unlike the other requests, the response type is LoginBean itself rather than
			// JsonBean-wrapped, and the grant type "password" is sent with the credentials.
			NetworkTask.getInstance().login(type, account, "password", pwd, new ResponseBack<LoginBean>(new TypeToken<LoginBean>(){}.getType()) {
						@Override
						public void onSuccess(LoginBean obj) {

							// 把账号密码保存
							MyApplication.getInstance().loginBean = obj;
							MyApplication.getInstance().userName = account;
							MyApplication.getInstance().pwd = pwd;
							
							// Only accounts other than the two fixed ones are persisted: login
							// type, phone number, LoginBean, and the password bytes encrypted
							// through EncryptionUtil.getTea().
							if (!"11111111111".equals(account) && !"12222222222".equals(account)) {
								SPUtil.putString(getApplicationContext(), "loginType", MyApplication.getInstance().loginType);// 登录账号类型
								SPUtil.putString(getApplicationContext(), "account", account);// 手机号码
								SPUtil.saveObjectExt(getApplicationContext(), "loginBean", obj);
								SPUtil.putBytes(getApplicationContext(), "pwd", EncryptionUtil.getTea().encrypt(pwd.getBytes(), "1234567890123456".getBytes()));
							}
							// Role lookup needs the token just stored, so it only starts from this
							// success callback.
							judgeUser();
						}

						@Override
						public void onRequestFail() {
							bt_login.setClickable(true);
							// Both failure paths show the same credential message whatever the
							// cause, and close the dialog opened in login.
							ToastUtils.showMessage("帐号密码错误！", context);
							ToastUtils.stopProgressDialog();
						}

						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
						}

						@Override
						public void onFail(String code, String message) {
							bt_login.setClickable(true);
							ToastUtils.showMessage("帐号密码错误！", context);
							ToastUtils.stopProgressDialog();
						}
					});
		} else {
			ToastUtils.showMessage("未连接网络", this);
			ToastUtils.stopProgressDialog();
			bt_login.setClickable(true);
		}
	}
	
	private void judgeUser(){
		NetworkTask.getInstance().judgeUser(new ResponseCallback<JudgeBean>(new TypeToken<JudgeBean>(){}.getType()) {

											@Override
											public void onSuccess(JudgeBean obj) {
												String realname = obj.getRealname();
												// Both flags are persisted. A 0 flag for the chosen
												// role opens AgreementActivity and closes this
												// screen; any other value continues to the role's
												// fetch. E.g. type 2 with doctor 0 and manager 1
												// still goes to AgreementActivity.
												final int doctor = obj.getDoctor();
												final int manager = obj.getManager();
												
												SPUtil.putInt(LoginActivity.this, "doctor", doctor);
												SPUtil.putInt(LoginActivity.this, "manager", manager);
												
												intent = new Intent(LoginActivity.this, AgreementActivity.class);
												intent.putExtra("type", type);
												intent.putExtra("doctor", doctor);
												intent.putExtra("manager", manager);
												// realname is added only when non-empty, so the
												// receiver sees no extra rather than an empty
												// string.
												if(!StringUtils.isEmpty(realname)){
													intent.putExtra("realname", realname);
												}
												
												if (type == 2) {
													if (doctor == 0) {
														ToastUtils.stopProgressDialog();
														startActivity(intent);
														finish();
													}else{
														getDoctorInfo();
													}
												} else {
													if (manager == 0) {
														ToastUtils.stopProgressDialog();
														startActivity(intent);
														finish();
													}else{
														getClinicList();
													}
												}

											}

											@Override
											public void onRequestFinish() {
												super.onRequestFinish();
											}

											@Override
											public void onFail(String code, String message) {
												// Ends the chain on failure: closes the dialog,
												// re-enables the button and shows the server
												// message.
												ToastUtils.stopProgressDialog();
												bt_login.setClickable(true);
												ToastUtils.showMessage(message, context);
											}

											@Override
											public void onRequestFail() {
												ToastUtils.stopProgressDialog();
												bt_login.setClickable(true);
												ToastUtils.showMessage("服务器异常", context);
											}
										});
	}

	private boolean checkEmpty() {
		// Both values are trimmed, so a password of " abc " is checked and sent as "abc". The
		// checks run in order, and the first failing one shows its message and returns false.
		account = et_account.getText().toString().trim();
		pwd = et_password.getText().toString().trim();
		if (StringUtils.isEmpty(account)) {
			ToastUtils.showMessage("用户名不能为空", context);
			return false;
		} else if (!StringUtils.isHandset(account)) {
			ToastUtils.showMessage("手机号不合法", context);
			return false;
		} else if (StringUtils.isEmpty(pwd)) {
			ToastUtils.showMessage("密码不能为空", context);
			return false;
		} else if (!StringUtils.validatePassword(pwd)) {
			ToastUtils.showMessage("密码不合法", context);
			return false;
		}
		// Reached only when the account is a valid handset number and the password is non-empty
		// and passes validatePassword.
		return true;
	}
}
