package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * One member's share of an order's income: name and percent (of the part left after the
 * platform's share).
 */
public class Percent_docBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private int percent;

	public String getName() {
		return name;
	}

	public int getPercent() {
		return percent;
	}
}
