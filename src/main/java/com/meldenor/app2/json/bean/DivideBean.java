/*
 * Holds four percentage values as Strings: a doctor and platform pair with the _hawk suffix, and a
 * plain doctor and platform pair.
 */
package com.meldenor.app2.json.bean;

import java.io.Serializable;

public class DivideBean implements Serializable{
	
	/**
	 * All four fields are independent strings. Nothing here parses them or checks that a doctor
	 * and platform pair adds up to any total.
	 */
	private String doctor_percentage_hawk;
	private String platform_percentage_hawk;
	private String doctor_percentage;
	private String platform_percentage;
	
	public String getDoctor_percentage_hawk() {
		return doctor_percentage_hawk;
	}
	public void setDoctor_percentage_hawk(String doctor_percentage_hawk) {
		this.doctor_percentage_hawk = doctor_percentage_hawk;
	}
	public String getPlatform_percentage_hawk() {
		return platform_percentage_hawk;
	}
	public void setPlatform_percentage_hawk(String platform_percentage_hawk) {
		this.platform_percentage_hawk = platform_percentage_hawk;
	}
	public String getDoctor_percentage() {
		return doctor_percentage;
	}
	public void setDoctor_percentage(String doctor_percentage) {
		this.doctor_percentage = doctor_percentage;
	}
	public String getPlatform_percentage() {
		return platform_percentage;
	}
	public void setPlatform_percentage(String platform_percentage) {
		this.platform_percentage = platform_percentage;
	}
	
	

}
