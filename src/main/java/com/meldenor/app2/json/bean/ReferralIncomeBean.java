package com.meldenor.app2.json.bean;

/**
 * A line of a service's referral income: money in yuan, minus "+" for income and "-" for money
 * going out, descriptions what it was for.
 */
public class ReferralIncomeBean {

	private double money;
	private String minus;
	private String descriptions;
	private String created_at;

	public double getMoney() {
		return money;
	}

	public String getMinus() {
		return minus;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public String getCreated_at() {
		return created_at;
	}
}
