/*
 * Shows a read-only preview of a doctor's profile card: avatar, a QR code image keyed by the
 * doctor's id, name, title, hospital, department and expertise. onCreate binds the views, then
 * initView sets the title and fills them from the launching Intent through getIntentData, then
 * wires the back button. The doctor record comes from the Serializable extra "doctorBean" and the
 * expertise text from the string extra "doctorexpertise". Each empty text field falls back to a
 * label joined with the "not set" string, and the expertise field falls back to a fixed sample
 * paragraph.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.yjk.utils.StringUtils;

public class ExquisitegiftPreviewActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private ImageButton ib_back;
	private DoctorBean doctorBean;
	private ImageView img_doctorHead;
	private ImageView img_doctor_code;
	private TextView tv_doctorname;
	private TextView tv_professional;
	private TextView tv_str_hospital;
	private TextView tv_course;
	private TextView tv_doctorexpertise;
	/**
	 * Starts empty and is replaced by the "doctorexpertise" extra only when an Intent is present.
	 */
	private String doctorexpertise = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_exquisitegiftpreview);

		// The order matters: initView and initListener use view fields that findViewById must
		// assign first.
		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		img_doctorHead = (ImageView) findViewById(R.id.img_doctorHead);
		img_doctor_code = (ImageView) findViewById(R.id.img_doctor_code);
		tv_doctorname = (TextView) findViewById(R.id.tv_doctorname);
		tv_professional = (TextView) findViewById(R.id.tv_professional);
		tv_str_hospital = (TextView) findViewById(R.id.tv_str_hospital);
		tv_course = (TextView) findViewById(R.id.tv_course);
		tv_doctorexpertise = (TextView) findViewById(R.id.tv_doctorexpertise);
	}

	@Override
	protected void initView() {
		tv_title.setText(getString(R.string.str_preview));
		getIntentData();
	}

	/**
	 * 处理界面跳转传过来的数据
	 */
	public void getIntentData() {

		if (getIntent() != null) {
			doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorBean");
			doctorexpertise = getIntent().getStringExtra("doctorexpertise");
		}

		// 设置用户头像和二维码
		ImageLoader.getInstance().displayImage(doctorBean.getAvatar(), img_doctorHead,
				MyApplication.getDocLPImgOption());
		// The QR image address is a fixed endpoint followed by "/" and the doctor's id, so id 42
		// ends in "/42". It uses the general display options rather than the avatar options.
		ImageLoader.getInstance().displayImage(
				"http://app.example/api/qrcode" + "/" + doctorBean.getId(), img_doctor_code,
				MyApplication.getDisplayOptions());
		tv_doctorname.setText(doctorBean.getRealname());
		// For example, an empty title shows "职称" followed by the not-set string from resources.
		if (!com.meldenor.app2.yjk.utils.StringUtils.isEmpty(doctorBean.getTitle())) {
			tv_professional.setText(doctorBean.getTitle());
		} else {
			tv_professional.setText("职称" + getString(R.string.str_notSet));
		}
		if (!com.meldenor.app2.yjk.utils.StringUtils.isEmpty(doctorBean.getHospital())) {
			tv_str_hospital.setText(doctorBean.getHospital());
		} else {
			tv_str_hospital.setText("医疗机构" + getString(R.string.str_notSet));
		}
		// The department name is shown only when both the project id and the project name are
		// non-empty. If either is empty, the not-set label is shown.
		if (!com.meldenor.app2.yjk.utils.StringUtils.isEmpty(doctorBean.getProjectid())
				&& !com.meldenor.app2.yjk.utils.StringUtils.isEmpty(doctorBean.getProjectname())) {
			tv_course.setText(doctorBean.getProjectname());
		} else {
			tv_course.setText("诊疗科目" + getString(R.string.str_notSet));
		}
		if (!com.meldenor.app2.yjk.utils.StringUtils.isEmpty(doctorexpertise)) {
			tv_doctorexpertise.setText(doctorexpertise);
		} else {
			// The fallback is a fixed sample description, marked as an example, that shows what an
			// expertise entry looks like.
			tv_doctorexpertise.setText("范例：熟练掌握各种小儿心血管病的诊治。精通小儿超声心动图检查及各种"
					+ "先天性心脏病心导管检查，尤其是在先天性心脏病介入治疗有较高造诣，为国内开展小儿"
					+ "先天性心脏病介入治疗的著名专家之一。");
		}
	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button only closes this screen.
		case R.id.ib_back:
			finish();
			break;

		default:
			break;
		}
	}

}
