/*
 * Wraps a single week_id, set through the constructor or the setter, with no other state.
 */
package com.meldenor.app2.json.bean;

import com.meldenor.app2.json.bean.base.JsonBean;

import java.io.Serializable;

public class CheckAppointmentTimeBean extends JsonBean<CheckAppointmentTimeBean> implements Serializable{
	
	public CheckAppointmentTimeBean(){
		
	}
	
	

	
	/**
	 * Sets week_id; the empty constructor leaves it at 0.
	 */
	public CheckAppointmentTimeBean(int week_id) {
		super();
		this.week_id = week_id;
	}




	private int week_id;

	public int getWeek_id() {
		return week_id;
	}

	public void setWeek_id(int week_id) {
		this.week_id = week_id;
	}

	
}
