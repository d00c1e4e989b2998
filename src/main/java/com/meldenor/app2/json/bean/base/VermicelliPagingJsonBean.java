package com.meldenor.app2.json.bean.base;

/**
 * Paged payload with a page count: {"pagecount":3,"list":[...]}. pagecount is the number of pages,
 * so callers stop asking for more when the page index reaches it. T is the list type.
 */
public class VermicelliPagingJsonBean<T> {

	private int pagecount;
	private T list;

	public int getPagecount() {
		return pagecount;
	}

	public T getList() {
		return list;
	}
}
