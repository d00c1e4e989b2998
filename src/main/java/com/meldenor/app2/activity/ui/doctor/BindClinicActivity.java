/*
 * Lists the clinic binding invitations the doctor has received, in a pull-to-refresh list.
 * onCreate builds the views and a loading dialog, then puts the list into its refreshing state. A
 * pull down reloads the whole list from the server, and the response replaces the contents of
 * list, which setAdapter shows by creating the adapter or notifying it. A pull up only ends the
 * refresh, and the back button closes the screen.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseFragmentActivity;
import com.meldenor.app2.adapter.BindClinicAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DocReceivedInvitationBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.dialog.DefineCustomProgressDialog;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BindClinicActivity extends BaseFragmentActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView listview;

	private TextView tv_title;// 标题
	private ImageButton ib_back;// 返回

	private BaseAdapter adapter;

	/**
	 * The adapter holds this same list, so it is changed in place and never reassigned; otherwise
	 * notifyDataSetChanged would not show new items.
	 */
	private List<DocReceivedInvitationBean> list = new ArrayList<DocReceivedInvitationBean>();// 医生受到的绑定邀请

	private DefineCustomProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_doctor_bindclinic);
		findViewById();
		initView();
		initListener();
		// onRequestFinish dismisses this dialog, so it is created before setRefreshing can lead to
		// a load.
		dialog = DefineCustomProgressDialog.createDialog(this).setMessage(
				getString(R.string.str_loading));
		listview.setRefreshing();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void findViewById() {
		listview = (PullToRefreshListView) findViewById(R.id.listView);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
	}

	@Override
	protected void initView() {
		tv_title.setText(R.string.str_bindingclinic);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	protected void initListener() {
		listview.setOnRefreshListener(this);
		ib_back.setOnClickListener(this);
	}

	public void setAdapter() {
		// The adapter is built on the first successful load; after that the shared list is
		// refreshed and the adapter is notified.
		if (adapter == null) {
			adapter = new BindClinicAdapter(list, this);
			listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getInvitationList(MyApplication.getInstance().loginBean
				.getAccess_token());
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// There is no paging, so a pull up just closes the refresh indicator.
		listview.onRefreshComplete();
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

	/** 获取医生收到的绑定邀请 */
	public void getInvitationList(final String token) {
		NetworkTask.getInstance()
				.getInvitationList(
						new ResponseCallback<List<DocReceivedInvitationBean>>(
								new TypeToken<JsonBean<List<DocReceivedInvitationBean>>>() {
								}.getType()) {
							// Stops both the dialog and the refresh indicator once a request ends.
							@Override
							public void onRequestFinish() {
								super.onRequestFinish();
								dialog.dismiss();
								listview.onRefreshComplete();
							}

							@Override
							public void onSuccess(
									List<DocReceivedInvitationBean> obj) {
								list.clear();
								list.addAll(obj);
								setAdapter();
							}

							// On failure the list keeps its earlier contents and only a toast is
							// shown.
							@Override
							public void onFail(String status, String msg) {
								ToastUtils.showMessage(
										getString(R.string.str_loadDataFail),
										getApplicationContext());
							}

							@Override
							public void onRequestFail() {
								ToastUtils.showMessage(
										getString(R.string.str_loadDataFail),
										getApplicationContext());
							}
						});
	}
}
