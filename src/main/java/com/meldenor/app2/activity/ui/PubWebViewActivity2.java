/*
 * Presents a tabbed pager of web pages, one tab per ArticleTypeBean channel fetched from the
 * network with type "4"; every tab shows a PubwebViewFragment for the same url extra. onCreate
 * binds views and listeners and starts the channel request. Only the request's success callback
 * stores the channel list and calls initView, which styles the tabs and then runs getIntentData to
 * build the channel adapter and the fragment pages. Selecting a page moves the current flag
 * between channel beans, and the fragment map, channel list and adapters are shared across these
 * steps.
 */
package com.meldenor.app2.activity.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseFragmentActivity;
import com.meldenor.app2.adapter.ChannelAdapter;
import com.meldenor.app2.adapter.InformationFragmentViewPagerAdapter;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ArticleTypeBean;
import com.meldenor.app2.json.bean.ConversationBean;
import com.meldenor.app2.json.bean.InformationTypeBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.CustomViewPager;
import com.meldenor.app2.widget.tab.PagerSlidingTabStrip;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PubWebViewActivity2 extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
	private Intent intent;
	private ImageButton ib_back, button_more_columns;
	private TextView tv_title;
	private PagerSlidingTabStrip tabs;
	private CustomViewPager viewPager;
	private List<InformationTypeBean> inflist = new ArrayList<InformationTypeBean>();
	private HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
	private InformationFragmentViewPagerAdapter informationFragmentViewPagerAdapter;
	private int currentPosition = 1;
	private ConversationBean conversationBean;
	public String title;
	private BaseAdapter adapter;
	/**
	 * Replaced wholesale by the list from a successful request, so adapters built afterwards wrap
	 * that new list.
	 */
	private List<ArticleTypeBean> informationChannelList2 = new ArrayList<ArticleTypeBean>();// 频道列表
	private HttpRequest httpRequest;
	private LinearLayout layout_channel;
	private RelativeLayout layout_prompt;
	/**
	 * The channel currently flagged as current, kept so that its flag can be cleared when another
	 * page is selected.
	 */
	private ArticleTypeBean articleTypeBean;
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_information);
		findViewById();
		initListener();
		// Sets a default label before any network result arrives; getIntentData sets the title
		// again once channels have loaded.
		title = getIntent().getStringExtra("title");
		tv_title.setText(StringUtils.isEmpty(title) ? "资讯" : title);
		// Requests channels of type "4"; nothing below the toolbar is set up until this request
		// succeeds.
		getChannellsit2("4");
	}

	@Override
	protected void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		viewPager = (CustomViewPager) findViewById(R.id.vp_information);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		button_more_columns = (ImageButton) findViewById(R.id.button_more_columns);
		layout_prompt = (RelativeLayout) findViewById(R.id.layout_prompt);// 频道提示
		layout_channel = (LinearLayout) findViewById(R.id.layout_channel);// 频道列表
	}

	@Override
	protected void initView() {
		viewPager.setViewTouchMode(false);
		tabs.setTextColorResource(R.color.order_tab_normal_textColor);
		tabs.setIndicatorColorResource(R.color.green);
		tabs.setDividerColorResource(R.color.white);
		tabs.setTextSizeTypeface(14, null, Typeface.NORMAL);
		tabs.setUnderlineHeight(0);
		tabs.setIndicatorHeight(10);
		// Runs last, so the tabs are styled before initFragment binds them to the pager.
		getIntentData();
	}

	public void getIntentData() {
		if (getIntent() != null) {
			title = getIntent().getStringExtra("title");
			url = getIntent().getStringExtra("url");
			conversationBean = (ConversationBean) getIntent()
					.getSerializableExtra("conversationBean");
			if (inflist != null && !inflist.isEmpty()) {
				informationTypeBean = inflist.get(0);
				inflist.get(0).setCurrent(true);
			}
			// The channel adapter and the pages are both built from informationChannelList2, so
			// they must run after the request has replaced it.
			setChannelAdapter();
			initFragment();
		}
		if (StringUtils.isEmpty(title)) {
			tv_title.setText("资讯");
		} else {
			tv_title.setText(title);
		}

	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
		button_more_columns.setOnClickListener(this);
		tabs.setOnPageChangeListener(this);
	}

	public void initFragment() {
		// Each channel index gets its own fragment, all loading the same url; for example, three
		// channels give keys 0, 1 and 2. Entries are put over existing keys rather than the map
		// being cleared first.
		for (int i = 0; i < informationChannelList2.size(); i++) {
			fragments.put(i, new PubwebViewFragment(url));
		}
		// The pager adapter is created on the first call and only notified on later calls.
		if (informationFragmentViewPagerAdapter == null) {
			informationFragmentViewPagerAdapter = new InformationFragmentViewPagerAdapter(
					getSupportFragmentManager(), fragments, informationChannelList2, this);
			viewPager.setAdapter(informationFragmentViewPagerAdapter);
		} else {
			informationFragmentViewPagerAdapter.notifyDataSetChanged();
		}
		// Bound only after the pager has an adapter, since the tab strip takes its tabs from the
		// pager.
		tabs.setViewPager(viewPager);
	}

	public void setChannelAdapter() {
		// Created on the first call and notified on later ones.
		if (adapter == null) {
			adapter = new ChannelAdapter(this, informationChannelList2);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.button_more_columns:
			button_more_columns.setClickable(false);
			if (button_more_columns.getRotation() % 360 == 0) {
			}
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Moves the pager to the tapped position, so the item order is taken to match the page
		// order.
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Moves the current flag: the previous channel is cleared, the newly selected one is set
		// and remembered, and the channel adapter is notified. Example: going from page 0 to page
		// 2 clears channel 0 and flags channel 2.
		currentPosition = position;
		if (articleTypeBean != null) {
			articleTypeBean.setIsCurrent(false);
		}
		informationChannelList2.get(currentPosition).setIsCurrent(true);
		articleTypeBean = informationChannelList2.get(currentPosition);
		setChannelAdapter();
		viewPager.setCurrentItem(position);
	}

	private void getChannellsit2(String type) {
		if (this == null) {
			return;
		}
		if (TUtils.getNetType(this) == 0) {
			ToastUtils.showMessage("未连接网络", this);
			return;
		}
		// Any earlier channel request is cancelled before this one starts; the same field is
		// cancelled again in onDestroy.
		if (httpRequest != null) {
			httpRequest.cancel();
		}
		httpRequest = NetworkTask.getInstance().getChannellsit2(
				"access_token", type,
				new ResponseCallback<List<ArticleTypeBean>>(
						new TypeToken<JsonBean<List<ArticleTypeBean>>>() {
						}.getType()) {

					@Override
					public void onSuccess(List<ArticleTypeBean> obj) {
						// the tabs are set up only once the channel list has arrived
						informationChannelList2 = obj;
						initView();
					}

					@Override
					public void onFail(String status, String msg) {
						ToastUtils.showMessage(
								TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail)
										: msg, PubWebViewActivity2.this);
					}

					@Override
					public void onRequestFinish() {
						super.onRequestFinish();
					}

					@Override
					public void onRequestFail() {
						ToastUtils.showMessage(
								getString(R.string.str_loadDataFail),
								PubWebViewActivity2.this);
					}

				});
	}

	@Override
	protected void onDestroy() {
		// Cancels any outstanding channel request before the activity is torn down.
		if (httpRequest != null) {
			httpRequest.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Set in getIntentData from the first entry of inflist when that list is non-empty.
	 */
	InformationTypeBean informationTypeBean = null;

}
