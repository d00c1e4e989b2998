package com.meldenor.app2.json.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A service the manager runs together with partners (合作项目): the service, its clinic and doctor,
 * price, review state (publish, as for ServiceBean) and the partners' shares.
 */
public class CooperativeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int service_id;
	private String service_name;
	private String service_avatar;
	private String clinic_name;
	private String doctor_name;
	private int price;
	private int publish;
	private List<PartnerBean> dividend;

	public int getId() {
		return id;
	}

	public int getService_id() {
		return service_id;
	}

	public String getService_name() {
		return service_name;
	}

	public String getService_avatar() {
		return service_avatar;
	}

	public String getClinic_name() {
		return clinic_name;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public int getPrice() {
		return price;
	}

	public int getPublish() {
		return publish;
	}

	public List<PartnerBean> getDividend() {
		return dividend;
	}
}
