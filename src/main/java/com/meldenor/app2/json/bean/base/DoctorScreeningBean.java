package com.meldenor.app2.json.bean.base;

/**
 * An entry of the order screening list of a clinic (a doctor or a service): id, name and type are
 * sent back as the order filter; select marks the entry chosen in the popup and is not in the JSON.
 */
public class DoctorScreeningBean {

	private int id;
	private String name;
	private int type;
	private transient boolean select;

	public DoctorScreeningBean(int id, String name, int type, boolean select) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.select = select;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
