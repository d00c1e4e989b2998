package com.meldenor.app2.json.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Income detail of one order: price in yuan, percent_yee the platform's share in percent and
 * percent_doc the shares of the doctors and partners; phone is the user's phone (11 digits).
 */
public class MyIncomeDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String order_id;
	private String title;
	private double price;
	private int percent_yee;
	private List<Percent_docBean> percent_doc;
	private String doctor_name;
	private String user_name;
	private String phone;
	private String reason;
	private String updated_at;

	public String getOrder_id() {
		return order_id;
	}

	public String getTitle() {
		return title;
	}

	public double getPrice() {
		return price;
	}

	public int getPercent_yee() {
		return percent_yee;
	}

	public List<Percent_docBean> getPercent_doc() {
		return percent_doc;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getPhone() {
		return phone;
	}

	public String getReason() {
		return reason;
	}

	public String getUpdated_at() {
		return updated_at;
	}
}
