/*
 * Holds a doctor's profile as the server returns it and as the edit screens change it, with
 * accessors named after the JSON keys. Projects, projectid and projectname are single strings
 * rather than lists, so any splitting into items is left to callers. The static
 * setStateTextByPublish reads only its arguments, not this bean, so it can label any publish code
 * with the same meaning. Special_expert, sx_level and push_on are public fields read and written
 * directly, while the other fields go through getters and setters.
 */
package com.meldenor.app2.json.bean;

import android.content.res.Resources;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.BorderTextView;

import java.io.Serializable;
import java.util.List;

/**
 * A doctor: profile, review state, account and chat identity. publish is the review state
 * (0 not submitted, 5 under review, 10 rejected, 15 approved, 18 update requested, 20 update under
 * review); im_online is the consultation status chosen by the doctor; state is the doctor's place in a clinic (0 invited, 10 refused, 20 joined);
 * verfy_status 1 means the identity is verified. special_expert (1 country, 2 province expert),
 * sx_level and push_on (0 grab-order push on, 1 off) are read as public fields. Extends JsonBean
 * because createDoctor parses the reply straight into it.
 */
public class DoctorBean extends JsonBean<DoctorBean> implements Serializable {

	/**
	 * A fixed id of 1 keeps stored or Intent-passed copies readable across compatible field
	 * changes; change it only when the field layout breaks old copies.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String realname;
	private String title;
	private String hospital;
	private String descriptions;
	private String superioritys;
	private String winning;
	private String projects;
	private String projectid;
	private String projectname;
	private String services;
	private String avatar;
	private String mobile;
	private String id_number;
	private int enabled;
	private int publish;
	private String publish_remark;
	/**
	 * Separate from publish: publish tracks profile review, while state tracks membership in a
	 * clinic, so a doctor can be approved (15) yet only invited (0) to a clinic.
	 */
	private int state;
	private int invite_id;
	private int verfy_status;
	private int im_online;
	private int specialverified;
	private int towspecialverified;
	private String country;
	private String province;
	private String city;
	private String district;
	private String address;
	private String latitude;
	private String longitude;
	/**
	 * A double, so amounts are binary fractions, for example 0.1 + 0.2 gives 0.30000000000000004;
	 * format it to two decimals for display rather than printing the raw value.
	 */
	private double balance;
	private String easemobusername;
	private String easemobpassword;
	private String link;
	private List<DocumentsBean> documents;
	/**
	 * Public with no accessors. Left untouched they stay 0, which for push_on means grab-order
	 * push is on and for special_expert matches neither the country (1) nor the province (2) code.
	 */
	public int special_expert;
	public int sx_level;
	public int push_on;

	/**
	 * Shows the review state of a doctor (publish) as text and border colour of tv. A value outside
	 * 0, 5, 10, 15, 18 and 20 leaves tv as it is.
	 */
	public static void setStateTextByPublish(Resources res, int publish, BorderTextView tv) {
		// Each known code sets both text and border colour together, so a view moved from one code
		// to another never keeps a stale colour under a new label.
		switch (publish) {
		// Border colours group the codes: 0 and 10 use oldlace, 5, 18 and 20 use orange, and only
		// 15 uses main_color. For example, publish 18 shows the apply-update text with an orange
		// border, the same colour as 5.
		case 0: // 未提交审核
			tv.setText(res.getString(R.string.str_noexamine));
			tv.setBorderColor(res.getColor(R.color.oldlace));
			break;
		case 5: // 审核中
			tv.setText(res.getString(R.string.str_audit));
			tv.setBorderColor(res.getColor(R.color.orange));
			break;
		case 10: // 审核失败
			tv.setText(res.getString(R.string.str_examine_fail));
			tv.setBorderColor(res.getColor(R.color.oldlace));
			break;
		case 15: // 审核通过
			tv.setText(res.getString(R.string.str_examine_success));
			tv.setBorderColor(res.getColor(R.color.main_color));
			break;
		case 18: // 申请更新
			tv.setText(res.getString(R.string.str_apply_update));
			tv.setBorderColor(res.getColor(R.color.orange));
			break;
		case 20: // 更新审核中
			tv.setText(res.getString(R.string.str_apply_updating));
			tv.setBorderColor(res.getColor(R.color.orange));
			break;
		default:
			break;
		}
	}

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

	public String getServices() {
		return services;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getId_number() {
		return id_number;
	}

	public void setId_number(String id_number) {
		this.id_number = id_number;
	}

	public int getEnabled() {
		return enabled;
	}

	public int getPublish() {
		return publish;
	}

	/**
	 * Changes only this bean; a label drawn earlier does not follow, so pass the new value to
	 * setStateTextByPublish to refresh the view.
	 */
	public void setPublish(int publish) {
		this.publish = publish;
	}

	public String getPublish_remark() {
		return publish_remark;
	}

	public int getState() {
		return state;
	}

	public int getInvite_id() {
		return invite_id;
	}

	public int getVerfy_status() {
		return verfy_status;
	}

	public int getIm_online() {
		return im_online;
	}

	public void setSpecialverified(int specialverified) {
		this.specialverified = specialverified;
	}

	public void setTowspecialverified(int towspecialverified) {
		this.towspecialverified = towspecialverified;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getEasemobusername() {
		return easemobusername;
	}

	public String getEasemobpassword() {
		return easemobpassword;
	}

	public String getLink() {
		return link;
	}

	public List<DocumentsBean> getDocuments() {
		return documents;
	}
}
