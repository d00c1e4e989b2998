/*
 * Displays a single web page whose url, title and optional share text come from the launching
 * Intent, with a progress bar tracking the load and a share button that opens a ShareDialog.
 * onCreate binds the views first. getIntentData then reads the extras and calls loadUrl, initView
 * uses the title, and webViewSetting configures the WebView and attaches its clients. Leaving the
 * screen posts event 104 on EventBus when the isRefresh extra was true.
 */
package com.meldenor.app2.activity.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.widget.dialog.ShareDialog;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class PubWebViewActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton ib_back;
	private WebView mWebView;
	private WebSettings webseting;
	private TextView tv_share;
	private TextView tv_title;
	private ShareDialog shareDialog;
	private String title;
	private String url = "";
	private String str_share;
	private String strEnable;
	private ProgressBar progressBar_loading;
	private boolean isRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pubwebview);
		findViewById();
		// Must follow findViewById, since it uses tv_share and mWebView, and must come before
		// initView, which reads title.
		getIntentData();
		initView();
		initListener();
		webViewSetting();

	}

	@Override
	protected void findViewById() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		mWebView = (WebView) findViewById(R.id.pub_webview);
		findViewById(R.id.tv_left).setVisibility(View.GONE);
		ib_back.setVisibility(View.VISIBLE);
		tv_share = (TextView) findViewById(R.id.tv_right);
		tv_share.setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		progressBar_loading = (ProgressBar) findViewById(R.id.pro_loading);
	}

	@Override
	protected void initView() {
		tv_share.setBackgroundResource(R.drawable.share);
		// A missing or empty title extra falls back to the default web title string.
		tv_title.setText(TextUtils.isEmpty(title) ? getString(R.string.str_defaultWebTitle) : title);
	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
		tv_share.setOnClickListener(this);
	}

	public void getIntentData() {
		if (getIntent() != null) {
			title = getIntent().getStringExtra("title");
			url = getIntent().getStringExtra("url");
			str_share = getIntent().getStringExtra("shareContent");
			strEnable = getIntent().getStringExtra("strEnable");
			isRefresh = getIntent().getBooleanExtra("isRefresh", false);
			// The share button is shown only when a shareContent extra is present and non-empty.
			if (!StringUtils.isEmpty(str_share)) {
				tv_share.setVisibility(View.VISIBLE);
			} else {
				tv_share.setVisibility(View.GONE);
			}
		}
		LogUtil.i("PubWebViewActivity", url);
		mWebView.loadUrl(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void webViewSetting() {
		webseting = mWebView.getSettings();
		webseting.setSupportZoom(true);
		webseting.setBuiltInZoomControls(false);
		webseting.setUseWideViewPort(true);// 调整到适合webview的大小
		webseting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 排版适应屏幕
		// The cache-first mode is set only when no connection is detected; when online, the
		// WebView keeps its default cache mode.
		if (TUtils.getNetType(getApplicationContext()) == 0) {// 没网的时候用缓存
			webseting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存
		}
		webseting.setDefaultTextEncodingName("UTF-8");
		webseting.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar_loading.setProgress(newProgress);
				// Example: with a max of 100, progress 60 keeps the bar visible and progress 100
				// hides it.
				if (newProgress >= progressBar_loading.getMax()) {
					progressBar_loading.setVisibility(View.GONE);
				} else {
					progressBar_loading.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The WebView is hidden, emptied of child views and destroyed before the activity's own
		// teardown runs.
		mWebView.setVisibility(View.GONE);
		mWebView.removeAllViews();
		mWebView.destroy();
		super.onDestroy();
	}

	/**
	 * Keeps link navigation inside this WebView: each requested url is loaded here, and returning
	 * true tells WebView the navigation is handled.
	 */
	class MWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			mWebView.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			// A non-empty strEnable extra blocks sharing and is shown as a toast instead.
			if (strEnable != null && !"".equals(strEnable)) {
				ToastUtils.showMessage(strEnable, getApplicationContext());
				return;
			}
			// The dialog is built on the first tap and reused afterwards.
			if (null == shareDialog) {
				shareDialog = new ShareDialog(this, str_share, "");
			}
			shareDialog.show();
			break;
		case R.id.ib_back:
			// The toolbar back button first steps back through page history; only when there is no
			// history left does it post 104 (if isRefresh is set) and close.
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				if (isRefresh) {
					EventBus.getDefault().post(104);
				}
				finish();
			}
			break;
		}

	}
	
	@Override
	public void onBackPressed() {
		// Unlike the toolbar button, the system back key closes the activity directly without
		// stepping through page history, posting the same 104 event when isRefresh is set.
		super.onBackPressed();
		if (isRefresh) {
			EventBus.getDefault().post(104);
		}
	}

}
