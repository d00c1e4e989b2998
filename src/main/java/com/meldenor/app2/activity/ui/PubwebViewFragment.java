/*
 * Shows one web page inside a fragment and keeps its url in the fragment arguments, so a recreated
 * instance can read it again. onCreateView reads the url, inflates the layout, binds the WebView
 * and progress bar, and applies settings and clients before it loads the page. Link taps stay
 * inside the same WebView, and the progress bar hides once loading reaches its maximum.
 */
package com.meldenor.app2.activity.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.meldenor.app2.R;
import com.meldenor.app2.fragment.base.BaseFragment;
import com.meldenor.app2.yjk.utils.TUtils;

public class PubwebViewFragment extends BaseFragment{
	
	View myWebView;

	private WebView mWebView;

	private WebSettings webseting;

	private ProgressBar progressBar_loading;

	
	String url;

	/** The framework restores the fragment through this constructor, with the url in its arguments. */
	public PubwebViewFragment() {
	}

	/**
	 * Stores url in the arguments Bundle rather than only in a field, because the arguments are
	 * what a restored fragment gets back.
	 */
	public PubwebViewFragment(String url) {
		Bundle arguments = new Bundle();
		arguments.putString("url", url);
		setArguments(arguments);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		url = getArguments().getString("url");
		// Inflated without a parent; the returned view is attached by the fragment manager.
		myWebView = inflater.inflate(R.layout.layout_pubwebviewfragment, null);
		findViewById(myWebView);
		// Settings and clients are applied before initView starts the load.
		webViewSetting();
		initView(myWebView);
		return myWebView;
	}
	
	@Override
	protected void findViewById(View view) {
		// Searches the myWebView field instead of the view parameter, so it must run after
		// myWebView is assigned.
		mWebView = (WebView) myWebView.findViewById(R.id.pub_webview);
		progressBar_loading = (ProgressBar) myWebView.findViewById(R.id.pro_loading);
	}

	@Override
	protected void initView(View view) {
		mWebView.loadUrl(url);
	}

	@Override
	protected void initListener() {
		
		
	}

	public void webViewSetting() {
		webseting = mWebView.getSettings();
		webseting.setSupportZoom(true);
		webseting.setBuiltInZoomControls(false);
		webseting.setUseWideViewPort(true);// 调整到适合webview的大小
		webseting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 排版适应屏幕
		// Uses the activity context for the connectivity check; cache-first loading is set only
		// when no connection is detected.
		if (TUtils.getNetType(getActivity()) == 0) {// 没网的时候用缓存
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
				if (newProgress >= progressBar_loading.getMax()) {
					progressBar_loading.setVisibility(View.GONE);
				} else {
					progressBar_loading.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Loads each navigated url in this same WebView and returns true to mark the navigation as
	 * handled.
	 */
	class MWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			mWebView.loadUrl(url);
			return true;
		}
	}
}
