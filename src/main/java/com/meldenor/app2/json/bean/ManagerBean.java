package com.meldenor.app2.json.bean;

/**
 * An administrator of a clinic. id is kept as a String, as the manager id of BrokersBean is;
 * last_login is the time of the last sign-in.
 */
public class ManagerBean {

	private String id;
	private String realname;
	private String mobile;
	private String avatar;
	private String last_login;

	public String getId() {
		return id;
	}

	public String getRealname() {
		return realname;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLast_login() {
		return last_login;
	}
}
