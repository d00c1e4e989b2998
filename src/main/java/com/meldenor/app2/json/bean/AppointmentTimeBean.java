/*
 * Holds one weekly time slot: an id, a weekday number and a text description. It is filled either
 * by the three-argument constructor or through the setters after the empty one.
 */
package com.meldenor.app2.json.bean;

import com.meldenor.app2.json.bean.base.JsonBean;

import java.io.Serializable;

// 自定义的 JavaBean 需要继承 JsonBean，且必须有序列化
public class AppointmentTimeBean extends JsonBean<AppointmentTimeBean> implements Serializable{
	
	public AppointmentTimeBean(){
		
	}
	
	
	
	
	/**
	 * Copies the three values unchanged; nothing checks that weeks is a valid weekday.
	 */
	public AppointmentTimeBean(int week_id, int weeks, String descriptions) {
		super();
		this.week_id = week_id;
		this.weeks = weeks;
		this.descriptions = descriptions;
	}

	/**周次id*/
	private int week_id;
	
	/**时间*/
	private String descriptions;
	/**周几*/
	private int weeks;




	public int getWeek_id() {
		return week_id;
	}

	public void setWeek_id(int week_id) {
		this.week_id = week_id;
	}

	public int getWeeks() {
		return weeks;
	}

	public void setWeeks(int weeks) {
		this.weeks = weeks;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(String descriptions) {
		this.descriptions = descriptions;
	}

	

	
}
