/*
 * Lets the user pick a referral doctor from a server list sorted by the initial letter of each
 * name, with a letter side bar to jump through it, a search box, pull-to-refresh and a header
 * entry that hands the choice over instead. initView reads the extras and calls
 * getReferralDoctorList(""). On success a worker thread builds sortable copies and sorts them,
 * then posts them to MyHandler, which refills sortList and calls setAdapter on the main thread.
 * Choosing a doctor or the header entry opens CommonlyusedOrderDetailActivity with request code
 * 97. A result whose isOrderSuccess is true is passed back to this screen's caller with result
 * code 96, and the screen closes.
 */
package com.meldenor.app2.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.ReferralExpertSortAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ReferralDoctorBean;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.VermicelliBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.SideBar;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshBase.Mode;
import com.meldenor.app2.widget.listview.PullToRefreshBase.OnRefreshListener2;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.PingYinUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;
import com.meldenor.app2.yjk.utils.compartor.SelectExpertPinyinComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择专家
 */
public class ReferralSelectExpertActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnRefreshListener2<ListView> {
	private SideBar sidebar;
	private TextView tv_LetterPrompt;
	private EditText et_search;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private BaseAdapter adapter;
	private InputMethodManager inputMethodManager;
	private View layout_prompt;
	private LinearLayout layout_operation;
	private RelativeLayout layout_top_prompt;
	private RelativeLayout layout_entrust;
	private TextView tv_prompt;
	private ImageButton ib_back;

	private VermicelliBean vermicelliBean;// 粉丝信息
	private Intent intent;
	private ServiceBean serviceBean;// 服务信息

	/**
	 * Rows the adapter displays; it is refilled in place only in handleMessage, and onItemClick
	 * indexes into it after removing header rows.
	 */
	private List<ReferralDoctorBean> sortList = new ArrayList<ReferralDoctorBean>();
	/**
	 * Latest raw server response; onSuccess copies it into a new list so the worker thread never
	 * reads a list that a later response clears.
	 */
	private List<ReferralDoctorBean> middleList = new ArrayList<ReferralDoctorBean>();
	/**
	 * Bumped once per successful response. The handler drops sorted results tagged with an older
	 * value: if response A gets 1 and B gets 2 but A's sort finishes last, its arg1 of 1 no longer
	 * matches 2 and it is ignored.
	 */
	private int sortSeq;
	private SelectExpertPinyinComparator selectExpertPinyinComparator;

