/*
 * Displays the shipping record of a gift: recipient name, phone, province, city, district, street
 * address, postal code, description, courier name and tracking number. onCreate binds the views,
 * then initView sets a fixed title and reads the record from the Serializable extra
 * "giftDetailsBean", then wires the back button. initViewInfo copies each field into its TextView.
 * When the record is absent, every field keeps its layout default.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.json.bean.GiftDetailsBean;

public class GiftDetailsActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private ImageButton ib_back;
	private GiftDetailsBean giftDetailsBean;
	private TextView tv_giftreceivingname;
	private TextView tv_province_name;
	private TextView tv_giftreceivingphone;
	private TextView tv_city_name;
	private TextView tv_district_name;
	private TextView tv_filladdress;
	private TextView tv_zipcode;
	private TextView tv_profile;
	private TextView tv_expressdeliverycompany;
	private TextView tv_expressoddnumbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_giftdetails);
		
		// initView and initListener rely on the view fields being assigned here first.
		findViewById();
		initView();
		initListener();

	}

	@Override
	protected void findViewById() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_giftreceivingname = (TextView) findViewById(R.id.tv_giftreceivingname);
		tv_province_name = (TextView) findViewById(R.id.tv_province_name);
		tv_giftreceivingphone = (TextView) findViewById(R.id.tv_giftreceivingphone);
		tv_city_name = (TextView) findViewById(R.id.tv_city_name);
		tv_district_name = (TextView) findViewById(R.id.tv_district_name);
		tv_filladdress = (TextView) findViewById(R.id.tv_filladdress);
		tv_zipcode = (TextView) findViewById(R.id.tv_zipcode);
		tv_profile = (TextView) findViewById(R.id.tv_profile);
		tv_expressdeliverycompany = (TextView) findViewById(R.id.tv_expressdeliverycompany);
		tv_expressoddnumbers = (TextView) findViewById(R.id.tv_expressoddnumbers);
	}

	@Override
	protected void initView() {
		// The title is a literal string rather than a string resource.
		tv_title.setText("查看详情");

		getIntentData();
	}

	/*
	 * 
	 * 处理界面跳转传过来的数据
	 */
	public void getIntentData() {
		if (getIntent() != null) {
			// If there is no Intent or no such extra, giftDetailsBean stays null and initViewInfo
			// does nothing.
			giftDetailsBean = (GiftDetailsBean) getIntent().getSerializableExtra("giftDetailsBean");
		}
		initViewInfo(giftDetailsBean);
	}

	private void initViewInfo(GiftDetailsBean giftDetailsBean) {
		// The null guard means a missing record leaves the screen showing only its layout defaults
		// instead of failing.
		if (giftDetailsBean != null) {
			tv_giftreceivingname.setText(giftDetailsBean.getName());
			tv_giftreceivingphone.setText(giftDetailsBean.getMobile());
			tv_province_name.setText(giftDetailsBean.getProvince());
			tv_city_name.setText(giftDetailsBean.getCity());
			tv_district_name.setText(giftDetailsBean.getDistrict());
			tv_filladdress.setText(giftDetailsBean.getAddress());
			tv_zipcode.setText(giftDetailsBean.getCode());
			tv_profile.setText(giftDetailsBean.getDescriptions());
			tv_expressdeliverycompany.setText(giftDetailsBean.getExpress_name());
			tv_expressoddnumbers.setText(giftDetailsBean.getExpress_number());
		}
	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button just finishes this screen.
		case R.id.ib_back:
			finish();
			break;

		default:
			break;
		}
	}

}
