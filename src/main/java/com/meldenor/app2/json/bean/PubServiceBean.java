package com.meldenor.app2.json.bean;

/**
 * A platform service (公共服务) a doctor or clinic can add: its id, used as service_id, and its
 * name.
 */
public class PubServiceBean {

	private int id;
	private String service_name;

	public int getId() {
		return id;
	}

	public String getService_name() {
		return service_name;
	}
}
