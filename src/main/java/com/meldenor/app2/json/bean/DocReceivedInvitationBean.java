package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * An invitation a clinic sent the doctor to join it. state: 0 pending, 10 refused, 20 accepted.
 * The counts are the unread messages, new orders and orders waiting for service in that clinic;
 * message_order_id is the order the newest message belongs to. Saved with SPUtil.saveObjectExt as
 * the current clinic, hence Serializable; equal by id.
 */
public class DocReceivedInvitationBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int state;
	private String created_at;
	private String manager_name;
	private ClinicBean clinic;
	private int messagecount;
	private int ordercount;
	private int waitservicecount;
	private String message_order_id;

	public int getId() {
		return id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getManager_name() {
		return manager_name;
	}

	public ClinicBean getClinic() {
		return clinic;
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

	/** The same invitation (by id), so the current clinic read back from storage is found in a new list. */
	@Override
	public boolean equals(Object o) {
		return o instanceof DocReceivedInvitationBean && ((DocReceivedInvitationBean) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
