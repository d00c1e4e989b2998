package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * A video consultation request. request_token identifies it on the server, state is its progress
 * (0 waiting, 6 the meeting can be joined, ...), meeting_id is the room to join; tenant is the
 * pharmacy that asked, patient the person being seen.
 */
public class MeetingBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String request_token;
	private int state;
	private String meeting_id;
	private int tenant_id;
	private Tenant tenant;
	private Person patient;

	public String getRequest_token() {
		return request_token;
	}

	public int getState() {
		return state;
	}

	public String getMeeting_id() {
		return meeting_id;
	}

	public int getTenant_id() {
		return tenant_id;
	}

	public Tenant getTenant() {
		return tenant;
	}

	public Person getPatient() {
		return patient;
	}

	/** The pharmacy (tenant) that started the consultation. */
	public static class Tenant implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		private String name;
		private String address;
		private String phone;

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public String getPhone() {
			return phone;
		}
	}

	/** The patient of the consultation; sex 1 is male. */
	public static class Person implements Serializable {
		private static final long serialVersionUID = 1L;
		private String name;
		private int sex;
		private int age;

		public String getName() {
			return name;
		}

		public int getSex() {
			return sex;
		}

		public int getAge() {
			return age;
		}
	}
}
