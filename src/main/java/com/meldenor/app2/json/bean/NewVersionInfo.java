package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * The newest app version: version (compared with the installed one), version_url (the APK),
 * remark (what changed) and force_update (1 the update cannot be skipped).
 */
public class NewVersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String version;
	private String version_url;
	private String remark;
	private int force_update;

	public String getVersion() {
		return version;
	}

	public String getVersion_url() {
		return version_url;
	}

	public String getRemark() {
		return remark;
	}

	public int getForce_update() {
		return force_update;
	}
}
