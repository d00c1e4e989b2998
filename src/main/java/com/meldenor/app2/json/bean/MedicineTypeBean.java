package com.meldenor.app2.json.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A drug category of a pharmacy: its id, name and the ids of its drugs (keys of
 * MedicineMergeBean.medicine). isSelect marks the category on screen and is not in the JSON.
 */
public class MedicineTypeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private List<Integer> medicine_ids;
	private boolean isSelect;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Integer> getMedicine_ids() {
		return medicine_ids;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
