/*
 * Shows a pull-to-refresh list of CooperativeBean entries fetched with the logged-in user's access
 * token, and opens PartnersDivideIntoActivity for a tapped entry. A pull from the top runs
 * getPartnersServiceList. Its callback refills the shared list in place and, when the request
 * finishes, ends the refresh and creates or notifies the adapter through setAdapter. Because the
 * adapter wraps this same list object, the list is cleared and refilled rather than replaced.
 */
package com.meldenor.app2.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.PartnersServiceAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.CooperativeBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PartnersServiceActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private ImageButton ib_back;
	private TextView tv_title;
	private PullToRefreshListView listview;
	/**
	 * Handed to the adapter by reference and only ever mutated, never reassigned, so the adapter
	 * keeps seeing the current rows.
	 */
	private List<CooperativeBean> list = new ArrayList<CooperativeBean>();
	private PartnersServiceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_common_spacing_listview);
		findViewById();
		initView();
		initListener();
		// Enters the refreshing state at launch; in this class, data is loaded only through
		// onPullDownToRefresh.
		listview.setRefreshing();
	}

	@Override
	protected void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
	}

	@Override
	protected void initView() {
		tv_title.setText(getString(R.string.str_partners_service));
		// Only pulling from the top is enabled, so onPullUpToRefresh just closes the indicator.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
		listview.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getPartnersServiceList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		listview.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		}
	}

	public void setAdapter() {
		// The adapter is built after the first completed request, which is also the only time the
		// empty text is set; later results just notify it.
		if (adapter == null) {
			listview.setEmptyText("记录为空");
			adapter = new PartnersServiceAdapter(this, list);
			listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void getPartnersServiceList() {
		// A net type of 0 is treated as no connection: a toast says the network is not connected,
		// and the refresh indicator is closed so it does not keep spinning.
		if (TUtils.getNetType(this) == 0) {
			ToastUtils.showMessage("未连接网络", getApplicationContext());
			listview.onRefreshComplete();
			return ;
		}
		// Cancels any request still in flight before starting a new one, so an older response is
		// not left to overwrite the list after a newer pull.
		if (httpRequest != null) {
			httpRequest.cancel();
		}
		httpRequest = NetworkTask.getInstance().getPartnersServiceList(
				MyApplication.getInstance().loginBean.getAccess_token(),
				new ResponseCallback<List<CooperativeBean>>(
						new TypeToken<JsonBean<List<CooperativeBean>>>() {
						}.getType()) {

					@Override
					public void onSuccess(List<CooperativeBean> obj) {
						// Clears and refills in place instead of assigning obj, which keeps the
						// adapter's reference valid; event 115 is posted to EventBus subscribers
						// afterwards.
						list.clear();
						list.addAll(obj);
						EventBus.getDefault().post(115);
					}

					@Override
					public void onFail(String status, String msg) {
						ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail)
								: msg, PartnersServiceActivity.this);
					}

					@Override
					public void onRequestFinish() {
						super.onRequestFinish();
						// Ends the refresh, then binds or refreshes the data; setAdapter runs here
						// rather than in onSuccess.
						listview.onRefreshComplete();
						setAdapter();
					}

					@Override
					public void onRequestFail() {
						ToastUtils.showMessage(
								getString(R.string.str_loadDataFail),
								PartnersServiceActivity.this);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, PartnersDivideIntoActivity.class);
		// the list view has a header row, so positions are shifted by one
		intent.putExtra("cooperativeBean", list.get(position - 1));
		startActivity(intent);
	}
}
