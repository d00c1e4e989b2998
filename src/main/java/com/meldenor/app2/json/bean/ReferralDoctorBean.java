/*
 * Plain holder of one doctor who can receive a referral: every field has a getter and a setter and
 * none depends on another, so a list can be filled from the reply and each entry given its
 * sortLetters afterwards. No method checks or converts a value.
 */
package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * A doctor a patient can be referred to: the public profile of DoctorBean. sortLetters is the
 * first pinyin letter used to sort the list and is not in the JSON.
 */
public class ReferralDoctorBean implements Serializable {

	/**
	 * With this number fixed at 1, Java serialization still reads an older stream after fields are
	 * added or dropped; fields missing from the stream keep their defaults, 0 or null.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String realname;
	private String mobile;
	private String avatar;
	private String title;
	private String hospital;
	/**
	 * projects, projectid and projectname are separate strings; no setter keeps them in step, so
	 * changing one leaves the other two as they were.
	 */
	private String projects;
	private String projectid;
	private String projectname;
	private int publish;
	private String descriptions;
	private String superioritys;
	private String winning;
	/**
	 * Starts null and is filled through setSortLetters, so it has to be set on every entry before
	 * the list is sorted by it.
	 */
	private String sortLetters;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getProjects() {
		return projects;
	}

	public void setProjects(String projects) {
		this.projects = projects;
	}

	public String getProjectid() {
		return projectid;
	}

	public void setProjectid(String projectid) {
		this.projectid = projectid;
	}

	public String getProjectname() {
		return projectname;
	}

	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}

	public int getPublish() {
		return publish;
	}

	public void setPublish(int publish) {
		this.publish = publish;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(String descriptions) {
		this.descriptions = descriptions;
	}

	public String getSuperioritys() {
		return superioritys;
	}

	public void setSuperioritys(String superioritys) {
		this.superioritys = superioritys;
	}

	public String getWinning() {
		return winning;
	}

	public void setWinning(String winning) {
		this.winning = winning;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
