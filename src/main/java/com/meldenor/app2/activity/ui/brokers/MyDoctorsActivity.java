/*
 * Sets up a pull-to-refresh doctor list with pulling allowed from both ends. Both refresh
 * callbacks end the refresh right away. initView fills doctors with the strings 0 to 9, and the
 * add button's click case takes no action.
 */
package com.meldenor.app2.activity.ui.brokers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyDoctorsActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private ImageView img_clinic;
	private TextView tv_left;
	private TextView tv_add;
	private TextView tv_clinicName;
	private TextView tv_clnicInfo;
	private PullToRefreshListView listview;
	/**
	 * initView appends the strings 0 through 9.
	 */
	private List<String> doctors = new ArrayList<String>();
	// 收到消息后结束刷新
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listview.onRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mydoctoers);
		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		listview = (PullToRefreshListView) findViewById(R.id.listView);
		tv_add = (TextView) findViewById(R.id.tv_right);
		img_clinic = (ImageView) findViewById(R.id.img_clinic);
	}

	@Override
	protected void initView() {
		img_clinic.setImageResource(R.drawable.ic_launcher);
		// BOTH lets a pull from either end reach onPullDownToRefresh or onPullUpToRefresh.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		for (int i = 0; i < 10; i++) {
			doctors.add(i + "");
		}
	}

	@Override
	protected void initListener() {
		tv_add.setOnClickListener(this);
		listview.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:

			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Ends the refresh at once so the indicator does not stay visible.
		listview.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Ends the pull-up refresh immediately as well.
		listview.onRefreshComplete();
	}
}
