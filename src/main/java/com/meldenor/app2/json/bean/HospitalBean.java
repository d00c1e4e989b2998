package com.meldenor.app2.json.bean;

/**
 * A hospital found by name in the hospital search.
 */
public class HospitalBean {

	private String name;

	public String getName() {
		return name;
	}
}
