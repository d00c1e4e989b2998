package com.meldenor.app2.json.bean.audio;

import java.io.Serializable;

/**
 * A voice consultation: voice_id identifies the call (advice is filed against it), name, sex
 * (1 male) and age describe the patient, tenant_* the pharmacy that placed the call.
 */
public class AudioBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String voice_id;
	private String name;
	private int sex;
	private int age;
	private String tenant_id;
	private String tenant_name;
	private String tenant_address;
	private String tenant_phone;

	public String getVoice_id() {
		return voice_id;
	}

	public String getName() {
		return name;
	}

	public int getSex() {
		return sex;
	}

	public int getAge() {
		return age;
	}

	public String getTenant_id() {
		return tenant_id;
	}

	public String getTenant_name() {
		return tenant_name;
	}

	public String getTenant_address() {
		return tenant_address;
	}

	public String getTenant_phone() {
		return tenant_phone;
	}
}
