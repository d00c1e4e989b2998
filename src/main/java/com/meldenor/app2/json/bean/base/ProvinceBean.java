/*
 * Holds a province's name and city list as mutable fields; both stay null until set, and
 * getCityList hands back the stored list itself, not a copy.
 */
package com.meldenor.app2.json.bean.base;

import java.util.List;

/**
 * A province read from assets/province_data.xml, with its cities.
 */
public class ProvinceBean {

	private String name;
	private List<CityBean> cityList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CityBean> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityBean> cityList) {
		this.cityList = cityList;
	}
}
