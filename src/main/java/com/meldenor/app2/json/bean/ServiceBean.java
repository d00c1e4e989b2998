package com.meldenor.app2.json.bean;

import android.content.res.Resources;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.widget.BorderTextView;

import java.io.Serializable;
import java.util.List;

/**
 * A service a doctor or clinic offers. id is this doctor/clinic service, service_id the platform
 * service it is based on (0 a custom service); publish is the review state (0 not submitted,
 * 5 under review, 10 rejected, 15 shown, 18 update requested, 20 update under review); online and
 * off_public are 0/1 flags; price is in yuan per unit; times is the comma list of week time ids
 * being set, service_times the ones already set; dividend the partners' shares.
 */
public class ServiceBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int service_id;
	private int clinic_id;
	private String service_name;
	private String service_avatar;
	private String descriptions;
	private String public_descriptions;
	private String images;
	private int price;
	private String unit;
	private int publish;
	private String publish_remark;
	private int online;
	private int off_public;
	private String times;
	private List<ServiceTime> service_times;
	private List<PartnerBean> dividend;
	private String country;
	private String province;
	private String city;
	private String district;
	private String address;
	private String latitude;
	private String longitude;

	/**
	 * Shows the review state of a service (publish) as text of tv, coloured on its border when tv
	 * is a BorderTextView and on its text otherwise. A value outside 0, 5, 10, 15, 18 and 20 leaves
	 * tv as it is.
	 */
	public static void setStateText(Resources res, int publish, TextView tv) {
		int text;
		int color;
		switch (publish) {
		case 0: // 未提交审核
			text = R.string.str_noexamine;
			color = R.color.oldlace;
			break;
		case 5: // 审核中
			text = R.string.str_audit;
			color = R.color.orange;
			break;
		case 10: // 审核失败
			text = R.string.str_examine_fail;
			color = R.color.oldlace;
			break;
		case 15: // 显示中
			text = R.string.str_examine_success;
			color = R.color.main_color;
			break;
		case 18: // 申请更新
			text = R.string.str_apply_update;
			color = R.color.orange;
			break;
		case 20: // 更新审核中
			text = R.string.str_apply_updating;
			color = R.color.orange;
			break;
		default:
			return;
		}
		tv.setText(res.getString(text));
		if (tv instanceof BorderTextView) {
			((BorderTextView) tv).setBorderColor(res.getColor(color));
		} else {
			tv.setTextColor(res.getColor(color));
		}
	}

	public int getId() {
		return id;
	}

	public int getService_id() {
		return service_id;
	}

	public int getClinic_id() {
		return clinic_id;
	}

	public String getService_name() {
		return service_name;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}

	public String getService_avatar() {
		return service_avatar;
	}

	public void setService_avatar(String service_avatar) {
		this.service_avatar = service_avatar;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(String descriptions) {
		this.descriptions = descriptions;
	}

	public String getPublic_descriptions() {
		return public_descriptions;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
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

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getOff_public() {
		return off_public;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public List<ServiceTime> getService_times() {
		return service_times;
	}

	public List<PartnerBean> getDividend() {
		return dividend;
	}

	public void setDividend(List<PartnerBean> dividend) {
		this.dividend = dividend;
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
}
