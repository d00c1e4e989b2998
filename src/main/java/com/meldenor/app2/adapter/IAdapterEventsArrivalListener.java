package com.meldenor.app2.adapter;

import android.view.View;

/**
 * 适配器公用回调接口
 */
public interface IAdapterEventsArrivalListener {
	/**
	 * 适配器事件触发时的回调方法
	 * @param id 回调方法的Id 用来区分是什么事件
	 * @param view fragment 适配器adapter对应的parent控件
	 * @param object 待处理参数
	 */
	public void onAdapterEventsArrival(int id, View view, Object object);
}
