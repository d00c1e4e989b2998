/*
 * Holds one image link string.
 */
package com.meldenor.app2.json.bean;

import com.meldenor.app2.json.bean.base.JsonBean;

import java.io.Serializable;

public class ImageBean extends JsonBean<ImageBean> implements Serializable{

	/**
	 * Pinned to 1L; changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String image_href;
	public String getImage_href() {
		return image_href;
	}
	public void setImage_href(String image_href) {
		this.image_href = image_href;
	}
	
	
}
