package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * An uploaded certification picture. type names the document (3 practice certificate first page,
 * 4 institution licence, 5/7 legal representative ID front/back, 8 manager ID, 9 ID card, ...);
 * state "0" means not set yet; file_url is the picture.
 */
public class AuthenticationInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int type;
	private String state;
	private String file_url;

	public int getType() {
		return type;
	}

	public String getState() {
		return state;
	}

	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}
}
