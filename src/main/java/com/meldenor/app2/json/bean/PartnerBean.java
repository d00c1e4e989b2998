package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * A share of a service's income (分成). id is the dividend record (used to delete it), member_id
 * the person receiving the share, percent the share in percent; type 1 administrator, 2 doctor,
 * other values a partner.
 */
public class PartnerBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int doctor_service_id;
	private int member_id;
	private double percent;
	private int type;
	private String mobile;
	private String realname;

	public PartnerBean(int id, int doctor_service_id, int member_id, double percent, int type, String mobile,
			String realname) {
		this.id = id;
		this.doctor_service_id = doctor_service_id;
		this.member_id = member_id;
		this.percent = percent;
		this.type = type;
		this.mobile = mobile;
		this.realname = realname;
	}

	public int getId() {
		return id;
	}

	public int getMember_id() {
		return member_id;
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public int getType() {
		return type;
	}

	public String getMobile() {
		return mobile;
	}

	public String getRealname() {
		return realname;
	}
}
