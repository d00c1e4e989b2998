package com.meldenor.app2.json.bean;

/**
 * A clinic type the manager can pick (1 clinic, 2 hospital, ...).
 */
public class ClinicTypeBean {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
