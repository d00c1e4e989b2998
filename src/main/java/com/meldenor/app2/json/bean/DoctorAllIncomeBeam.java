package com.meldenor.app2.json.bean;

import java.util.List;

/**
 * Income summary: total_price (a decimal string, null when there is none), the doctors (doc) and
 * the service types (server_type) the income list can be filtered by.
 */
public class DoctorAllIncomeBeam {

	private String total_price;
	private List<DocBean> doc;
	private List<ServiceTypeBean> server_type;

	public String getTotal_price() {
		return total_price;
	}

	public List<DocBean> getDoc() {
		return doc;
	}

	public List<ServiceTypeBean> getServer_type() {
		return server_type;
	}
}