	/**
	 * Created in onCreate on the main thread, so the sorted lists it receives are applied on the
	 * UI thread.
	 */
	private MyHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_common_sidebar_title_listview);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must exist before initView, because initView starts the first request whose result is
		// posted to it.
		handler = new MyHandler();
		// findViewById must run before initView and initListener, which both use the views it
		// assigns.
		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		sidebar = (SideBar) findViewById(R.id.sidrbar);
		tv_LetterPrompt = (TextView) findViewById(R.id.tv_LetterPrompt);
		pullListView = (PullToRefreshListView) findViewById(R.id.listview);
		et_search = (EditText) findViewById(R.id.et_search);
		// The inner ListView of the pull-to-refresh widget; initLayout adds the prompt header to
		// it.
		listView = pullListView.getRefreshableView();
	}

	@Override
	protected void initView() {
		tv_title.setText(getString(R.string.str_selectexpert));
		// The side bar shows the letter being touched in this text view.
		sidebar.setTextView(tv_LetterPrompt);
		pullListView.setMode(Mode.PULL_FROM_START);
		et_search.setHint(getString(R.string.str_search_prompt, "医生专家姓名"));
		// Extras are read before the header is built and the first request is sent, so both entry
		// points can pass them on; an empty name requests the unfiltered list.
		getIntentData();
		initLayout();
		showDialog();
		getReferralDoctorList("");
	}

	/**
	 * 
	 * 取得数据
	 */
	public void getIntentData() {
		// Without extras both beans stay null and are passed on to the order screen as null.
		if (getIntent() != null) {
			vermicelliBean = (VermicelliBean) getIntent().getSerializableExtra(
					"vermicelliBean");
			serviceBean = (ServiceBean) getIntent().getSerializableExtra(
					"serviceBean");
		}
	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
		sidebar.setOnTouchingLetterChangedListener(new MyOnTouchingLetterChangedListener());
		et_search.setOnEditorActionListener(new MyOnEditorActionListener());
		pullListView.setOnTouchListener(new MyOnTouchListener());
		pullListView.setOnScrollListener(new ListScrollListener());
		pullListView.setOnRefreshListener(this);
		pullListView.setOnItemClickListener(this);
	}

	/**
	 * 
	 * 触控监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself close the keyboard opened from the search box.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	/**
	 * 
	 * 列表滚动监听
	 * 
	 */
	private class ListScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any scroll state change closes the search keyboard.
			hideKeyboard();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	}

	/**
	 * 
	 * 触摸列表时隐藏键盘
	 * 
	 */
	class MyOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideKeyboard();
			// Returning false leaves the touch unconsumed, so the list still scrolls and handles
			// clicks.
			return false;
		}
	}

	/**
	 * 搜索输入法确定键监听
	 * 
	 */
	class MyOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean flag = false;
			// Only the search key triggers a query; other editor actions return false and keep
			// their default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				try {
					hideKeyboard();
					getReferralDoctorList(et_search.getText().toString());
					// The box is cleared after the query is sent, so a later pull-down with ""
					// brings back the full list.
					et_search.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}
				flag = true;
			}
			return flag;
		}
	}

	/**
	 * 
	 * 设置list结点
	 */
	public void setAdapter() {
		// The adapter is created once over sortList; because handleMessage refills that same list
		// object, later loads only need notifyDataSetChanged.
		if (adapter == null) {
			// The side bar is made visible only when the first loaded list is non-empty; this
			// class never changes its visibility again.
			if (sortList.size() != 0) {
				sidebar.setVisibility(View.VISIBLE);
			}
			pullListView.setEmptyText("记录为空");
			adapter = new ReferralExpertSortAdapter(this, sortList);
			pullListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public void initLayout() {
		layout_prompt = LayoutInflater.from(this).inflate(
				R.layout.layout_chat_top_prompt, null);
		layout_top_prompt = (RelativeLayout) layout_prompt
				.findViewById(R.id.layout_top_prompt);
		layout_entrust = (RelativeLayout) layout_prompt
				.findViewById(R.id.layout_entrust);
		layout_operation = (LinearLayout) layout_prompt
				.findViewById(R.id.layout_operation);
		// The header's operation area is shown, and its background and prompt text use the orange
		// color.
		layout_operation.setVisibility(View.VISIBLE);
		layout_top_prompt.setBackgroundColor(getResources().getColor(
				R.color.orange));
		tv_prompt = (TextView) layout_prompt.findViewById(R.id.tv_prompt);
		tv_prompt
				.setText("请您为您的患者选择最合适的医生，如果您不确定专家特长，您可以选择“委托给安禾医”，安禾医平台工作人员会帮助您的患者进行选择。");
		tv_prompt.setTextColor(getResources().getColor(R.color.orange));
		// Tapping the entrust area starts an order without a chosen doctor.
		layout_entrust.setOnClickListener(new MyOnClickListener());
		listView.addHeaderView(layout_prompt);
	}

	class MyOnClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			intent = new Intent(ReferralSelectExpertActivity.this,
					CommonlyusedOrderDetailActivity.class);
			intent.putExtra("type", CommonlyusedOrderDetailActivity.SERVICEORDER);
			intent.putExtra("title",
					getString(R.string.str_Order));
			intent.putExtra("vermicelliBean", vermicelliBean);
			intent.putExtra("serviceBean", serviceBean);
			// A target doctor id of "0" with no referralDoctorBean marks an entrusted order,
			// unlike onItemClick, which sends the chosen bean. Both use request code 97, so
			// onActivityResult treats them alike.
			intent.putExtra("target_doctor_id", "0");
			startActivityForResult(intent, 97);
		}

	}

	/**
	 * 下拉刷新， 获取专家列表
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getReferralDoctorList("");
	}

	/**
	 * 上拉刷新， 获取专家列表
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getReferralDoctorList("");
	}

	/**
	 * 获取推荐专家，并排序，显示数据
	 */
	private void getReferralDoctorList(final String name) {
		// A network type of 0 goes to the else branch, which shows a not-connected toast and stops
		// the refresh indicator and dialog itself, since no callback will run.
		if (TUtils.getNetType(ReferralSelectExpertActivity.this) != 0) {
			// Any request still in flight is cancelled, so a new search or refresh replaces it
			// rather than competing with it.
			if (httpRequest != null) {
				httpRequest.cancel();
			}
			httpRequest = NetworkTask
					.getInstance()
					.getReferralDoctorList(
							name,
							new ResponseCallback<List<ReferralDoctorBean>>(
									new TypeToken<JsonBean<List<ReferralDoctorBean>>>() {
									}.getType()) {

								@Override
								public void onRequestFinish() {
									super.onRequestFinish();
									// Clears both the refresh indicator and the loading dialog
									// from showDialog for this request.
									pullListView.onRefreshComplete();
									disMissDialog();
								}

								/*
								 * (non-Javadoc)
								 * 
								 * @see
								 * com.meldenor.app2.http.utils.ResponseCallback
								 * #onFail(java.lang.String,
								 * java.lang.String)
								 */
								@Override
								public void onFail(String status, String msg) {
									// Shows the server's message, or the generic load-failure text
									// when the message is empty.
									ToastUtils
											.showMessage(
													TextUtils
															.isEmpty(msg) ? getString(R.string.str_loadDataFail)
															: msg,
													getApplicationContext());
								}

								/*
								 * (non-Javadoc)
								 * 
								 * @see
								 * com.meldenor.app2.http.utils.ResponseCallback
								 * #onRequestFail()
								 */
								@Override
								public void onRequestFail() {
									ToastUtils.showMessage(
											getString(R.string.str_loadDataFail),
											getApplicationContext());
								}

								/*
								 * (non-Javadoc)
								 * 
								 * @see com.meldenor.app2.http.utils.ResponseCallback
								 * #onSuccess(java.lang.Object)
								 */
								@Override
								public void onSuccess(List<ReferralDoctorBean> lists) {
									middleList.clear();
									middleList.addAll(lists);
									// The worker gets its own snapshot, and the sequence number is
									// taken on the main thread before the thread starts.
									final List<ReferralDoctorBean> source = new ArrayList<ReferralDoctorBean>(middleList);
									final int seq = ++sortSeq;
									// 根据a-z进行排序源数据
									new Thread(new Runnable() {

										@Override
										public void run() {
											// A new comparator is made on each run and stored in
											// the shared field from the worker thread.
											selectExpertPinyinComparator = new SelectExpertPinyinComparator();
											List<ReferralDoctorBean> list = new ArrayList<ReferralDoctorBean>();
											list.addAll(filledData(source));
											// 根据a-z进行排序
											Collections.sort(list,
													selectExpertPinyinComparator);
											// 向主线程发送数据
											Message msg = new Message();
											Bundle bundle = new Bundle();
											// The sorted ArrayList travels through the Bundle as a
											// Serializable, with "paixu_OK" as the tag
											// handleMessage checks.
											bundle.putSerializable("list",
													(Serializable) list);
											bundle.putString("info",
													"paixu_OK");
											msg.setData(bundle);
											// Tags the result with its response's sequence number
											// for the staleness check in handleMessage.
											msg.arg1 = seq;
											handler.sendMessage(msg);
										}
									}).start();
								}
							});
		} else {
			// 网络未连接。。。
			ToastUtils.showMessage("未连接网络", getApplicationContext());
			pullListView.onRefreshComplete();
			disMissDialog();
		}
	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Only tagged results from the newest response are applied; stale or foreign messages
			// leave the list untouched.
			if ("paixu_OK".equals(bundle.getString("info")) && msg.arg1 == sortSeq) {
				sortList.clear();
				sortList.addAll((List<ReferralDoctorBean>) bundle
						.getSerializable("list"));
				setAdapter();
			}
		}
	}

	/**
	 * 为ListView填充数据
	 */
	private List<ReferralDoctorBean> filledData(List<ReferralDoctorBean> date) {
		// Builds new beans copied from the server beans and adds a sort letter to each, leaving
		// the input list and its beans untouched.
		List<ReferralDoctorBean> mSortList = new ArrayList<ReferralDoctorBean>();

		// If any entry throws, the loop stops and only the beans built before it are returned, so
		// the list can come back shorter than the response.
		try {
			for (int i = 0; i < date.size(); i++) {
				ReferralDoctorBean sortModel = new ReferralDoctorBean();
				sortModel.setId(date.get(i).getId());
				sortModel.setAvatar(date.get(i).getAvatar());
				sortModel.setTitle(date.get(i).getTitle());
				sortModel.setRealname(date.get(i).getRealname());
				sortModel.setMobile(date.get(i).getMobile());
				sortModel.setHospital(date.get(i).getHospital());
				sortModel.setProjects(date.get(i).getProjects());
				sortModel.setProjectid(date.get(i).getProjectid());
				sortModel.setProjectname(date.get(i).getProjectname());
				sortModel.setPublish(date.get(i).getPublish());
				sortModel.setDescriptions(date.get(i).getDescriptions());
				sortModel.setSuperioritys(date.get(i).getSuperioritys());
				sortModel.setWinning(date.get(i).getWinning());
				// 汉字转换成拼音
				String pinyin = PingYinUtil.getPingYin((!StringUtils
						.isEmpty(date.get(i).getRealname())) ? date.get(i)
						.getRealname().substring(0, 1).toUpperCase() : "#");
				sortModel.setSortLetters(pinyin);

				mSortList.add(sortModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mSortList;

	}

	/**
	 * 
	 * 字母监听
	 * 
	 */
	class MyOnTouchingLetterChangedListener implements
			SideBar.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// 该字母首次出现的位置
			int position = ((ReferralExpertSortAdapter) adapter)
					.getPositionForSection(s.charAt(0));
			if (position != -1) {
				pullListView.getRefreshableView()
						.setSelection(position + listView.getHeaderViewsCount());
			}
		}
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

	/**
	 * 
	 * 专家列表item点击监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Click positions include header rows. With 2 headers, position 2 maps to sortList index
		// 0, and positions 0 and 1 fail the checks and are ignored.
		if (position > 0
				&& position
						- pullListView.getRefreshableView()
								.getHeaderViewsCount() > -1) {
			ReferralDoctorBean referralDoctorBean = sortList
					.get(position
							- pullListView.getRefreshableView()
									.getHeaderViewsCount());
			intent = new Intent(ReferralSelectExpertActivity.this,
					CommonlyusedOrderDetailActivity.class);
			intent.putExtra("type", CommonlyusedOrderDetailActivity.SERVICEORDER);
			intent.putExtra("title",
					getString(R.string.str_Order));
			intent.putExtra("vermicelliBean", vermicelliBean);
			// Sends the chosen doctor instead of the "0" target id used by the entrust path.
			intent.putExtra("referralDoctorBean", referralDoctorBean);
			intent.putExtra("serviceBean", serviceBean);
			startActivityForResult(intent, 97);
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// The keyboard is hidden only while the input method manager reports it is active; the
		// token comes from the focused view.
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Results without extras, such as a cancelled order screen, are ignored and the screen
			// stays open.
			if (null != data && null != data.getExtras()) {
				Bundle bundle = data.getExtras();
				switch (requestCode) {
				case 97:
					// A missing flag reads as false, so the screen only closes on an explicit
					// success.
					boolean isOrderSuccess = bundle.getBoolean("isOrderSuccess");
					if (isOrderSuccess) {
						this.intent = new Intent(ReferralSelectExpertActivity.this, 
								ReferralSelectPatientActivity.class);
						// All of the order screen's extras, plus the flag, are forwarded to this
						// screen's caller with result code 96. The intent only carries the result
						// and is never started.
						bundle.putBoolean("isOrderSuccess", isOrderSuccess);
						this.intent.putExtras(bundle);
						ReferralSelectExpertActivity.this.setResult(96, this.intent);
						ReferralSelectExpertActivity.this.finish();
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			// A failure while reading the result is printed and otherwise swallowed, leaving the
			// screen open.
			e.printStackTrace();
		}
	}

}
