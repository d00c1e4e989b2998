/*
 * Pairs a doctor's advice text with a list of prescription entries. Both are returned as the same
 * objects that were set, and read as null when never set.
 */
package com.meldenor.app2.json.bean;

import java.io.Serializable;
import java.util.List;

public class AudioAdviceBean implements Serializable{
	
	private String doctor_advice;
	private List<DoctorPrescriptionBean>doctor_prescription;
	public String getDoctor_advice() {
		return doctor_advice;
	}
	public void setDoctor_advice(String doctor_advice) {
		this.doctor_advice = doctor_advice;
	}
	public List<DoctorPrescriptionBean> getDoctor_prescription() {
		return doctor_prescription;
	}
	public void setDoctor_prescription(
			List<DoctorPrescriptionBean> doctor_prescription) {
		this.doctor_prescription = doctor_prescription;
	}


}
