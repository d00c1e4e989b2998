/*
 * The single entry point through which HttpRequest hands a response entity to its callback.
 */
package com.meldenor.app2.http.utils;

public interface ResponseCallbackInterface<T> {

	/**
	 * 获得返回的数据
	 */
	public void getData(MHttpEntity httpEntity);
}
