package com.meldenor.app2.json.bean;

/**
 * A service type the income list can be filtered by: s_id is sent as server_type, s_value is its
 * name (read through getS_value or getA_valua).
 */
public class ServiceTypeBean {

	private int s_id;
	private String s_value;

	public int getS_id() {
		return s_id;
	}

	public String getS_value() {
		return s_value;
	}

	public String getA_valua() {
		return s_value;
	}
}
