package com.meldenor.app2.json.bean;

/**
 * A push message posted on the EventBus; type says what it is about (103 a new order to grab).
 */
public class PushBean {

	private int type;

	public int getType() {
		return type;
	}
}
