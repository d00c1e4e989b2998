/*
 * Shows the patients returned by the server as a pinyin-sorted list with a letter side bar, and
 * starts ReferralSelectExpertActivity for the patient tapped. initView starts the first load.
 * Pulling down reloads page one, pulling up fetches the next page, and the search action loads
 * page one filtered by the typed name. Each successful page is appended to middleList, and a
 * snapshot is sorted on a background thread. MyHandler then applies only the newest sort to
 * sortList, which the adapter displays. A successful order reported back under request code 96 is
 * passed up as result 95 and the activity finishes.
 */
package com.meldenor.app2.activity.ui;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.ReferralPatientSortAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.VermicelliBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.VermicelliPagingJsonBean;
import com.meldenor.app2.widget.SideBar;
import com.meldenor.app2.widget.SideBar.OnTouchingLetterChangedListener;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshBase.Mode;
import com.meldenor.app2.widget.listview.PullToRefreshBase.OnRefreshListener2;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.PingYinUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;
import com.meldenor.app2.yjk.utils.compartor.SelectPatientPinyinComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>Description: 转诊患者选择页面</p>
 */
public class ReferralSelectPatientActivity extends BaseActivity implements OnClickListener, OnItemClickListener, OnRefreshListener2<ListView>{
	private ImageButton ib_back;
	private SideBar sidebar;
	private TextView tv_LetterPrompt;// 显示字母提示框
	private ListView listView;
	private PullToRefreshListView pullListView;
	private EditText et_search;// 搜索输入框
	private SelectPatientPinyinComparator selectPatientPinyinComparator;// 拼音排序比较器
	private View layout_prompt;// 提示布局
	private RelativeLayout layout_top_prompt;
	private TextView tv_prompt;
	/**
	 * Created once, on the first sorted result; it wraps sortList itself, so later results only
	 * refill that list and notify.
	 */
	private BaseAdapter adapter;

	/**
	 * Sorted copies shown by the adapter; only MyHandler changes it, on the thread that created
	 * the handler.
	 */
	private List<VermicelliBean> sortList = new ArrayList<VermicelliBean>();// 排序结果集合
	/**
	 * Raw beans from every page loaded since the last page-one request, in server order; this is
	 * what gets re-sorted after each page.
	 */
	private List<VermicelliBean> middleList = new ArrayList<VermicelliBean>();// 中间结果集合
	private InputMethodManager inputMethodManager;
	private Intent intent;
	
