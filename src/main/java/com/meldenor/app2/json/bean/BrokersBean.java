package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * The signed-in clinic manager (broker): identity, account balance and chat account. id is kept as
 * a String (callers parse it); change_avatar 1 means the avatar may be changed.
 */
public class BrokersBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String realname;
	private String mobile;
	private String avatar;
	private int change_avatar;
	private double balance;
	private String easemobusername;
	private String link;

	public String getId() {
		return id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getChange_avatar() {
		return change_avatar;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getEasemobusername() {
		return easemobusername;
	}

	public String getLink() {
		return link;
	}
}
