/*
 * Shows whether a doctor's expertise, work experience and award text have been filled in, and
 * opens the editor for each one. The DoctorBean comes from the intent and is replaced whenever a
 * DoctorBean arrives over EventBus, which then refreshes the three status labels. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy, so updates reach it only while
 * it exists. Each row tap passes the matching text, a type constant, a title and the whole bean to
 * DoctorProfileActivity.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.yjk.utils.StringUtils;

import de.greenrobot.event.EventBus;

/**
 * 医生----介绍界面
 * 
 * 
 */
public class DoctorIntroduceActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton ib_back;
	private RelativeLayout layout_expertise;
	private RelativeLayout layout_workexperience;
	private RelativeLayout layout_awardintroduction;

	private TextView tv_title;
	private TextView tv_doctor_expertise;
	private TextView tv_workexperience;
	private TextView tv_awardintroduction;

	// 意图对象
	private Intent intent;
	// 个人信息
	private DoctorBean doctorBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_doctorintroduce);
		// 注册 EventBus
		EventBus.getDefault().register(this);

		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

		layout_expertise = (RelativeLayout) findViewById(R.id.layout_expertise);

		layout_workexperience = (RelativeLayout) findViewById(R.id.layout_workexperience);
		layout_awardintroduction = (RelativeLayout) findViewById(R.id.layout_awardintroduction);

		tv_doctor_expertise = (TextView) findViewById(R.id.tv_doctor_expertise);
		tv_workexperience = (TextView) findViewById(R.id.tv_workexperience);
		tv_awardintroduction = (TextView) findViewById(R.id.tv_awardintroduction);
	}

	@Override
	protected void initView() {
		tv_title.setText(getString(R.string.str_doctorintroduce));
		// Runs after findViewById because initViewInfo writes into the label views.
		getIntentData();
	}

	/**
	 * 接受数据
	 */
	public void getIntentData() {
		if (getIntent() != null) {
			// If the extra is absent, doctorBean stays null and the labels keep their layout text.
			doctorBean = (DoctorBean) getIntent().getSerializableExtra(
					"doctorBean");
		}

		// 初始化页面数据
		initViewInfo(doctorBean);
	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);

		layout_expertise.setOnClickListener(this);
		layout_workexperience.setOnClickListener(this);
		layout_awardintroduction.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.layout_expertise:
			// 介绍---擅长
			intent = new Intent(this, DoctorProfileActivity.class);
			intent.putExtra("content", doctorBean.getSuperioritys());// 内容
			intent.putExtra("type", DoctorProfileActivity.EXPERTISE);// 类型
			intent.putExtra("title", getString(R.string.str_expertise));// 标题
			// The whole bean is sent because the editor resubmits every other profile field from
			// it unchanged.
			intent.putExtra("doctorBean", doctorBean);
			startActivity(intent);
			break;
		case R.id.layout_workexperience:
			// 介绍---从业经历
			intent = new Intent(this, DoctorProfileActivity.class);
			intent.putExtra("content", doctorBean.getDescriptions());// 内容
			intent.putExtra("type", DoctorProfileActivity.WORKEXPERIENCE);// 类型
			intent.putExtra("title", getString(R.string.str_workexperience));// 标题
			intent.putExtra("doctorBean", doctorBean);
			startActivity(intent);
			break;
		case R.id.layout_awardintroduction:
			// 介绍---获奖介绍
			intent = new Intent(this, DoctorProfileActivity.class);
			intent.putExtra("content", doctorBean.getWinning());// 内容
			intent.putExtra("type", DoctorProfileActivity.AWARDINTRODUCTION);// 类型
			intent.putExtra("title", getString(R.string.str_awardintroduction));// 标题
			intent.putExtra("doctorBean", doctorBean);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 收到更新后的医生信息时刷新页面--EventBus
	 * 
	 * @param doctor
	 */
	public void onEventMainThread(DoctorBean doctor) {
		doctorBean = doctor;
		initViewInfo(doctorBean);
	}

	/**
	 * 初始化页面数据
	 * 
	 * @param doctorBean
	 */
	private void initViewInfo(DoctorBean doctorBean) {
		// Each label shows "set" when its text is non-empty and "not set" otherwise; a null bean
		// leaves all three untouched.
		if (doctorBean != null) {
			if (!StringUtils.isEmpty(doctorBean.getSuperioritys())) {
				tv_doctor_expertise.setText(getString(R.string.str_hasSet));
			} else {
				tv_doctor_expertise.setText(getString(R.string.str_notSet));
			}

			if (!StringUtils.isEmpty(doctorBean.getDescriptions())) {
				tv_workexperience.setText(getString(R.string.str_hasSet));
			} else {
				tv_workexperience.setText(getString(R.string.str_notSet));
			}

			if (!StringUtils.isEmpty(doctorBean.getWinning())) {
				tv_awardintroduction.setText(getString(R.string.str_hasSet));
			} else {
				tv_awardintroduction.setText(getString(R.string.str_notSet));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 反注册 EventBus
		EventBus.getDefault().unregister(this);
	}

}
