package com.meldenor.app2.adapter;

import android.view.View;

/**
 * 适配器 添加删除计算器的通用接口
 */
public interface IAdapterListener {
	/**
	 * 局部刷新 
	 * @param view 触发事件的view
	 * @param id 事件触发的id 作为不同事件判断同一方法处理的出口
	 * @param o 待请求处理 操作的参数
	 */
	public void onAdapterEnentsCome(View view, int id, Object o);
}
