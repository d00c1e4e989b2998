/*
 * Combines a map of medicine entries keyed by Integer with a list of medicine types. Both are
 * returned as the same objects that were set.
 */
package com.meldenor.app2.json.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MedicineMergeBean implements Serializable{
	
	private Map<Integer, MedicineBean> medicine;
	private List<MedicineTypeBean> type_list;
	public Map<Integer, MedicineBean> getMedicine() {
		return medicine;
	}
	public void setMedicine(Map<Integer, MedicineBean> medicine) {
		this.medicine = medicine;
	}
	public List<MedicineTypeBean> getType_list() {
		return type_list;
	}
	public void setType_list(List<MedicineTypeBean> type_list) {
		this.type_list = type_list;
	}

}
