package com.meldenor.app2.json.bean;

import com.meldenor.app2.json.bean.base.UserRevenueBreakdownBean;

import java.util.List;

/**
 * One page of a doctor's income breakdown: {"list":[...]}.
 */
public class UserWaiRevenueBreakDownBean {

	private List<UserRevenueBreakdownBean> list;

	public List<UserRevenueBreakdownBean> getList() {
		return list;
	}
}
