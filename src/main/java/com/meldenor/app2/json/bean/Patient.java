package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * The patient of an appointment. sex is 0 female, 1 male; birthday is "yyyy-MM-dd"; height (cm)
 * and weight (kg) are 0 when unknown; symptom is what the patient described.
 */
public class Patient implements Serializable {

	private static final long serialVersionUID = 1L;
	private String realname;
	private int sex;
	private int age;
	private String birthday;
	private String mobile;
	private String id_number;
	private int height;
	private int weight;
	private String blood;
	private SymptomBean symptom;

	public String getRealname() {
		return realname;
	}

	public int getSex() {
		return sex;
	}

	public int getAge() {
		return age;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getMobile() {
		return mobile;
	}

	public String getId_number() {
		return id_number;
	}

	public int getHeight() {
		return height;
	}

	public int getWeight() {
		return weight;
	}

	public String getBlood() {
		return blood;
	}

	public SymptomBean getSymptom() {
		return symptom;
	}
}
