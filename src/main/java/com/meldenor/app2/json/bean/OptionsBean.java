package com.meldenor.app2.json.bean;

/**
 * An entry of the chat filter popup: an icon (drawable resource id) and its title.
 */
public class OptionsBean {

	private int ico;
	private String title;

	public OptionsBean(int ico, String title) {
		this.ico = ico;
		this.title = title;
	}

	public int getIco() {
		return ico;
	}

	public String getTitle() {
		return title;
	}
}
