package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * A phone contact matched against the service's users: is_register 1 means the number belongs to
 * a registered user (who can be added as a friend), otherwise the person can be invited.
 */
public class ServiceMobileCommunicationBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String realname;
	private String mobile;
	private String avatar;
	private int is_register;

	public String getRealname() {
		return realname;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getIs_register() {
		return is_register;
	}
}
