/*
 * Shows referral income records for the doctor and service from the starting intent, together with
 * the total of the incoming amounts above the list. onCreate binds views, reads extras, adds a
 * prompt header, registers listeners and starts refreshing. Pulling down runs
 * getReferralIncomeDetails, whose success callback refills the shared list, recomputes the total
 * through referralTotal and then creates or refreshes the adapter. Rows do not react to taps,
 * since no item listener is registered.
 */
package com.meldenor.app2.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.ReferralIncomeDetailsAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.ReferralIncomeBean;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 转诊收入明细页面
 * 
 */
public class ReferralIncomeDetailsActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	// --------------------------------------Views------------------------------//
	private ImageButton ib_back;
	private TextView tv_remainder;
	/**
	 * Filled by referralTotal after each successful load, as the amount with two decimals followed
	 * by 元.
	 */
	private TextView tv_money;	//转诊收入总额
	private LinearLayout layout_money;
	
	private RelativeLayout layout_top_prompt;
	private TextView tv_prompt;
	private View layout_prompt;
	private ListView listView;
	private PullToRefreshListView pullListView;
	// --------------------------------------Layout------------------------------//

	// --------------------------------------Data------------------------------//
	private BaseAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is refilled in place on each successful load and is
	 * also the input to referralTotal.
	 */
	private List<ReferralIncomeBean> list = new ArrayList<ReferralIncomeBean>();
	private Intent intent;
	
	private ServiceBean serviceBean;//服务
	private DoctorBean doctorBean;//医生bean

	// --------------------------------------Data------------------------------//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_common_title_prompt_listview);
		findViewById();
		initView();
		initListener();
		// Called after initListener has registered this activity as the refresh listener.
		pullListView.setRefreshing();
	}

	@Override
	protected void findViewById() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_remainder=(TextView) findViewById(R.id.tv_remainder);
		tv_money=(TextView) findViewById(R.id.tv_money);
		layout_money=(LinearLayout) findViewById(R.id.layout_money);
		pullListView = (PullToRefreshListView) findViewById(R.id.listview);
		listView = pullListView.getRefreshableView();

	}

	@Override
	protected void initView() {
		tv_title.setText(getString(R.string.str_referralincomedetails));
		// Label for the total; layout_money is shown on this screen so the sum is visible.
		tv_remainder.setText("转诊收入总额");
		
		layout_money.setVisibility(View.VISIBLE);

		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		getIntentData();
		// The header is added before the adapter is first set.
		initLayout();
	}

	public void getIntentData() {
		if (getIntent() != null) {
			doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorBean");
			serviceBean = (ServiceBean) getIntent().getSerializableExtra("serviceBean");
		}
	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);

		pullListView.setOnRefreshListener(this);
	}

	/**
	 * Created lazily on the first successful load together with the empty text; later loads only
	 * notify the existing adapter.
	 */
	public void setAdapter() {
		if (adapter == null) {
			pullListView.setEmptyText("记录为空");
			adapter = new ReferralIncomeDetailsAdapter(ReferralIncomeDetailsActivity.this, list);
			pullListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getReferralIncomeDetails();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up loads nothing; the mode set in initView allows pull-down only.
		pullListView.onRefreshComplete();
	}

	private void getReferralIncomeDetails() {
		// A network type of zero counts as offline: a toast is shown and the refresh ends without
		// a request.
		if (TUtils.getNetType(ReferralIncomeDetailsActivity.this) != 0) {
			if (httpRequest != null) {
				// Drops the request still held from an earlier pull before starting a new one.
				httpRequest.cancel();
			}
			httpRequest = NetworkTask.getInstance().getReferralIncomeDetails(serviceBean.getClinic_id() + "", doctorBean.getId() + "", serviceBean.getId() + "",
					new ResponseCallback<List<ReferralIncomeBean>>(new TypeToken<JsonBean<List<ReferralIncomeBean>>>() {
					}.getType()) {

						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
							// Ends the pull-to-refresh indicator when the request finishes.
							pullListView.onRefreshComplete();
						}

						@Override
						public void onFail(String status, String msg) {
							ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, getApplicationContext());
						}

						@Override
						public void onRequestFail() {
							ToastUtils.showMessage(getString(R.string.str_loadDataFail), getApplicationContext());
						}

						@Override
						public void onSuccess(List<ReferralIncomeBean> lists) {
							list.clear();
							list.addAll(lists);
							// The total is recomputed from the whole refreshed list before the
							// adapter updates, so the header sum and the rows come from the same
							// data.
							referralTotal(list);
							setAdapter();
						}

					});
		} else {
			ToastUtils.showMessage("未连接网络", getApplicationContext());
			pullListView.onRefreshComplete();
		}
	}

	/**
	 * 总收入计算
	 */
	private void referralTotal(List<ReferralIncomeBean> lists){
		double sum=0d;
		for (ReferralIncomeBean referralIncomeBean : lists) {
			// Only entries whose minus field equals "+" are added; any other value, including
			// null, is skipped. For example, entries of +10.5, +2.25 and a "-" entry of 3 sum to
			// 12.75.
			if("+".equals(referralIncomeBean.getMinus())){
				sum+=referralIncomeBean.getMoney();
			}
		}
		
		// Rounds half up to two places, so the example shows 12.75元 and an empty list shows 0.00元.
		BigDecimal value1 = new BigDecimal(sum).setScale(2, BigDecimal.ROUND_HALF_UP);
		
		tv_money.setText(value1+"元");
	}
	
	public void initLayout() {
		layout_prompt = LayoutInflater.from(this).inflate(R.layout.layout_chat_top_prompt, null);
		layout_top_prompt = (RelativeLayout) layout_prompt.findViewById(R.id.layout_top_prompt);
		layout_top_prompt.setBackgroundColor(getResources().getColor(R.color.orange));
		tv_prompt = (TextView) layout_prompt.findViewById(R.id.tv_prompt);
		tv_prompt.setText("您转诊的粉丝患者如成功与医生对接，并产生交易，您将会获得一定的报酬。成功转诊的收入明细将会在下方列表显示。");
		tv_prompt.setTextColor(getResources().getColor(R.color.orange));
		// Added as a list header, so it scrolls with the income rows.
		listView.addHeaderView(layout_prompt);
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

}
