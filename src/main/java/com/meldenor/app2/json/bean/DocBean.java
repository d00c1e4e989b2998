/*
 * Pairs a doctor's int id with a real name, both set through setters and returned unchanged; an
 * unset id reads as 0.
 */
package com.meldenor.app2.json.bean;

import com.meldenor.app2.json.bean.base.JsonBean;

import java.io.Serializable;

public class DocBean extends JsonBean<DocBean> implements Serializable{

	private int doctor_id;
	private String realname;
	public int getDoctor_id() {
		return doctor_id;
	}
	public void setDoctor_id(int doctor_id) {
		this.doctor_id = doctor_id;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	
	



}
