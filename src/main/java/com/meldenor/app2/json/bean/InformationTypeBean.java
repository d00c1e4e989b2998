package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * A channel (department) of a conversation's channel_type list. current marks the channel shown
 * on screen and is not in the JSON.
 */
public class InformationTypeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean current;

	public void setCurrent(boolean current) {
		this.current = current;
	}
}
