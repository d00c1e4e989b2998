/*
 * Parses the response body straight into beanClass and dispatches on the bean's status field.
 * "200" goes to the abstract success, and any other status goes to onFail with the bean's message.
 * A null entity or any exception, including one thrown by success, goes to onRequestFail.
 */
package com.meldenor.app2.http.utils;

import com.google.gson.Gson;
import com.meldenor.app2.json.bean.BaseParseBean;
import com.meldenor.app2.yjk.utils.LogUtil;

public abstract class ParseResponse<T extends BaseParseBean> extends ResponseCallback {

	private Class<T> beanClass;

	public ParseResponse(Class<T> beanClass) {
		// Passes a null type because parsing here uses beanClass instead.
		super(null);
		this.beanClass = beanClass;
	}

	@Override
	public void getData(MHttpEntity httpEntity) {
		try {
			if (null != httpEntity) {

				String json = new String(httpEntity.getData(), "utf-8");
				LogUtil.i("json",json);

				T result = new Gson().fromJson(json,beanClass);
				if("200".equals(result.status)){
					//请求成功
					success(result);
				}else {
					//数据有误
					onFail(result.status, result.msg);
				}

			} else {
				// 请求失败
				onRequestFail();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				onRequestFail();
			} catch (Exception e2) {
			}

		}
	}

	@Override
	public void onSuccess(Object data) {
	}
	
	public abstract void success(T data);
}
