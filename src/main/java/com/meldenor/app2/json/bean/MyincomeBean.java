package com.meldenor.app2.json.bean;

/**
 * A line of a doctor's income list. status "1" income paid out, "2" refund, other a withdrawal;
 * type is the income type (0 order, 1 coupon, 2 referral, 3 gift, 4 invitation, 5 settling in),
 * sent back when the detail is asked for; created_at is "yyyy-MM-dd HH:mm:ss".
 */
public class MyincomeBean {

	private String order_id;
	private int type;
	private String amount;
	private String status;
	private String user_name;
	private String service_name;
	private String created_at;

	public String getOrder_id() {
		return order_id;
	}

	public int getType() {
		return type;
	}

	public String getAmount() {
		return amount;
	}

	public String getStatus() {
		return status;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getService_name() {
		return service_name;
	}

	public String getCreated_at() {
		return created_at;
	}
}
