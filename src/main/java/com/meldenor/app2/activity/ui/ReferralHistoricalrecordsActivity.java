/*
 * Shows a pull-to-refresh list of referral history records for the doctor and service passed in
 * the starting intent, and opens an order detail screen when a record is tapped. onCreate binds
 * views, reads the extras, adds a prompt header, registers listeners and then sets the list
 * refreshing. Pulling down runs getReferralHistory, whose success callback refills the shared list
 * and then creates or refreshes the adapter. Each new load cancels the request still held in
 * httpRequest, so only the latest one is kept.
 */
package com.meldenor.app2.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.ReferralHistoricalrecordsAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.OrderBean;
import com.meldenor.app2.json.bean.ReferralHistoryBean;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 转诊历史记录页面
 * 
 */
public class ReferralHistoricalrecordsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	// --------------------------------------Views------------------------------//
	private ImageButton ib_back;
	/**
	 * Money summary area from the shared layout; this screen hides it in initView.
	 */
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
	 * Backing list handed to the adapter on the first load; it is cleared and refilled in place so
	 * the adapter keeps working on the same object.
	 */
	private List<ReferralHistoryBean> list = new ArrayList<ReferralHistoryBean>();
	private Intent intent;
	
	/**
	 * Both beans are read from intent extras in getIntentData and supply the clinic, doctor and
	 * service ids for the request.
	 */
	private ServiceBean serviceBean;//服务
	private DoctorBean doctorBean;//医生bean

	// --------------------------------------Data------------------------------//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_common_title_listview);
		// Views must be bound before initView and initListener use them.
		findViewById();
		initView();
		initListener();
		// Called after initListener, so this activity is already registered as the refresh
		// listener when the refreshing state is set.
		pullListView.setRefreshing();
	}

	@Override
	protected void findViewById() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		layout_money=(LinearLayout) findViewById(R.id.layout_money);
		pullListView = (PullToRefreshListView) findViewById(R.id.listview);
		listView = pullListView.getRefreshableView();

	}

	@Override
	protected void initView() {
		tv_title.setText(getString(R.string.str_referralhistoricalrecords));
		
		layout_money.setVisibility(View.GONE);

		// Only pulling down from the top refreshes; there is no paging.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// Extras are read here, before any request can use the beans.
		getIntentData();
		// The header view is added before the adapter is ever set, which older ListView versions
		// require.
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
		pullListView.setOnItemClickListener(this);
	}

	/**
	 * The adapter is created lazily on the first successful load, with the empty-list text set at
	 * the same moment; later loads only notify it that the shared list changed.
	 */
	public void setAdapter() {
		if (adapter == null) {
			pullListView.setEmptyText("记录为空");
			adapter = new ReferralHistoricalrecordsAdapter(ReferralHistoricalrecordsActivity.this, list);
			pullListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getReferralHistory();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up loads nothing and just ends the refresh state.
		pullListView.onRefreshComplete();
	}

	private void getReferralHistory() {
		// A network type of zero is treated as offline: a toast is shown and the refresh state
		// ends without any request.
		if (TUtils.getNetType(ReferralHistoricalrecordsActivity.this) != 0) {
			if (httpRequest != null) {
				// Drops the request still held from an earlier pull before starting a new one.
				httpRequest.cancel();
			}
			// Ids are turned into strings by concatenation, and the callback parses the response
			// as a JsonBean wrapping a list of ReferralHistoryBean.
			httpRequest = NetworkTask.getInstance().getReferralHistory(serviceBean.getClinic_id() + "", doctorBean.getId() + "", serviceBean.getId() + "",
					new ResponseCallback<List<ReferralHistoryBean>>(new TypeToken<JsonBean<List<ReferralHistoryBean>>>() {
					}.getType()) {

						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
							// Ends the pull-to-refresh indicator when the request finishes.
							pullListView.onRefreshComplete();
						}

						@Override
						public void onFail(String status, String msg) {
							// The server's message is shown when present, otherwise the generic
							// load-failure string.
							ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, getApplicationContext());
						}

						@Override
						public void onRequestFail() {
							ToastUtils.showMessage(getString(R.string.str_loadDataFail), getApplicationContext());
						}

						@Override
						public void onSuccess(List<ReferralHistoryBean> lists) {
							// Clearing first means a refresh replaces the records instead of
							// appending duplicates.
							list.clear();
							list.addAll(lists);
							setAdapter();
						}

					});
		} else {
			ToastUtils.showMessage("未连接网络", getApplicationContext());
			pullListView.onRefreshComplete();
		}
	}

	public void initLayout() {
		layout_prompt = LayoutInflater.from(this).inflate(R.layout.layout_chat_top_prompt, null);
		layout_top_prompt = (RelativeLayout) layout_prompt.findViewById(R.id.layout_top_prompt);
		layout_top_prompt.setBackgroundColor(getResources().getColor(R.color.orange));
		tv_prompt = (TextView) layout_prompt.findViewById(R.id.tv_prompt);
		tv_prompt.setText("您可以在此查看转诊记录，点击记录可查看转诊详情。");
		tv_prompt.setTextColor(getResources().getColor(R.color.orange));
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//无内容时，防止点击headerView时崩溃
		if (position > 0 && position - pullListView.getRefreshableView().getHeaderViewsCount() > -1) {
			OrderBean orderBean = new OrderBean();
			// Only the order id is copied into a fresh OrderBean; the detail screen gets it along
			// with the referral-order type and a title.
			orderBean.setId(list.get(position - pullListView.getRefreshableView().getHeaderViewsCount()).getOrder_id());
			intent = new Intent(ReferralHistoricalrecordsActivity.this, CommonlyusedOrderDetailActivity.class);
			intent.putExtra("type", CommonlyusedOrderDetailActivity.REFERRALORDER);
			intent.putExtra("title", getString(R.string.str_Order));
			intent.putExtra("orderBean", orderBean);
			startActivity(intent);
		}

	}

}
