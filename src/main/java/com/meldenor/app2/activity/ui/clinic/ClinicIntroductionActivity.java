/*
 * Edits the clinic description. The field starts from the "description" intent extra, and a
 * counter shows how many characters remain out of 1000. On OK, saveData trims the text, rejects
 * empty or unchanged text, writes it into the shared clinicBean and sends updateClinic. On success
 * it posts event 105 and closes the screen; on failure it restores the original text.
 */
package com.meldenor.app2.activity.ui.clinic;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 诊所简介
 */

public class ClinicIntroductionActivity extends BaseActivity implements View.OnClickListener {
	protected static final int SAVE_SUCESS = 0;
	protected static final int SAVE_FAIL = 1;
	// 简介最大只能输入1000的字数
	private int titlenumber = 1000;
	private ImageButton ib_back;
	private TextView ib_ok;

	private TextView tv_inputCount;
	private TextView tv_title;

	private EditText et_introduction;
	private String access_token;
	private ClinicBean clinicBean;
	private String description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_introduction);
		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		ib_ok = (TextView) findViewById(R.id.ib_ok);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_inputCount = (TextView) findViewById(R.id.tv_inputCount);
		et_introduction = (EditText) findViewById(R.id.et_introduction);
	}

	@Override
	protected void initView() {
		tv_title.setText("诊所简介");
		ib_ok.setVisibility(View.VISIBLE);
		// The starting text is the baseline for the unchanged check and for restoring on failure;
		// it may be null.
		description = getIntent().getStringExtra("description");
		clinicBean = MyApplication.getInstance().clinicBean;
		access_token = MyApplication.getInstance().loginBean.getAccess_token();

		if (!StringUtils.isEmpty(description)) {
			et_introduction.setText(description);
			// For example, a 120-character description shows 1000 - 120 = 880 remaining. With no
			// description, the layout's default text stays.
			tv_inputCount.setText("可输入" + (titlenumber - description.length()) + "个文字");
		}
	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
		ib_ok.setOnClickListener(this);
		et_introduction.addTextChangedListener(watcher);
	}

	TextWatcher watcher = new TextWatcher() {

		// Holds the latest text from onTextChanged so afterTextChanged can measure it.
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Beyond 1000 characters the label keeps its last value instead of showing a negative
			// number; at exactly 1000 it shows 0.
			if (temp.length() <= 1000) {
				tv_inputCount.setText("可输入" + (titlenumber - temp.length()) + "个文字");
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_ok:
			saveData();
			break;

		default:
			break;
		}
	}

	private void saveData() {
		// Trimming makes whitespace-only input count as empty, and the unchanged check compares
		// the trimmed text.
		String introduction = et_introduction.getText().toString().trim();
		if (StringUtils.isEmpty(introduction)) {
			ToastUtils.showMessage("诊所简介不能为空", this);
		} else if (introduction.equals(description)) {
			ToastUtils.showMessage("诊所简介没有改变", this);
		} else {
			// Opened before the network check, so both the offline branch and onRequestFinish
			// close it.
			ToastUtils.startProgressDialog(this, "正在处理，请稍后...");
			if (TUtils.getNetType(this) != 0) {
				// This mutates the shared MyApplication clinicBean before the request; on failure
				// the previous text is put back.
				clinicBean.setDescriptions(introduction);// 只更新此项
				// 修改诊所资料
				NetworkTask.getInstance().updateClinic(clinicBean, access_token, new ResponseCallback<ClinicBean>(
						new TypeToken<JsonBean<ClinicBean>>() {
						}.getType()) {

					@Override
					public void onRequestFinish() {
						super.onRequestFinish();

						ToastUtils.stopProgressDialog();
					}

					@Override
					public void onSuccess(ClinicBean obj) {
						ToastUtils.showMessage("诊所简介修改成功", getApplicationContext());
						// 发布事件
						EventBus.getDefault().post(105);
						// The screen closes only on success, so after a failure the text stays for
						// another try.
						finish();
					}

					@Override
					public void onFail(String status, String msg) {
						// Restores the shared bean to the starting text; onRequestFail does the
						// same.
						clinicBean.setDescriptions(description);
						ToastUtils.showMessage("诊所简介修改失败", getApplicationContext());

					}

					@Override
					public void onRequestFail() {
						clinicBean.setDescriptions(description);
						ToastUtils.showMessage("诊所简介修改失败", getApplicationContext());
					}

				});

			} else {
				ToastUtils.showMessage("未连接网络", this);
				ToastUtils.stopProgressDialog();
			}
		}

	}

}
