/*
 * Shows one sample image and caption for a certification document, chosen by the int extra "type".
 * onCreate reads the extra in getIntentData before initView, because initView picks the image and
 * text from it. The back button closes the screen.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;

/** 认证示例 */
public class CertificationExampleActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Sample code from the intent. It is 0 when the extra is absent, and 0 or any value not
	 * handled in initView leaves the image and caption as the layout sets them.
	 */
	private int type;
	private TextView tv_title,tv_describe;
	private ImageButton ib_back;
	private ImageView img_example;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_certification_example);
		findViewById();
		getIntentData();
		initView();
		initListener();
	}
	@Override
	protected void findViewById() {
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_describe=(TextView)findViewById(R.id.tv_describe);
		ib_back=(ImageButton)findViewById(R.id.ib_back);
		img_example=(ImageView)findViewById(R.id.img_example);
	}
	@Override
	protected void initView() {
		tv_title.setText(getString(R.string.str_examplecheck));
		// Types 5 and 9 share the front-of-card image, and 12 and 13 share one caption.
		if(type==9){//个人认证_身份证正面示例图
			img_example.setImageResource(R.drawable.identityauthentication_positive);
			tv_describe.setText("身份证照片示例。");
		}else if(type == 3){//医生执业证第一页示例图
			tv_describe.setText("医生执业证第一页示例。");
			img_example.setImageResource(R.drawable.physiciancertification_firstpage);
		}else if(type == 6){//医生执业第二页
			tv_describe.setText("医生执业证第二页示例。");
			img_example.setImageResource(R.drawable.physiciancertification_secondpage);
		}else if(type == 4){//医疗机构
			tv_describe.setText("医疗机构执业许可证示例。");
			img_example.setImageResource(R.drawable.zyxkz);
		}else if(type==5){//法定代表人身份证正面示例
			tv_describe.setText("法定代表人身份证正面示例。");
			img_example.setImageResource(R.drawable.identityauthentication_positive);
		}else if (type==7) {//法定代表人身份证反面示例
			tv_describe.setText("法定代表人身份证反面示例。");
			img_example.setImageResource(R.drawable.identityauthentication_reverseside);
		}else if(type == 8){
			tv_describe.setText("云诊所管理员身份认证示例。");
			img_example.setImageResource(R.drawable.idcard_inhand);
		}else if(type==11){
			tv_describe.setText("医生工作证认证示例");
			img_example.setImageResource(R.drawable.wokingpaper);
		}else if(type==12||type==13){
			tv_describe.setText(R.string.honor_certificate_file);
			// Type 12 uses the national certificate image and type 13 the provincial one.
			img_example.setImageResource(type==12?
					R.drawable.honor_certificate_country:R.drawable.honor_certificate_province);
		}
		
	}
	public void getIntentData(){
		// With no intent, type keeps its default of 0, so no sample is set.
		if(getIntent()!=null){
			type = getIntent().getIntExtra("type", 0);
		}
	}
	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
