/*
 * Lets the user pick online time slots for each day of the week and saves them to the server.
 * Loading starts in onCreate: getTimeStatus fetches the saved slot ids, and only on success does
 * it build one WeekSettingFragment tab per name in weeklist_tab_names, each given that id list,
 * and then wire the buttons. The confirm button reads each tab fragment's selection, joins them
 * into one comma-separated string and passes it to saveTimeInfo. A successful save posts an
 * EventBus event and closes the screen.
 */
package com.meldenor.app2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.docAccount.SettingTimeAdapter;
import com.meldenor.app2.doctor.fragment.WeekSettingFragment;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.message.GetTimeIdInfoBean;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置在线时段
 */
public class SettingOntimeActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private SettingTimeAdapter mAdapter;
	private TextView ib_ok,tv_title;
	private ImageButton ib_back;

	private int index = 1 ;

	private SmartTabLayout tab ;
	private ViewPager pager;
	/**
	 * Stays 0, the first tab, when the launching intent has no tab_index extra.
	 */
	private int tabIndex;//从哪个tab开始显示
	/**
	 * Replaced by the server's list in getTimeStatus before findViewById runs, and the same list
	 * object is then placed in every tab's bundle.
	 */
	private List<Integer> idList  = new ArrayList<Integer>();

	/**
	 * 跳到设置时段页面
	 * @param context
	 * @param tab_index 跳到时间段选中滑动到对应的tab
	 */
    public static void startActivity(Context context, int tab_index){
		// The intent is built on the application context and flagged FLAG_ACTIVITY_NEW_TASK, so
		// callers may pass a context that is not an Activity.
		Intent intent = new Intent(MyApplication.getInstance(), SettingOntimeActivity.class);
		intent.putExtra("tab_index", tab_index);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_ontime);
		// Only starts the network load; the views and listeners are set up later, in the success
		// callback.
		initView();
	}

	@Override
	protected void findViewById() {
		//获取tabIndex
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("tab_index")) {
				tabIndex = intent.getIntExtra("tab_index", 0);
			}
		}

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置在线时段");
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_ok = (TextView) findViewById(R.id.ib_ok);
		ib_ok.setVisibility(View.VISIBLE);

		FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);

		// One tab per name, with a 1-based id: the third name gets id 3.
		String[] tabsStr = StringUtils.getStringArray(R.array.weeklist_tab_names);
		for (int i = 0; i < tabsStr.length; i++) {
			Bundle bundle = new Bundle();
			bundle.putInt("id",i+1);
			bundle.putSerializable("list", (Serializable) idList);
			FragmentPagerItem pagerItem = FragmentPagerItem.of(tabsStr[i], WeekSettingFragment.class, bundle);
			creator.add(pagerItem);
		}
		mAdapter = new SettingTimeAdapter(getSupportFragmentManager(),creator.create());
		pager = (ViewPager) findViewById(R.id.pager_weeks_category);
		tab = (SmartTabLayout) findViewById(R.id.tabs_weeks_category);
		pager.setAdapter(mAdapter);
		// Keeps every tab's fragment alive off screen, so onClick can read all of them when
		// saving, not just the visible ones.
		pager.setOffscreenPageLimit(mAdapter.getCount());
		tab.setViewPager(pager);
		pager.setCurrentItem(tabIndex);
		// The listener is set on the tab layout, which forwards page changes from the pager it is
		// bound to.
		tab.setOnPageChangeListener(this);
	}

	@Override
	protected void initView() {
		getTimeStatus();
	}

    /**
     * 获取时段信息
     */
	private void getTimeStatus(){

		ToastUtils.startProgressDialog(this,"正在加载数据");

		// A network type of 0 aborts before any request is sent, after closing the dialog just
		// opened.
		if (TUtils.getNetType(MyApplication.getInstance()) == 0) {
			ToastUtils.stopProgressDialog();
			ToastUtils.showMessage("网络连接失败", SettingOntimeActivity.this);
			return;
		}
		NetworkTask.getInstance().getTimeInfo(MyApplication.getInstance().getAccessToken(), new ResponseCallback<GetTimeIdInfoBean>(new TypeToken<JsonBean<GetTimeIdInfoBean>>(){}.getType()) {

			@Override
			public void onSuccess(GetTimeIdInfoBean obj) {
				ToastUtils.stopProgressDialog();
				// idList must be assigned before findViewById so the tab bundles carry the
				// server's ids; listeners come last, once the views they attach to exist.
				idList = obj.getTime_id();
				findViewById();
				initListener();
			}

			@Override
			public void onFail( String status,String msg ){
				ToastUtils.stopProgressDialog();
				ToastUtils.showMessage(msg, SettingOntimeActivity.this);
			}

			@Override
			public void onRequestFail(){
				ToastUtils.stopProgressDialog();
				ToastUtils.showMessage("加载失败", SettingOntimeActivity.this);
			}

		});
	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
		ib_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_ok:
			String idStrTmp = "";
			StringBuffer sb = new StringBuffer();
			// For tabs returning "1", "" and "3", non-last tabs append only non-empty ids plus a
			// comma and the last appends as is, giving "1,3"; if the last is empty, "1," is
			// produced and trimmed below.
			for (int i = 0;i<mAdapter.getCount(); i++) {
				 idStrTmp = ((WeekSettingFragment) mAdapter.getFragmentByPosition(i)).getWeekId();

				if (i == mAdapter.getCount() - 1) {
					sb.append(((WeekSettingFragment) mAdapter.getFragmentByPosition(i)).getWeekId());
				}else {
					if(!TextUtils.isEmpty(((WeekSettingFragment) mAdapter.getFragmentByPosition(i)).getWeekId())){
						sb.append(((WeekSettingFragment) mAdapter.getFragmentByPosition(i)).getWeekId()+",");
					}
				}
			}

			// Removes the comma left when the last tab adds nothing, so the string never ends with
			// a separator.
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
				sb.deleteCharAt(sb.length() - 1);
			}
			String idStr = sb.toString();
			saveTimeInfo(idStr);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存时段信息
	 */
	private void saveTimeInfo(final String timeId) {
		ToastUtils.startProgressDialog(this,"正在保存中");
		if (TUtils.getNetType(this) == 0) {
			ToastUtils.stopProgressDialog();
			ToastUtils.showMessage("网络连接失败", SettingOntimeActivity.this);
			return;
		}

		NetworkTask.getInstance().saveTimeInfo(MyApplication.getInstance().getAccessToken(), timeId, new ResponseCallback(new TypeToken<JsonBean>(){}.getType()) {
			// On success, first posts Integer 101 on the default EventBus for any subscribers,
			// then closes the dialog and finishes.
			@Override
			public void onSuccess(Object obj) {
				//在线状态设置需要处理
				EventBus.getDefault().post(new Integer(101));

				ToastUtils.stopProgressDialog();
				ToastUtils.showMessage("保存成功", SettingOntimeActivity.this);

				finish();
			}

			@Override
			public void onFail(String status, String msg) {
				ToastUtils.stopProgressDialog();
				ToastUtils.showMessage(msg, SettingOntimeActivity.this);
			}

			@Override
			public void onRequestFail() {
				ToastUtils.stopProgressDialog();
				ToastUtils.showMessage("保存失败", SettingOntimeActivity.this);
			}

		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if (mAdapter != null) {
			//保证 up to date
			WeekSettingFragment page = (WeekSettingFragment) mAdapter.getPage(position);
			// Only pages not yet loaded are refreshed on selection, so going back to a tab does
			// not reload it.
			if (!page.isHasLoaded()) {
				page.onRefresh();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
