/*
 * Holds one review record: an id, a linked voice id, a rating and text for expertise, a rating and
 * text for service, and creation and update times. All eight values are Strings kept exactly as
 * set.
 */
package com.meldenor.app2.json.bean;

import java.io.Serializable;

public class CommentsBean implements Serializable{
	/**评论ID**/
	private String id;
	/**语音ID**/
	private String voice_id;
	/**特长评分**/
	private String doctor_star;
	/**特长评分内容**/
	private String doctor_content;
	/**服务评分**/
	private String service_star;
	/**服务评分内容**/
	private String service_content;
	/**创建时间**/
	private String created_at;
	/**更新时间**/
	private String updated_at;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getVoice_id() {
		return voice_id;
	}
	public void setVoice_id(String voice_id) {
		this.voice_id = voice_id;
	}
	/**
	 * The star rating comes back as the String that was set. Callers that need a number must parse
	 * it and handle null or non-numeric text themselves.
	 */
	public String getDoctor_star() {
		return doctor_star;
	}
	public void setDoctor_star(String doctor_star) {
		this.doctor_star = doctor_star;
	}
	public String getDoctor_content() {
		return doctor_content;
	}
	public void setDoctor_content(String doctor_content) {
		this.doctor_content = doctor_content;
	}
	public String getService_star() {
		return service_star;
	}
	public void setService_star(String service_star) {
		this.service_star = service_star;
	}
	public String getService_content() {
		return service_content;
	}
	public void setService_content(String service_content) {
		this.service_content = service_content;
	}
	/**
	 * Timestamps are not parsed here, so their format is whatever the source supplied.
	 */
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getUpdated_at() {
		return updated_at;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
	
}
