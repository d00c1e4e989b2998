package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * Delivery of a claimed gift: the receiver's name, mobile and address (code is the zip code),
 * descriptions the note, express_name / express_number the parcel; state "0" waiting, "4" sent.
 */
public class GiftDetailsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String mobile;
	private String province;
	private String city;
	private String district;
	private String address;
	private String code;
	private String descriptions;
	private String express_name;
	private String express_number;
	private String state;

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}

	public String getCode() {
		return code;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public String getExpress_name() {
		return express_name;
	}

	public String getExpress_number() {
		return express_number;
	}

	public String getState() {
		return state;
	}
}
