/*
 * Holds a city's name and district list as mutable fields; both stay null until set, and
 * getDistrictList returns the stored list itself, so changes to it show here.
 */
package com.meldenor.app2.json.bean.base;

import java.util.List;

/**
 * A city read from assets/province_data.xml, with its districts.
 */
public class CityBean {

	private String name;
	private List<DistrictBean> districtList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DistrictBean> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<DistrictBean> districtList) {
		this.districtList = districtList;
	}
}
