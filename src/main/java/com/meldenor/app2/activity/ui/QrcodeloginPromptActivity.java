/*
 * Asks the user to confirm a QR-code login identified by the guid extra, and sends the
 * confirmation when the login button is tapped. The back and cancel buttons both just close the
 * screen. Login shows a progress dialog, sends the guid through NetworkTask, closes the screen on
 * success and shows a failure toast otherwise. The progress dialog is dismissed in
 * onRequestFinish.
 */
package com.meldenor.app2.activity.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.ToastUtils;

public class QrcodeloginPromptActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_title;
	private String guid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_qrcodelogin);
		findViewById();
		// initView also reads the guid extra, so guid is set before any login tap can use it.
		initView();
		initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_login:
			QrcodeLogin();
			break;
		case R.id.btn_cancellogin:
			finish();
			break;
		}
	}

	@Override
	protected void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	protected void initView() {
		tv_title.setText(getString(R.string.str_qrcodelogin));
		getIntentData();
	}

	public void getIntentData() {
		if (getIntent() != null) {
			guid = getIntent().getStringExtra("guid");
		}

	}

	@Override
	protected void initListener() {
		setClick(R.id.ib_back);
		setClick(R.id.btn_login);
		setClick(R.id.btn_cancellogin);
	}

	/**
	 * Registers this activity as the click listener for the view with the given id; that view must
	 * exist in the layout.
	 */
	private void setClick(Integer resId) {
		findViewById(resId).setOnClickListener(this);
	}

	private void QrcodeLogin() {
		// Shown before the request starts and closed only in onRequestFinish.
		ToastUtils.startProgressDialog(this, "正在登录,请稍候...");
		// Cancels an earlier login request that is still in flight, for example after a repeated
		// tap.
		if (httpRequest != null) {
			httpRequest.cancel();
		}
		httpRequest = NetworkTask.getInstance().qrcodedetailsLogin(guid,
				new ResponseCallback<Object>(new TypeToken<JsonBean>() {
				}.getType()) {
					@Override
					public void onSuccess(Object obj) {
						LogUtil.i("Messagerecord", "markReadMessage Success");
						finish();
					}

					@Override
					public void onFail(String status, String msg) {
						ToastUtils.showMessage(
								TextUtils.isEmpty(msg) ? "登录失败" : msg,
								QrcodeloginPromptActivity.this);
					}

					@Override
					public void onRequestFail() {
						ToastUtils.showMessage("登录失败",
								QrcodeloginPromptActivity.this);
					}

					@Override
					public void onRequestFinish() {
						super.onRequestFinish();
						ToastUtils.stopProgressDialog();
					}

				});
	}
}
