package com.meldenor.app2.json.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The appointment of an order item: clinic, doctor and patient, booked time (start_time / end_time,
 * "yyyy-MM-dd HH:mm:ss"), the place (province, city, district, address), the service picture and
 * remarks. For consultations talk_time is the call length in seconds, tenant_id the pharmacy,
 * patient the consulting person (with age), advice the doctor's advice and comments the user's
 * rating.
 */
public class OrderDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private ClinicBean clinic;
	private DoctorBean doctor;
	private Patient patients;
	private Patient patient;
	private int age;
	private String start_time;
	private String end_time;
	private String province;
	private String city;
	private String district;
	private String address;
	private String service_avatar;
	private String images;
	private String descriptions;
	private String talk_time;
	private String tenant_id;
	private AudioAdviceBean advice;
	private CommentsBean comments;

	public ClinicBean getClinic() {
		return clinic;
	}

	public DoctorBean getDoctor() {
		return doctor;
	}

	public Patient getPatients() {
		return patients;
	}

	public Patient getPatient() {
		return patient;
	}

	public int getAge() {
		return age;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	/**
	 * Province, city, district and address joined, skipping the empty parts.
	 */
	public String getCompleteAddress() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { province, city, district, address }) {
			if (!TextUtils.isEmpty(part)) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	public String getService_avatar() {
		return service_avatar;
	}

	public String getImages() {
		return images;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public String getTalk_time() {
		return talk_time;
	}

	public String getTenant_id() {
		return tenant_id;
	}

	public AudioAdviceBean getAdvice() {
		return advice;
	}

	public CommentsBean getComments() {
		return comments;
	}
}
