package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * A gift the doctor can claim: id and type identify it, receive is 1 once it has been claimed.
 */
public class GiftBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int type;
	private String name;
	private String descriptions;
	private int receive;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public int getReceive() {
		return receive;
	}

	public void setReceive(int receive) {
		this.receive = receive;
	}
}
