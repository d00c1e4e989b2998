/*
 * Edits one text field of a doctor's profile: expertise, work experience or awards, chosen by the
 * type extra. The intent supplies the bean, the current content and the title; the editor is
 * prefilled with a remaining-character count, or shows a type-specific hint when empty. On save,
 * the keyboard is hidden, a publish value of 15 blocks the save, and check() validates the text.
 * The code then resends the whole profile with only the edited field replaced, posts the returned
 * bean on EventBus and finishes. httpRequest is cancelled before each new request and in
 * onDestroy.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 医生个人信息
 * 
 * 
 */
public class DoctorProfileActivity extends BaseActivity implements
		View.OnClickListener {
	// 擅长
	public static final int EXPERTISE = 0;
	// 从业经历
	public static final int WORKEXPERIENCE = 1;
	// 获奖介绍
	public static final int AWARDINTRODUCTION = 2;

	private ImageButton ib_back;
	TextView ib_ok;

	private TextView tv_title;
	// 输入内容
	private EditText et_profile;
	// 文字提醒
	private TextView tv_inputCount;

	/**
	 * This is the character budget shown in the count label, so 120 characters of content display
	 * 880. The code only counts; it does not cap the input.
	 */
	private int titlenumber = 1000;

	// 内容、类型、标题
	private String content;
	private int type;
	private String title;
	// 个人资料bean
	private DoctorBean doctorBean;

	private HttpRequest httpRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_editdoctorprofile);

		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_ok = (TextView) findViewById(R.id.ib_ok);
		et_profile = (EditText) findViewById(R.id.et_profile);
		tv_inputCount = (TextView) findViewById(R.id.tv_inputCount);
	}

	@Override
	protected void initView() {
		ib_ok.setVisibility(View.VISIBLE);

		getIntentData();
	}

	/**
	 * 接受数据
	 */
	public void getIntentData() {
		if (getIntent() != null) {
			doctorBean = (DoctorBean) getIntent().getSerializableExtra(
					"doctorBean");
			content = getIntent().getStringExtra("content");
			title = getIntent().getStringExtra("title");
			// When the extra is absent, type falls back to EXPERTISE, which then selects the hint
			// and the field to replace.
			type = getIntent().getIntExtra("type", EXPERTISE);

			// With empty content the count label keeps its layout text until the user types.
			if (StringUtils.isEmpty(content)) {
				setHint(type);
			} else {
				tv_inputCount
						.setText("可输入"
								+ (titlenumber - content
										.length()) + "个文字");
				et_profile.setText(content);
			}

			if (StringUtils.isEmpty(title)) {
				tv_title.setText(getString(R.string.str_doctorprofile));
			} else {
				tv_title.setText(title);
			}
		}
	}

	/**
	 * 设置提示
	 * 
	 * @param type
	 */
	private void setHint(int type) {
		if (type == EXPERTISE) {
			et_profile.setHint(getString(R.string.str_expertise_prompt));
		} else if (type == WORKEXPERIENCE) {
			et_profile.setHint(getString(R.string.str_workexperience_prompt));
		} else if (type == AWARDINTRODUCTION) {
			et_profile
					.setHint(getString(R.string.str_awardintroduction_prompt));
		}
	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
		ib_ok.setOnClickListener(this);
		et_profile.addTextChangedListener(biographyTextWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_ok:
			hintKb();
			// When the bean's publish value equals 15, saving is refused with the
			// str_update_clinic message and no request is sent.
			if (doctorBean.getPublish() == 15) {
				ToastUtils.showMessage(
						getString(R.string.str_update_clinic, "医生"),
						getApplicationContext());
			} else {
				if (check()) {
					setUpdateInfo(type);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * This only receives touches that no child view consumed, so a tap on empty space hides the
	 * keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_profile.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	/**
	 * 设置资料信息
	 * 
	 * @param type
	 */
	private void setUpdateInfo(final int type) {
		// The dialog is started before the network check so that both branches can stop it.
		ToastUtils.startProgressDialog(this, "正在处理，请稍后...");

		if (TUtils.getNetType(getApplicationContext()) != 0) {
			if (httpRequest != null)
				httpRequest.cancel();

			// The arguments must follow setDoctorUpdateInfo's parameter order. Only the field
			// matching type takes the editor text; for WORKEXPERIENCE, for example, the text goes
			// in as the description while expertise and awards are copied from the bean.
			httpRequest = NetworkTask.getInstance().setDoctorUpdateInfo(
					MyApplication.getInstance().loginBean.getAccess_token(),
					doctorBean.getId() + "",
					// 姓名
					doctorBean != null ? doctorBean.getRealname() : "",
					// 职称
					doctorBean != null ? doctorBean.getTitle() : "",
					// 医院
					doctorBean != null ? doctorBean.getHospital() : "",
					// 简介
					type == WORKEXPERIENCE ? et_profile.getText().toString()
							: doctorBean != null ? doctorBean.getDescriptions()
									: "",
					// 跟项目相关
					doctorBean != null ? doctorBean.getProjects() : "",
					// 标识启用禁用
					doctorBean != null ? doctorBean.getEnabled() + "" : "",
					// 标识审核中
					doctorBean != null ? doctorBean.getPublish() + "" : "",
					// 国家
					doctorBean != null ? doctorBean.getCountry() : "",
					// 省
					doctorBean != null ? doctorBean.getProvince() : "",
					// 城市
					doctorBean != null ? doctorBean.getCity() : "",
					// 区域
					doctorBean != null ? doctorBean.getDistrict() : "",
					// 详细地址
					doctorBean != null ? doctorBean.getAddress() : "",
					// 纬度
					doctorBean != null ? doctorBean.getLatitude() : "",
					// 经度
					doctorBean != null ? doctorBean.getLongitude() : "",
					// 擅长
					type == EXPERTISE ? et_profile.getText().toString()
							: doctorBean != null ? doctorBean.getSuperioritys()
									: "",
					// 获奖信息
					type == AWARDINTRODUCTION ? et_profile.getText().toString()
							: doctorBean != null ? doctorBean.getWinning() : "",
					new ResponseCallback<DoctorBean>(
							new TypeToken<JsonBean<DoctorBean>>() {
							}.getType()) {

						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
							// 提示的关闭
							ToastUtils.stopProgressDialog();
						}

						@Override
						public void onFail(String status, String msg) {
							ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg, getApplicationContext());
						}

						@Override
						public void onRequestFail() {
							ToastUtils.showMessage("服务器异常",
									getApplicationContext());
						}

						@Override
						public void onSuccess(DoctorBean obj) {
							ToastUtils.showMessage(getString(R.string.str_doSomeThingSuccess), getApplicationContext());
							// The returned bean reaches DoctorIntroduceActivity's
							// onEventMainThread, which refreshes its status labels.
							EventBus.getDefault().post(obj);

							// 成功之后返回
							DoctorProfileActivity.this.finish();
						}
					});
		} else {
			ToastUtils.showMessage("未连接网络", getApplicationContext());

			ToastUtils.stopProgressDialog();
		}

	}

	/**
	 * 检查输入是否合法
	 * 
	 * @return true = 合法
	 */
	public boolean check() {
		boolean flag = false;
		// Whitespace-only text counts as empty. The unchanged test compares trimmed text with the
		// untrimmed original, so original "abc" with text "abc " is rejected, while original "abc
		// " with the same text is accepted.
		if ("".equals(et_profile.getText().toString().trim())) {
			ToastUtils.showMessage("请填写内容后保存", getApplicationContext());
		} else if (et_profile.getText().toString().trim().equals(content)) {
			ToastUtils.showMessage("数据未变更，无需保存", getApplicationContext());
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 隐藏键盘
	 */
	private void hintKb() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			// Hides the keyboard using the window token of the view that currently has focus.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	// 输入框监听
	TextWatcher biographyTextWatcher = new TextWatcher() {
		// Holds the latest text from onTextChanged so that afterTextChanged can measure it.
		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// At 1000 characters the label shows 0; above 1000 it keeps its last value.
			if (temp.length() <= 1000) {
				tv_inputCount.setText("可输入"
						+ (titlenumber - temp.length()) + "个文字");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling a pending update stops its callback from toasting or posting after the
		// activity is gone.
		if (httpRequest != null)
			httpRequest.cancel();
	}

}
