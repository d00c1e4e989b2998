package com.meldenor.app2.json.bean.base;

/**
 * A district read from assets/province_data.xml: its name and zip code.
 */
public class DistrictBean {

	private String name;
	private String zipcode;

	public DistrictBean(String name, String zipcode) {
		this.name = name;
		this.zipcode = zipcode;
	}

	public String getName() {
		return name;
	}

	public String getZipcode() {
		return zipcode;
	}
}
