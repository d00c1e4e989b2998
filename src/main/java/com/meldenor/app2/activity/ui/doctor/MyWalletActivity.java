/*
 * Shows the logged-in user's balance and opens the withdrawal and earnings-detail screens. The
 * balance is read from the application-wide MyApplication bean that loginType selects. It is read
 * again whenever EventBus delivers code 111, a DoctorBean or a BrokersBean while the activity is
 * registered between onCreate and onDestroy.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.json.bean.BrokersBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.yjk.utils.UmengUtil;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
	private Intent intent;
	private ImageButton ib_back; // 返回
	private RelativeLayout layout_withdrawcash;// 提现
	private RelativeLayout layout_revenuedetails;// 收益明细
	private TextView tv_title; // 标题
	private TextView tv_money;// 钱
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mywallet);
		EventBus.getDefault().register(this);
		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.str_mywallet));
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		layout_withdrawcash = (RelativeLayout) findViewById(R.id.layout_withdrawcash);
		layout_revenuedetails = (RelativeLayout) findViewById(R.id.layout_revenuedetails);
		tv_money = (TextView) findViewById(R.id.tv_money);
	}

	@Override
	protected void initView() {
		// Login type "2" reads the doctor bean and any other type the brokers bean; if the chosen
		// bean is null, tv_money keeps whatever the layout gives it.
		if ("2".equals(MyApplication.getInstance().loginType)) {
			if (MyApplication.getInstance().doctorBean != null) {
				BigDecimal value = new BigDecimal(MyApplication.getInstance().doctorBean.getBalance());
				// Rounds half up to two decimals, so 0.125 shows as 0.13元 and 5 as 5.00元.
				value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
				tv_money.setText(value.toString() + "元");
			}
		} else {
			if (MyApplication.getInstance().brokersBean != null) {
				BigDecimal value = new BigDecimal(MyApplication.getInstance().brokersBean.getBalance());
				value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
				tv_money.setText(value.toString() + "元");
			}
		}

	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
		layout_withdrawcash.setOnClickListener(this);
		layout_revenuedetails.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.layout_withdrawcash:// 提现
			// The analytics event id depends on login type: "1" logs 133 and any other value 74;
			// the detail row below uses 134 and 75 the same way.
			if (MyApplication.getInstance().loginType.equals("1")) {
				UmengUtil.count(this, "133");
			}
			else {
				UmengUtil.count(this, "74");
			}
			intent = new Intent(this, DoctorWithDrawcashActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_revenuedetails:// 收益明细
			if (MyApplication.getInstance().loginType.equals("1")) {
				UmengUtil.count(this, "134");
			}
			else {
				UmengUtil.count(this, "75");
			}
			intent = new Intent(this, RevenueDetailsActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 处理接收的消息
	 * @param code 操作码
	 */
	public void onEventMainThread(Integer code){
		// Only code 111 refreshes; other integers on the bus, such as 128 or 122, are ignored
		// here.
		if(111 == code) {
			initView();
		}
	}

	/**
	 * The posted bean itself is not used; initView reads the application-wide beans, so a new
	 * balance appears only once MyApplication holds it.
	 */
	public void onEventMainThread(DoctorBean dbean){
		initView();
	}

	public void onEventMainThread(BrokersBean brokersBean){
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
