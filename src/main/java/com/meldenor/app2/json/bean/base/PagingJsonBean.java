package com.meldenor.app2.json.bean.base;

/**
 * Paged payload of the order lists: {"list":[...]}. T is the list type, e.g. List&lt;OrderBean&gt;.
 */
public class PagingJsonBean<T> {

	private T list;

	public T getList() {
		return list;
	}
}
