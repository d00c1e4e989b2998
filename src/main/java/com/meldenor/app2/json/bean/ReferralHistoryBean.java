package com.meldenor.app2.json.bean;

/**
 * A referral the doctor made: the order it created, the patient (user_name), the doctor it went to
 * (doctor_name) and when.
 */
public class ReferralHistoryBean {

	private String order_id;
	private String user_name;
	private String doctor_name;
	private String created_at;

	public String getOrder_id() {
		return order_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public String getCreated_at() {
		return created_at;
	}
}
