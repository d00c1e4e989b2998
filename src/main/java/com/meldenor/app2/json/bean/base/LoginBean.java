package com.meldenor.app2.json.bean.base;

import com.meldenor.app2.MyApplication;
import com.meldenor.app2.yjk.utils.SPUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * OAuth password-grant reply of /oauth/auth: access_token and its lifetime expires_in in seconds.
 * Kept in MyApplication and saved with SPUtil.saveObjectExt, hence Serializable.
 */
public class LoginBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String access_token;
	private int expires_in;

	public String getAccess_token() {
		return access_token;
	}

	public int getExpires_in() {
		return expires_in;
	}

	/**
	 * Records when the token runs out: now plus expires_in seconds, in milliseconds, under
	 * "failureTime". HttpRequest and HeatService renew the token once that moment is reached; the time is
	 * read from the same clock as theirs (new Date()).
	 */
	public static void failureToeken(LoginBean loginBean) {
		long failureTime = new Date().getTime() + loginBean.getExpires_in() * 1000L;
		SPUtil.putLong(MyApplication.getInstance(), "failureTime", failureTime);
	}
}
