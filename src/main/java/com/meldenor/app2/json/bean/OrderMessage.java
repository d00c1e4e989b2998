package com.meldenor.app2.json.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * A message left on an order, or a doctor's advice. type tells the sender (5 user, 10 doctor,
 * 15 administrator); img_hrefs is a comma-separated list of picture URLs; created_at is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class OrderMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private int type;
	private String realname;
	private String avatar;
	private String content;
	private String img_hrefs;
	private String created_at;

	public int getType() {
		return type;
	}

	public String getRealname() {
		return realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The pictures of img_hrefs as a list, or null when there are none.
	 */
	public List<String> getImg_hrefsList() {
		if (!TextUtils.isEmpty(img_hrefs)) {
			return Arrays.asList(img_hrefs.split(","));
		}
		return null;
	}

	public String getCreated_at() {
		return created_at;
	}
}