	private ServiceBean serviceBean;
	/**
	 * Built in onCreate, so it delivers sort results to the thread that created the activity.
	 */
	private MyHandler handler;
	// 分页数量
	private int pageSize = 10;
	// 下拉刷新使用的数字存储
	private int pageIndex = 1;
	// 返回数据的总页数
	private int pagecount = 0;
	// 最近一次排序任务的序号
	private int sortSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_common_sidebar_title_listview);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the soft keyboard hidden when the screen opens, even though a search field is
		// present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		handler = new MyHandler();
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

		// The inner ListView receives the header and the selection calls; pullListView receives
		// the listeners and the adapter.
		listView = pullListView.getRefreshableView();
	}

	@Override
	protected void initView() {
		tv_title.setText(getString(R.string.str_selectpatient));
		sidebar.setTextView(tv_LetterPrompt);
		// Enables both pull directions: down reloads and up loads more, as the refresh callbacks
		// show.
		pullListView.setMode(Mode.BOTH);
		et_search.setHint(getString(R.string.str_search_prompt, "病人姓名"));
		getIntentData();
		// The prompt header is added before the first load, so it is already in place when
		// setAdapter first runs in the handler.
		initLayout();
		showDialog();
		// Operation 1 resets to page one; the loading dialog shown just before is closed in
		// onRequestFinish or in the offline branch.
		getReferralPatientList("", 1);
	}
	
	/**
	 * 获取传过来的数据
	 */ 
	public void getIntentData(){
		if(getIntent() != null){
			serviceBean = (ServiceBean) getIntent().getSerializableExtra("serviceBean");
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

	/**SideBar 字母触摸监听器*/
	class MyOnTouchingLetterChangedListener implements OnTouchingLetterChangedListener{
		@Override
		public void onTouchingLetterChanged(String s) {
			// 该字母首次出现的位置
			int position = ((ReferralPatientSortAdapter) adapter).getPositionForSection(s.charAt(0));
			// -1 means no entry starts with the touched letter, so the list does not move.
			if (position != -1) {
				// Adapter positions exclude header rows but ListView selection counts them, so the
				// header count is added.
				pullListView.getRefreshableView().setSelection(position + listView.getHeaderViewsCount());
			}
		}
	}
	
	/**EditText 按键 ---- et_search Search监听器*/
	class MyOnEditorActionListener implements OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's search action is consumed; returning false lets other actions
			// take their default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				try {
					hideKeyboard();
					getReferralPatientList(et_search.getText().toString().trim(), 1);
					// The field is cleared after the query is sent, so a later pull refresh or
					// pull up does not show a stale filter.
					et_search.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			return false;
		}
	}
	
	// 为listView设置 HideKeyboard 监听器
	private class ListScrollListener implements OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any change of scroll state, including the start of a fling, closes the keyboard.
			hideKeyboard();
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
	/**ListView 触摸 ---- 隐藏软键盘*/
	class MyOnTouchListener implements OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideKeyboard();
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handles touches that reach the activity itself and were not consumed by a view.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	/**
	 * 为ListView填充数据
	 */
	public void setAdapter() {
		// The side bar is made visible whenever a populated result arrives.
		if (sortList.size() != 0) {
			sidebar.setVisibility(View.VISIBLE);
		}
		// The empty text is set only once, together with the adapter, because later calls just
		// notify the same adapter.
		if (adapter == null) {
			pullListView.setEmptyText("记录为空");
			adapter = new ReferralPatientSortAdapter(this, sortList);
			pullListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public void initLayout() {
		layout_prompt = LayoutInflater.from(this).inflate(R.layout.layout_chat_top_prompt, null);
		layout_top_prompt = (RelativeLayout) layout_prompt.findViewById(R.id.layout_top_prompt);
		layout_top_prompt.setBackgroundColor(getResources().getColor(R.color.orange));
		tv_prompt = (TextView) layout_prompt.findViewById(R.id.tv_prompt);
		tv_prompt.setText("选择您希望转诊的患者，请注意您仅可以选择关注您的粉丝患者。如果其他患者希望通过您进行转诊，请邀请TA加入义大夫微信公众号，并对您进行关注。（TA也可以通过扫描您的二维码直接进行关注。）");
		tv_prompt.setTextColor(getResources().getColor(R.color.orange));
		// The prompt becomes the list's first row, which onItemClick and the side bar offset
		// account for.
		listView.addHeaderView(layout_prompt);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getReferralPatientList("", 1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Operation 2 asks for the page after pageIndex, with no name filter.
		getReferralPatientList("", 2);
	}
	/**
	 * 普通的从服务端获取患者数据列表
	 */
	private void getReferralPatientList(String name, final int operation) {
		// A network type of 0 is handled by the else branch as no connection: no request is sent,
		// and the refresh indicator and dialog are closed there.
		if(TUtils.getNetType(this) != 0){
			if (operation == 1) {
				pageIndex = 1;
			}
			if (operation == 2) {
				// When the last loaded page equals the server's page count, no request is sent.
				// For example, with pageIndex 3 and pagecount 3 it shows the toast and stops the
				// pull animation.
				if (pageIndex == pagecount) {
					Toast.makeText(this, "没有更多数据",Toast.LENGTH_SHORT).show();
					pullListView.onRefreshComplete();
					return;
				} else {
					pageIndex += 1;
				}
			}
			// An earlier request still in flight is cancelled so its response does not also append
			// to middleList.
			if(httpRequest != null)	httpRequest.cancel();
			httpRequest = NetworkTask.getInstance().getVermicelliList(name,pageIndex,pageSize, 
					new ResponseCallback<VermicelliPagingJsonBean<List<VermicelliBean>>>(
							new TypeToken<JsonBean<VermicelliPagingJsonBean<List<VermicelliBean>>>>(){}.getType()) {
						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
							pullListView.onRefreshComplete();
							disMissDialog();
						}
						@Override
						public void onFail(String status, String msg) {
							// Undoes the increment made for a pull up, so a retry asks for the
							// same page again; for example 2→3 fails, and pageIndex returns to 2.
							if (operation == 2) pageIndex--;
							ToastUtils.showMessage(TextUtils.isEmpty(msg)? getString(R.string.str_loadDataFail): msg, ReferralSelectPatientActivity.this);
						}
						@Override
						public void onRequestFail() {
							if (operation == 2) pageIndex--;
							ToastUtils.showMessage(getString(R.string.str_loadDataFail), ReferralSelectPatientActivity.this);
						}
						@Override
						public void onSuccess(
								VermicelliPagingJsonBean<List<VermicelliBean>> obj) {
							// A page-one load replaces the accumulated data, while a pull up
							// appends to it.
							if (operation == 1) {
								middleList.clear();
							}
							// The page count is refreshed on every response and is what the next
							// pull up compares pageIndex against.
							pagecount = obj.getPagecount();
							middleList.addAll(obj.getList());
							// The thread sorts this copy, so the main thread can keep changing
							// middleList while the sort runs.
							final List<VermicelliBean> snapshot = new ArrayList<VermicelliBean>(middleList);
							// Each success takes a new sequence number; MyHandler discards any
							// sort that finishes after a newer one was started.
							final int seq = ++sortSeq;

							new Thread(new Runnable() {
								@Override
								public void run() {
									selectPatientPinyinComparator = new SelectPatientPinyinComparator();
									List<VermicelliBean> list = new ArrayList<VermicelliBean>();  
									list.addAll(filledData(snapshot));
									Collections.sort(list, selectPatientPinyinComparator);
									Message message = new Message();
									Bundle bundle = new Bundle();
									bundle.putSerializable("list", (Serializable) list);
									bundle.putString("info", "paixu_OK");
									message.setData(bundle);
									// The sequence number travels in arg1 so handleMessage can
									// compare it with sortSeq.
									message.arg1 = seq;
									handler.sendMessage(message);
								}
							}).start();
						}
					});
		}else {
			ToastUtils.showMessage("未连接网络", getApplicationContext());
			pullListView.onRefreshComplete();
			disMissDialog();
		}
	}

	/**
	 * 复制列表数据并生成排序首字母
	 */
	private List<VermicelliBean> filledData(List<VermicelliBean> date) {
		// Builds new beans instead of changing the originals; the copy keeps only id, mobile,
		// avatar, verified and realname, plus the sort letter.
		List<VermicelliBean> mSortList = new ArrayList<VermicelliBean>();

		try {
			for (int i = 0; i < date.size(); i++) {
				VermicelliBean sortModel = new VermicelliBean();

				sortModel.setId(date.get(i).getId());
				sortModel.setMobile(date.get(i).getMobile());
				sortModel.setAvatar(date.get(i).getAvatar());
				sortModel.setVerified(date.get(i).getVerified());
				sortModel.setRealname(date.get(i).getRealname());
				// The sort key comes from the first character of realname, upper-cased and passed
				// through PingYinUtil; an empty name uses "#". For example, "li" gives "L" before
				// conversion.
				String pinyin = PingYinUtil.getPingYin(!StringUtils.isEmpty(date.get(i).getRealname()) ? date.get(i).getRealname().substring(0, 1).toUpperCase() : "#");
				sortModel.setSortLetters(pinyin);
				mSortList.add(sortModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mSortList;

	}
	
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// With two overlapping sorts, seq 1 and 2, a result with arg1 1 arriving after sortSeq
			// became 2 is ignored.
			if("paixu_OK".equals(bundle.getString("info")) && msg.arg1 == sortSeq){
				sortList.clear();
				// Refilled in place instead of reassigned, because the adapter holds this same
				// list instance.
				sortList.addAll((List<VermicelliBean>) bundle.getSerializable("list"));
				setAdapter();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts the header rows; subtracting getHeaderViewsCount converts it to an index
		// into sortList.
		if(position > 0 && ((position - pullListView.getRefreshableView().getHeaderViewsCount()) > -1)){
			VermicelliBean vermicelliBean = sortList.get(position - pullListView.getRefreshableView().getHeaderViewsCount());
			intent = new Intent(this, ReferralSelectExpertActivity.class);
			intent.putExtra("vermicelliBean", vermicelliBean);
			intent.putExtra("serviceBean", serviceBean);
			// Request code 96 is the one onActivityResult checks for the expert screen's result.
			startActivityForResult(intent, 96);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A cancelled or extra-less return does nothing; the activity stays open.
			if (data != null && data.getExtras() != null) {
				Bundle bundle = data.getExtras();
				switch (requestCode) {
				case 96:
					boolean isOrderSuccess = bundle.getBoolean("isOrderSuccess");
					// Only a true isOrderSuccess ends this screen; otherwise the user stays here
					// to pick again.
					if(isOrderSuccess){
						intent = new Intent(this, EditServiceActivity.class);
						bundle.putBoolean("isOrderSuccess", isOrderSuccess);
						intent.putExtras(bundle);
						// The expert screen's extras are forwarded under result code 95 to
						// whichever activity started this one.
						setResult(95, intent);
						finish();
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void hideKeyboard() {
		// getCurrentFocus can be null when no view has focus, so the window token is read only
		// when a view is focused.
		if (inputMethodManager.isActive() && getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
}
