/*
 * Holds one patient user's profile as parsed from JSON. Setters cover id, realname, mobile, avatar
 * and verified, so a screen can update those in place, while sex, birthday and the chat username
 * can only be read.
 */
package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * A patient user (member): identity, chat account and profile. sex is 0 female, 1 male; birthday
 * is "yyyy-MM-dd"; verified 1 means real-name verified.
 */
public class MemberBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String realname;
	private String mobile;
	private String avatar;
	/**
	 * Sex and verified are ints, so an untouched value is 0, which reads as female and as not
	 * verified.
	 */
	private int sex;
	private String birthday;
	private int verified;
	private String easemobusername;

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

	public int getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public int getVerified() {
		return verified;
	}

	public void setVerified(int verified) {
		this.verified = verified;
	}

	public String getEasemobusername() {
		return easemobusername;
	}
}
