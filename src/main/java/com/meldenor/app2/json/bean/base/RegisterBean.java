package com.meldenor.app2.json.bean.base;

/**
 * Reply of the SMS code request: data carries the id of the code, which is sent back with the code
 * when it is checked.
 */
public class RegisterBean extends JsonBean<RegisterBean> {

	private String id;

	public String getId() {
		return id;
	}
}
