/*
 * Holds display strings for one clinic service: a logo reference, a title, a doctor name, an
 * address and two purchase-count strings. Every value is a String stored and returned unchanged,
 * with no parsing or validation.
 */
package com.meldenor.app2.json.bean;

import java.io.Serializable;

public class ClinicServiceBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**诊所logo标识*/
	private String clinicUrl;
	/**诊所标题*/
	private String clinicTitle;
	/**医生名字*/
	private String doctorName;
	/**诊所地址*/
	private String clinicAdress;
	/**服务购买的次数*/
	private String buyCount;
	/**服务购买的次数*/
	private String buyCount_value;
	
	public String getClinicUrl() {
		return clinicUrl;
	}
	public void setClinicUrl(String clinicUrl) {
		this.clinicUrl = clinicUrl;
	}
	public String getClinicTitle() {
		return clinicTitle;
	}
	public void setClinicTitle(String clinicTitle) {
		this.clinicTitle = clinicTitle;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public String getClinicAdress() {
		return clinicAdress;
	}
	public void setClinicAdress(String clinicAdress) {
		this.clinicAdress = clinicAdress;
	}
	public String getBuyCount() {
		return buyCount;
	}
	public void setBuyCount(String buyCount) {
		this.buyCount = buyCount;
	}
	/**
	 * buyCount and buyCount_value are separate fields set independently. Neither accessor derives
	 * one from the other or converts either to a number.
	 */
	public String getBuyCount_value() {
		return buyCount_value;
	}
	public void setBuyCount_value(String buyCount_value) {
		this.buyCount_value = buyCount_value;
	}
	
	
}
