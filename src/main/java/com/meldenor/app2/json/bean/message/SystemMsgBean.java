package com.meldenor.app2.json.bean.message;

/**
 * Reply of /api/information/count: count is the number of unread messages of the type asked for.
 */
public class SystemMsgBean {

	private int count;

	public int getCount() {
		return count;
	}
}
