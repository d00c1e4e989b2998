package com.meldenor.app2.json.bean;

/**
 * A consultation time slot as the week settings screen shows it: id of the slot, its text and
 * whether it is chosen.
 */
public class SettingTimeBean {

	private String id;
	private String descriptions;
	private boolean isChecked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(String descriptions) {
		this.descriptions = descriptions;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
