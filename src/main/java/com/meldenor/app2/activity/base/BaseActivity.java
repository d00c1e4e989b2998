/*
 * Base for the app's activities: each one adds itself to the static MyApplication.list in onCreate
 * and removes itself in onDestroy, and it reports resume and pause to MobclickAgent. It also holds
 * one lazily built progress dialog and one HttpRequest that onDestroy cancels. Subclasses fill in
 * the three empty view hooks.
 */
package com.meldenor.app2.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.widget.dialog.DefineCustomProgressDialog;
import com.meldenor.app2.yjk.utils.Res;
import com.meldenor.app2.yjk.utils.compartor.AppUtil;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Built on the first showDialog call and then reused, so each activity has at most one
	 * progress dialog.
	 */
	private DefineCustomProgressDialog dialog;
	protected HttpRequest httpRequest;
	protected Res res = Res.getInstance();
	protected TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.list.add(this);
	}
	protected void findViewById(){}
	protected void initView(){}
	protected void initListener(){}

	/**
	 * Reuses an existing dialog without resetting its text, so after showDialog(String) it keeps
	 * that earlier message.
	 */
	protected void showDialog(){
		if(dialog == null){
			dialog = DefineCustomProgressDialog.createDialog(this).setMessage(getString(R.string.str_loading));
		}
		try {
			dialog.show();

		}catch (Exception e){

		}
	}
	protected void showDialog(String msg){
		if(dialog == null){
			dialog = DefineCustomProgressDialog.createDialog(this).setMessage(msg);
		}
		// Set on every call, because a reused dialog would otherwise still show the text it was
		// built with.
		dialog.setMessage(msg);
		try {
			dialog.show();

		}catch (Exception e){

		}
	}
	protected void disMissDialog(){
		if(dialog != null && dialog.isShowing()){
			try {
				dialog.dismiss();
			}catch (Exception e){

			}
		}
	}

	protected void doNetWorkTask(int id) {
		if (httpRequest != null)
			httpRequest.cancel();
	}
	protected void doNetWorkTask() {

		if (httpRequest != null)
			httpRequest.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpRequest != null)
			httpRequest.cancel();
		disMissDialog();
		MyApplication.list.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(!MyApplication.getInstance().isActive()){
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Marks the app inactive only when AppUtil reports it is out of the foreground, since one
		// activity stopping can just mean another took its place.
		if(!AppUtil.isAppOnForeground(getApplicationContext())){
			MyApplication.getInstance().setIsActive(false);
		}
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
