/*
 * Loads a pull-to-refresh list of GrapOrderBean items from /api/fast/fast-list and, when the
 * adapter reports event 1001 for a row, posts that item to /api/fast/sure-order and shows a result
 * dialog. dataList is shared with GrapOrderAdapter, so every load changes it in place and then
 * notifies the adapter. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, and a PushBean of type 103 received in between reloads the list. Loading only happens
 * when the logged-in loginType is "2"; otherwise the refresh indicator is just cleared.
 */
package com.meldenor.app2.activity.ui.grapOrder;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.GrapOrderAdapter;
import com.meldenor.app2.adapter.IAdapterEventsArrivalListener;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ParseResponse;
import com.meldenor.app2.json.bean.GrapOrderParseBean;
import com.meldenor.app2.json.bean.GrapOrderStatusBean;
import com.meldenor.app2.json.bean.PushBean;
import com.meldenor.app2.json.bean.message.GrapOrderBean;
import com.meldenor.app2.widget.dialog.GrapOrderHintDialog;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class GrapOrderActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, IAdapterEventsArrivalListener{
	
	private PullToRefreshListView pullToRefreshListView;
	private GrapOrderAdapter mGrapOrderAdapter;
	/**
	 * The adapter holds this same list instance, so it must only be cleared and refilled, never
	 * reassigned, or the adapter would keep showing the old list.
	 */
	private ArrayList<GrapOrderBean> dataList = new ArrayList<GrapOrderBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grap_order);
		
		// Registration must be paired with the unregister in onDestroy; otherwise EventBus keeps a
		// reference to the finished activity and keeps calling onEventMainThread on it.
		EventBus.getDefault().register(this);
		
		init();
	}
	
	private void init() {
		
		findViewById(R.id.ib_back).setOnClickListener(this);
		
		((TextView)findViewById(R.id.tv_title)).setText(R.string.quick_admissions);
		
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.PullToRefreshListView);
		pullToRefreshListView.setOnClickListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		ListView listView = pullToRefreshListView.getRefreshableView();
		
		// Passing this as the listener routes row events back to onAdapterEventsArrival, which is
		// how a tap on a row reaches grapOrder.
		mGrapOrderAdapter = new GrapOrderAdapter(this, dataList, this);
		listView.setAdapter(mGrapOrderAdapter);
		
		// The first load runs here, after pullToRefreshListView is assigned, because
		// getGrapOrderList calls onRefreshComplete on it even when it returns early.
		getGrapOrderList();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		getGrapOrderList();
	}

	/**
	 * Pull-up does nothing because each load replaces the whole list rather than paging.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
	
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
	
	/** 
	* @Title: onEventMainThread 
	* @Description: 抢单后的推送（不是推送消息详情）
	 */
	public void onEventMainThread(Object object){
		// EventBus delivers every posted object to this method on the main thread, so it is
		// filtered to a non-null PushBean whose type is 103 before the list is reloaded.
		if (null != object && object instanceof PushBean && ((PushBean) object).getType() == 103) {
			getGrapOrderList();
		}
	}
	
	/** 
	* @Title: getGrapOrderList 
	* @Description: 获取抢单列表
	 */
	private void getGrapOrderList(){
		if (!"2".equals(MyApplication.getInstance().loginType)) {
			// The indicator is cleared even when nothing is loaded, so a pull-down by another
			// login type does not leave the spinner running.
			pullToRefreshListView.onRefreshComplete();
			return;
		}
		
		String url = NetworkTask.buildURL("/api/fast/fast-list").toString();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
		param.put("doctor_id", String.valueOf(MyApplication.getInstance().doctorBean.getId()));
		
		NetworkTask.getInstance().doPost(url, param, new ParseResponse<GrapOrderParseBean>(GrapOrderParseBean.class) {

			@Override
			public void success(GrapOrderParseBean baseParseBean) {
				
				// Each of the three callbacks ends the refresh, so whatever the outcome of the
				// request the indicator stops.
				pullToRefreshListView.onRefreshComplete();
				
				// Clearing before the null checks means a response with no data or no list shows
				// an empty list instead of the old rows.
				dataList.clear();
				if (baseParseBean != null && baseParseBean.data != null && baseParseBean.data.list != null) {
					dataList.addAll(baseParseBean.data.list);
				}
				
				mGrapOrderAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(String status, String msg) {
				pullToRefreshListView.onRefreshComplete();
				// A null msg is replaced with an empty string before it is shown.
				ToastUtils.showMessage(msg==null?"":msg, GrapOrderActivity.this);
			}

			@Override
			public void onRequestFail() {
				pullToRefreshListView.onRefreshComplete();
				ToastUtils.showMessage(getResources().getString(R.string.net_work_error), GrapOrderActivity.this);
			}
			
		});
	}
	
	/** 
	* @Title: grapOrder 
	* @Description: 抢单 
	* @param grapOrderBean
	 */
	private void grapOrder(final GrapOrderBean grapOrderBean){
		String url = NetworkTask.buildURL("/api/fast/sure-order").toString();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
		param.put("doctor_id", String.valueOf(MyApplication.getInstance().doctorBean.getId()));
		
		param.put("user_id", grapOrderBean.user_id);
		param.put("order_id", grapOrderBean.order_id);
		
		// The progress dialog opened here is stopped in each of the three callbacks below.
		ToastUtils.startProgressDialog(this, getResources().getString(R.string.please_wait));
		NetworkTask.getInstance().doPost(url, param, new ParseResponse<GrapOrderStatusBean>(GrapOrderStatusBean.class) {

			@Override
			public void success(GrapOrderStatusBean baseParseBean) {
				
				ToastUtils.stopProgressDialog();
				// If data is null the dialog is stopped but neither the row nor a hint dialog is
				// updated.
				if (baseParseBean != null && baseParseBean.data != null) {
					
					// The returned status is written onto the bean that was passed in, then the
					// list is redrawn so its row reflects the new status.
					grapOrderBean.status = baseParseBean.data.status;
					mGrapOrderAdapter.notifyDataSetChanged();
					
					GrapOrderHintDialog grapOrderHintDialog = new GrapOrderHintDialog(GrapOrderActivity.this);
					// Any status other than 1 or 4 keeps this default hint; for example status 1
					// shows the success hint, 4 shows hint2, and 2 or 3 show hint1.
					int messageId = R.string.grap_order_failed_hint1;
					switch (baseParseBean.data.status) {
					case 1:
						messageId = R.string.grap_order_success_hint;
						break;
					case 4:
						messageId = R.string.grap_order_failed_hint2;
						break;
					}
					grapOrderHintDialog.setHintMessage(messageId);
					grapOrderHintDialog.showDialog();
				}
			}

			@Override
			public void onFail(String status, String msg) {
				ToastUtils.stopProgressDialog();
				ToastUtils.showMessage(msg==null?"":msg, GrapOrderActivity.this);
			}

			@Override
			public void onRequestFail() {
				ToastUtils.stopProgressDialog();
				ToastUtils.showMessage(getResources().getString(R.string.net_work_error), GrapOrderActivity.this);
			}
			
		});
	}
	@Override
	public void onAdapterEventsArrival(int eventId, View v, Object dataInput) {
		
		GrapOrderBean grapOrderBean = null;
		// Only event 1001 is handled; its dataInput is cast straight to GrapOrderBean, and every
		// other eventId is ignored.
		switch (eventId) {
		// 抢单按钮点击
		case 1001:
			grapOrderBean = (GrapOrderBean) dataInput;
			grapOrder(grapOrderBean);
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops a 103 push from triggering a reload on the
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
