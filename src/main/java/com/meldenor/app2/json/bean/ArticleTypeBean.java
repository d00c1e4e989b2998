package com.meldenor.app2.json.bean;

/**
 * An article category (a tab of the information and help centers). last_public_time is the time of
 * its newest article, compared with the stored one to show the red dot; isCurrent marks the tab on
 * screen and is not in the JSON.
 */
public class ArticleTypeBean {

	private int id;
	private String name;
	private String last_public_time;
	private transient boolean isCurrent;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLast_public_time() {
		return last_public_time;
	}

	public boolean isCurrent() {
		return isCurrent;
	}

	public void setIsCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}
}
