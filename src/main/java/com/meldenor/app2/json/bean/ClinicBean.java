/*
 * Carries one clinic's profile between the server's JSON and the manager's edit screens, with
 * fields named after the reply keys. Setters let a screen change the name, contact, description,
 * type, review state, admin count, location and projects in place. Fields such as id, physical,
 * enabled, publish_remark and idcardverified have no setter here. Location is held as separate
 * country, province, city and district strings plus a free address, with latitude and longitude
 * kept as text that callers must parse for any numeric use.
 */
package com.meldenor.app2.json.bean;

import com.meldenor.app2.json.bean.base.JsonBean;

import java.io.Serializable;
import java.util.List;

/**
 * A cloud clinic as the manager edits it. publish is the review state (0 not submitted, 5 under
 * review, 10 rejected, 15 approved, 18 update requested, 20 update under review); type is the
 * clinic type id (1 clinic, 2 hospital, -1 not set); idcardverified / adminverified are "0" until
 * the ID pictures are set. Extends JsonBean because createClinic parses the reply straight into it.
 */
public class ClinicBean extends JsonBean<ClinicBean> implements Serializable {

	/**
	 * DocReceivedInvitationBean keeps a ClinicBean in its serialized state, so this class must
	 * stay Serializable. The fixed id of 1 lets a stored copy still be read back after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String avatar;
	private String phone;
	private String descriptions;
	private String physical;
	/**
	 * An untouched int is 0, not the -1 "not set" code, so -1 appears only when the server sends
	 * it or setType is called with it.
	 */
	private int type;
	private int enabled;
	private int publish;
	private String publish_remark;
	private int admin_count;
	/**
	 * These flags are Strings, so the "0" test must be a string comparison such as
	 * "0".equals(...), not a numeric one; only adminverified can be changed locally.
	 */
	private String idcardverified;
	private String adminverified;
	private String country;
	private String province;
	private String city;
	private String district;
	private String address;
	/**
	 * Kept as text exactly as received; convert with Double.parseDouble before computing distances
	 * or placing a map marker.
	 */
	private String latitude;
	private String longitude;
	private List<Project> projects;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(String descriptions) {
		this.descriptions = descriptions;
	}

	public String getPhysical() {
		return physical;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getEnabled() {
		return enabled;
	}

	public int getPublish() {
		return publish;
	}

	public void setPublish(int publish) {
		this.publish = publish;
	}

	public String getPublish_remark() {
		return publish_remark;
	}

	public int getAdmin_count() {
		return admin_count;
	}

	public void setAdmin_count(int admin_count) {
		this.admin_count = admin_count;
	}

	public String getIdcardverified() {
		return idcardverified;
	}

	public String getAdminverified() {
		return adminverified;
	}

	public void setAdminverified(String adminverified) {
		this.adminverified = adminverified;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public List<Project> getProjects() {
		return projects;
	}

	/**
	 * Stores the caller's list reference, and getProjects hands back that same reference, so
	 * changes the caller makes to the list later are seen through this bean.
	 */
	public void setProjects(List<Project> projects) {
		this.projects = projects;
	}
}
