/*
 * Holds a name and two int state values, manager and doctor. No range is enforced, so any int is
 * stored as given.
 */
package com.meldenor.app2.json.bean;

import com.meldenor.app2.json.bean.base.JsonBean;

public class JudgeBean extends JsonBean<JudgeBean> {
	/* 管理员状态值 */
	private int manager;
	/* 名字 */
	private String realname;
	/*医生状态值*/
	private int doctor;

	/**
	 * An unset value reads as 0.
	 */
	public int getManager() {
		return manager;
	}

	public void setManager(int manager) {
		this.manager = manager;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public int getDoctor() {
		return doctor;
	}

	public void setDoctor(int doctor) {
		this.doctor = doctor;
	}
	

}
