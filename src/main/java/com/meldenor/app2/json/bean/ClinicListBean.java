package com.meldenor.app2.json.bean;

/**
 * A clinic in the manager's clinic list, with its unread counts. last_login is
 * "yyyy/MM/dd HH:mm:ss"; message_order_id is the order the newest message belongs to.
 */
public class ClinicListBean {

	private String id;
	private String name;
	private String avatar;
	private String last_login;
	private int messagecount;
	private int ordercount;
	private int waitservicecount;
	private String message_order_id;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLast_login() {
		return last_login;
	}

	public int getMessagecount() {
		return messagecount;
	}

	public int getOrdercount() {
		return ordercount;
	}

	public int getWaitservicecount() {
		return waitservicecount;
	}

	public String getMessage_order_id() {
		return message_order_id;
	}
}
