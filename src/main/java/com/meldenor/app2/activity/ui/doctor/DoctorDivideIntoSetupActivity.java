/*
 * Shows a service's partners and the doctor/platform split percentages in a pull-to-refresh list.
 * onCreate binds views, then initView adds a header for the percentages and reads the ServiceBean
 * from the intent; when that bean is present it shows a loading dialog and requests the partner
 * list. A successful partner response refills the shared list, creates or refreshes the adapter,
 * and then chains a second request for the split ratios, whose success fills the four header text
 * views. Pulling down repeats the same chain, while pulling up only ends the refresh.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.DoctorDivideintoSetupAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DivideBean;
import com.meldenor.app2.json.bean.PartnerBean;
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
 * 医生----拆分结算界面
 * 
 * 
 */
public class DoctorDivideIntoSetupActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private ImageButton ib_back;

	private TextView tv_title;
	// 提示
	private View layout_prompt;
	// 服务器帮我收病人
	private TextView doctor_hawk;
	// 自己收病人
	private TextView doctor_per;
	// 服务器帮我收病人
	private TextView platform_hawk;
	// 自己收病人
	private TextView platform_per;

	private LinearLayout layout_money;

	// 意图对象
	private Intent intent;

	private PullToRefreshListView pullListView;
	/**
	 * Inner ListView taken from pullListView; the percentage header is attached to it rather than
	 * to the wrapper.
	 */
	private ListView listView;

	// 服务bean
	private ServiceBean serviceBean;
	// 适配器
	private DoctorDivideintoSetupAdapter adapter;
	// 存储所有合作伙伴
	private List<PartnerBean> list = new ArrayList<PartnerBean>();
	// 分成比例bean
	private DivideBean divideBean;

	// 无数据时提示语
	private TextView tv_prompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_common_title_listview);

		// The order matters: initView and initLayout use the fields bound here, so findViewById
		// must run first.
		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		pullListView = (PullToRefreshListView) findViewById(R.id.listview);
		listView = pullListView.getRefreshableView();
		layout_money = (LinearLayout) findViewById(R.id.layout_money);
	}

	@Override
	protected void initView() {
		ib_back.setVisibility(View.VISIBLE);

		// The shared title-plus-list layout has a money section that this screen never uses.
		layout_money.setVisibility(View.GONE);

		tv_title.setText(getString(R.string.str_divideinto));
		// Only pull-down is enabled, which is why onPullUpToRefresh just ends the refresh.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// The header views must exist before getIntentData starts the request, because the ratio
		// callback writes into them.
		initLayout();
		getIntentData();
	}

	/**
	 * 接受数据
	 */
	public void getIntentData() {
		if (getIntent() != null) {
			serviceBean = (ServiceBean) getIntent().getSerializableExtra(
					"serviceBean");
			// Without a ServiceBean no request is made and no adapter is ever set, so the list
			// stays bare and only the toast appears.
			if (serviceBean != null) {

				// The first request's onRequestFinish closes this dialog; the ratio success closes
				// it again.
				showDialog("正在加载，请稍候...");

				getDividendList();
			} else {
				ToastUtils.showMessage("数据加载失败", getApplicationContext());
			}
		}
	}

	public void initLayout() {
		layout_prompt = LayoutInflater.from(this).inflate(
				R.layout.layout_description2, null);

		doctor_hawk = (TextView) layout_prompt.findViewById(R.id.seventy2);
		platform_hawk = (TextView) layout_prompt.findViewById(R.id.thirty2);
		doctor_per = (TextView) layout_prompt.findViewById(R.id.eighty2);
		platform_per = (TextView) layout_prompt.findViewById(R.id.twenty2);

		// The header is added here, before any setAdapter call, and is passed as not selectable so
		// it ignores taps.
		listView.addHeaderView(layout_prompt, null, false);
	}

	public void setAdapter() {
		// The adapter is built once and keeps a reference to list, so later refreshes only refill
		// that same list and notify.
		if (adapter == null) {
			pullListView.setEmptyText("当前还未设置分成，请联系管理员设置分成。");
			adapter = new DoctorDivideintoSetupAdapter(this, list);
			pullListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
		pullListView.setOnRefreshListener(this);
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With no service to query, the spinner is stopped and nothing is requested.
		if (serviceBean == null) {
			pullListView.onRefreshComplete();
			return;
		}
		getDividendList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pullListView.onRefreshComplete();
	}

	/**
	 * 获取合作伙伴列表
	 */
	private void getDividendList() {
		// A network type of 0 takes the "not connected" branch.
		if (TUtils.getNetType(getApplicationContext()) != 0) {
			// httpRequest is also reused by getDivider, so only the newest of the two calls is
			// kept and cancelled.
			if (httpRequest != null)
				httpRequest.cancel();
			httpRequest = NetworkTask.getInstance().getDividendList(
					serviceBean.getId() + "",
					new ResponseCallback<List<PartnerBean>>(
							new TypeToken<JsonBean<List<PartnerBean>>>() {
							}.getType()) {

						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
							disMissDialog();
							pullListView.onRefreshComplete();
						}

						@Override
						public void onFail(String status, String msg) {
							ToastUtils
									.showMessage(
											TextUtils
													.isEmpty(msg) ? getString(R.string.str_doSomeThingFail)
													: msg,
											getApplicationContext());
						}

						@Override
						public void onRequestFail() {
							ToastUtils.showMessage("服务器异常",
									getApplicationContext());
						}

						@Override
						public void onSuccess(List<PartnerBean> obj) {
							// Clearing first means the adapter shows only the latest response and
							// never stacks up duplicates across refreshes.
							list.clear();
							list.addAll(obj);

							// The partner list is shown before the ratios arrive, because
							// getDivider is a separate request.
							setAdapter();
							// 获取拆分结算数据
							getDivider();

							pullListView.onRefreshComplete();
						}
					});
		} else {
			ToastUtils.showMessage("未连接网络", getApplicationContext());
			pullListView.onRefreshComplete();
			disMissDialog();
		}
	}

	/**
	 * 查看拆分结算
	 */
	private void getDivider() {
		// The ratio request replaces the partner request in httpRequest, so a later cancel targets
		// this call.
		if (httpRequest != null)
			httpRequest.cancel();
		httpRequest = NetworkTask.getInstance().getDivider(
				MyApplication.getInstance().loginBean.getAccess_token(),
				new ResponseCallback<DivideBean>(
						new TypeToken<JsonBean<DivideBean>>() {
						}.getType()) {

					@Override
					public void onRequestFinish() {
						super.onRequestFinish();
					}

					@Override
					public void onFail(String status, String msg) {
						ToastUtils
								.showMessage(
										TextUtils
												.isEmpty(msg) ? getString(R.string.str_loadDataFail)
												: msg,
										DoctorDivideIntoSetupActivity.this);
					}

					@Override
					public void onRequestFail() {
						ToastUtils.showMessage(
								getString(R.string.str_loadDataFail),
								DoctorDivideIntoSetupActivity.this);
					}

					@Override
					public void onSuccess(DivideBean obj) {
						divideBean = obj;

						// Each percentage must arrive as a numeric string fraction;
						// parsing throws on null or other text. For example, "0.7"
						// becomes 70.0 and shows as "70.0%".
						double dov1 = new BigDecimal(divideBean
								.getDoctor_percentage()).movePointRight(2).doubleValue();
						// Using BigDecimal avoids binary rounding: 0.07 * 100 as a double gives
						// 7.000000000000001, but movePointRight(2) on "0.07" gives exactly 7.
						double pov1 = new BigDecimal(divideBean
								.getPlatform_percentage()).movePointRight(2).doubleValue();
						double dov2 = new BigDecimal(divideBean
								.getDoctor_percentage_hawk()).movePointRight(2).doubleValue();
						double pov2 = new BigDecimal(divideBean
								.getPlatform_percentage_hawk()).movePointRight(2).doubleValue();

						doctor_per.setText(dov1 + "%");
						platform_per.setText(pov1 + "%");
						doctor_hawk.setText(dov2 + "%");
						platform_hawk.setText(pov2 + "%");

						disMissDialog();// 关闭加载提示框
					}
				});
	}

}
