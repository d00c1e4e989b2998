package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * A drug the doctor prescribed in a voice consultation: its name and how many.
 */
public class DoctorPrescriptionBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private int number;

	public String getName() {
		return name;
	}

	public int getNumber() {
		return number;
	}
}
