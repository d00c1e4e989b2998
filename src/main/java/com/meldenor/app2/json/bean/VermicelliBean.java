package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * A fan (粉丝) of the doctor: a member who follows them. verified 1 means real-name verified;
 * sortLetters is the first pinyin letter used to sort the list and is not in the JSON.
 */
public class VermicelliBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String realname;
	private String mobile;
	private String avatar;
	private int verified;
	private String sortLetters;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getVerified() {
		return verified;
	}

	public void setVerified(int verified) {
		this.verified = verified;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
