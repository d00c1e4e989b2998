package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * A drug a doctor can prescribe: name, maker (company) and instructions (descriptions, HTML).
 * selectNumber is how many the doctor picked; it is not in the JSON but travels with the bean
 * between the drug screens. Two beans are equal when their ids are, so a list that came back
 * through an Intent still matches the beans on screen.
 */
public class MedicineBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String company;
	private String descriptions;
	private int selectNumber;

	public String getName() {
		return name;
	}

	public String getCompany() {
		return company;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public int getSelectNumber() {
		return selectNumber;
	}

	public void setSelectNumber(int selectNumber) {
		this.selectNumber = selectNumber;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MedicineBean && ((MedicineBean) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
