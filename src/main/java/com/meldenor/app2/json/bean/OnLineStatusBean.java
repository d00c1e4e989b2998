/*
 * Holds one int online flag; its accessors are named getim_online and setim_online rather than in
 * camel case.
 */
package com.meldenor.app2.json.bean;

import com.meldenor.app2.json.bean.base.JsonBean;

import java.io.Serializable;

public class OnLineStatusBean extends JsonBean<OnLineStatusBean> implements Serializable{

	private int im_online;

	public int getim_online() {
		return im_online;
	}

	public void setim_online(int im_online) {
		this.im_online = im_online;
	}


}
