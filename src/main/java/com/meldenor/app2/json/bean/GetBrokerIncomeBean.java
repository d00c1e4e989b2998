package com.meldenor.app2.json.bean;

/**
 * A line of a clinic manager's income list; same fields and codes as MyincomeBean.
 */
public class GetBrokerIncomeBean {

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
