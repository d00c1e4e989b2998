package com.meldenor.app2.json.bean.base;

/**
 * The reply frame of every app API: {"status":"200","msg":"...","data":...}. status is a String
 * ("200" on success), data is the payload of type T. Beans parsed straight from a reply extend
 * JsonBean&lt;Self&gt;, so the payload arrives in getData().
 */
public class JsonBean<T> {

	private String status;
	private String msg;
	private T data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
