/*
 * Splash screen that fades in the layout, waits briefly and then picks the next screen. With no
 * doctor or clinic data in MyApplication it opens MainActivity; otherwise it logs in again with
 * the saved account and decrypted password and routes by login type. After a successful login,
 * judgeUser stores the doctor and manager flags in SPUtil. Every path ends by starting a screen
 * and finishing, and onDestroy sends a broadcast.
 */
package com.meldenor.app2.activity.appstart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.meldenor.app2.MainActivity;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseBack;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.JudgeBean;
import com.meldenor.app2.json.bean.base.LoginBean;
import com.meldenor.app2.yjk.utils.EncryptionUtil;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

public class AppStart extends BaseActivity {

	/**
	 * Delay in milliseconds between the end of the fade animation and navigation.
	 */
	private final static int DISPLAY_TIME = 500;
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the launch only brings an existing task to the front, the splash closes at once
		// instead of running a second time.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			rootView = View.inflate(this, R.layout.layout_appstart, null);
			setContentView(rootView);
			into();
		}
	}

	/**
	 * Rewrites the stored password: if "pwd" holds a non-empty string that fails to decrypt to
	 * bytes, the string is encrypted and stored back as bytes under the same key.
	 */
	public void resetPwd() {

		try {
			//对密码进行重新加密,并存入存入新加密后的密码
			if (!TextUtils.isEmpty(SPUtil.getString(getApplicationContext(), "pwd"))) {
				byte[] text = EncryptionUtil.getTea().decrypt(SPUtil.getBytes(getApplicationContext(), "pwd"), "1234567890123456".getBytes());
				if (text == null) {
					//解密失败，须重新加密
					SPUtil.putBytes(getApplicationContext(), "pwd",
							EncryptionUtil.getTea().encrypt(SPUtil.getString(getApplicationContext(), "pwd").getBytes(), "1234567890123456".getBytes()));
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void into() {
		// Read before the animation; the delayed task below writes the current version code under
		// the same key.
		int pre_app_version_code = SPUtil.getInt(this, "pre_appVersionCode", 0);
		Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.appstart_alpha);
		rootView.startAnimation(mAnimation);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Navigation waits DISPLAY_TIME after the animation ends, not after it starts.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						SPUtil.putInt(getApplicationContext(), "pre_appVersionCode", TUtils.getAppVersionCode(AppStart.this));
						// intent stays null on the auto-login branch, so the next screen is
						// started by login's callbacks instead of here.
						Intent intent = null;
						//没有登录,跳转到游客首页,退出登录也跳到游客首页
						if (MyApplication.getInstance().doctorBean == null && MyApplication.getInstance().clinicBean == null) {
							intent = new Intent(AppStart.this, MainActivity.class);
						} else {
							//自动登录
							login();
						}
						if (intent != null) {
							startActivity(intent);
							finish();
						}
					}
				}, DISPLAY_TIME);
			}
		});
	}

	private void login() {
		byte[] text = null;
		try {
			// A failed or throwing decrypt leaves text null, which becomes an empty password
			// below.
			text = EncryptionUtil.getTea().decrypt(SPUtil.getBytes(getApplicationContext(), "pwd"), "1234567890123456".getBytes());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String pwd = text == null ? "" : new String(text);
		final String finalPwd = pwd;
		// A loginType of "2" sends 2; any other value, including null, sends 1.
		NetworkTask.getInstance().login("2".equals(MyApplication.getInstance().loginType) ? 2 : 1, SPUtil.getString(getApplicationContext(), "account"), "password", pwd,
				new ResponseBack<LoginBean>(new TypeToken<LoginBean>() {
				}.getType()) {

					@Override
					public void onSuccess(LoginBean obj) {
						MyApplication.getInstance().loginBean = obj;
						Intent intent;
						// Only types "1" and "2" keep the account and password in MyApplication
						// and open DoctorMainActivity with the type as the role extra; any other
						// type opens MainActivity.
						if ("2".equals(MyApplication.getInstance().loginType) || "1".equals(MyApplication.getInstance().loginType)) {
							MyApplication.getInstance().userName = SPUtil.getString(
									getApplicationContext(), "account");
							MyApplication.getInstance().pwd = finalPwd;
							intent = new Intent(AppStart.this, DoctorMainActivity.class);
							intent.putExtra("role", MyApplication.getInstance().loginType + "");
							MobclickAgent.onEvent(AppStart.this, "autologin");
						} else {
							intent = new Intent(AppStart.this, MainActivity.class);
						}
						startActivity(intent);
						finish();
						// Runs after finish(); its callbacks only write preferences or close the
						// progress dialog.
						judgeUser();
					}

					@Override
					public void onRequestFinish() {
						super.onRequestFinish();
					}

					@Override
					public void onRequestFail() {
						// A failed request falls back to MainActivity, as onFail does, so the
						// splash never stays open.
						Intent intent = new Intent(AppStart.this, MainActivity.class);
						startActivity(intent);
						finish();
					}

					@Override
					public void onFail(String status, String msg) {
						Intent intent = new Intent(AppStart.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});

	}

	private void judgeUser() {
		// Stores the doctor and manager ints from the response in SPUtil; failures only close the
		// progress dialog and store nothing.
		NetworkTask.getInstance().judgeUser(new ResponseCallback<JudgeBean>(new TypeToken<JudgeBean>() {}.getType()) {

			@Override
			public void onSuccess(JudgeBean obj) {
				int doctor = obj.getDoctor();
				int manager = obj.getManager();

				SPUtil.putInt(AppStart.this, "doctor", doctor);
				SPUtil.putInt(AppStart.this, "manager", manager);
			}

			@Override
			public void onRequestFinish() {
				super.onRequestFinish();
			}

			@Override
			public void onFail(String status, String msg) {
				ToastUtils.stopProgressDialog();
			}

			@Override
			public void onRequestFail() {
				ToastUtils.stopProgressDialog();
			}
		});
	}

	/**
	 * 欢迎页,按返回键时直接关闭
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the splash and returns false, so the pending delayed task may still start
		// the next screen.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return false;
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Sends a broadcast with the action "com.android.update" each time the splash is
		// destroyed.
		Intent intent = new Intent();
		intent.setAction("com.android.update");
		sendBroadcast(intent);
		super.onDestroy();
	}

}
