package com.meldenor.app2.json.bean;

/**
 * An information channel of /api/channel/list: its id and name.
 */
public class InformationChannelBean {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
