package com.meldenor.app2.json.bean.base;

/**
 * One line of the account income breakdown. type: 1 share, 2 refund, 3 top-up, 4 withdrawal;
 * minus is "-" for money going out; state is the withdrawal review state (5, 10, 15, 20);
 * service_type "5" is a video and "6" a voice consultation.
 */
public class UserRevenueBreakdownBean {

	private String created_at;
	private Double money;
	private String minus;
	private int type;
	private int state;
	private String remark;
	private String service_type;
	private String user_name;

	public String getCreated_at() {
		return created_at;
	}

	public Double getMoney() {
		return money;
	}

	public String getMinus() {
		return minus;
	}

	public int getType() {
		return type;
	}

	public int getState() {
		return state;
	}

	public String getRemark() {
		return remark;
	}

	public String getService_type() {
		return service_type;
	}

	public String getUser_name() {
		return user_name;
	}
}
