package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * An item of an order: the service bought (name, picture, unit, time and address), its type
 * (1 appointment, 2 consultation, 3 referral, 5 video, 6 voice, ...) and status (see the OrderBean
 * codes). appointment holds the booking details, doctor the doctor serving it, referral the
 * doctor and patient of a referral; request_id is the consultation the doctor's advice belongs to.
 */
public class OrderItemBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int type;
	private int status;
	private String service_name;
	private String service_avatar;
	private String unit;
	private String service_time;
	private String service_address;
	private String request_id;
	private DoctorBean doctor;
	private OrderDetail appointment;
	private Referral referral;

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getService_name() {
		return service_name;
	}

	public String getService_avatar() {
		return service_avatar;
	}

	public String getUnit() {
		return unit;
	}

	public String getService_time() {
		return service_time;
	}

	public String getService_address() {
		return service_address;
	}

	public String getRequest_id() {
		return request_id;
	}

	public DoctorBean getDoctor() {
		return doctor;
	}

	public OrderDetail getAppointment() {
		return appointment;
	}

	public Referral getReferral() {
		return referral;
	}

	/** The two sides of a referral: the doctor it goes to and the patient referred. */
	public static class Referral implements Serializable {
		private static final long serialVersionUID = 1L;
		private DoctorBean doctor;
		private Patient patient;

		public DoctorBean getDoctor() {
			return doctor;
		}

		public Patient getPatient() {
			return patient;
		}
	}
}
