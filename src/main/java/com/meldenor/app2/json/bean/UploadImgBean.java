package com.meldenor.app2.json.bean;

import com.meldenor.app2.json.bean.base.JsonBean;

import java.io.Serializable;

/**
 * Reply of a picture upload: image_href is the stored picture; for an avatar upload, avatar is the
 * new avatar and type 0 means it belongs to the signed-in user. The upload task parses the reply
 * straight into it, hence JsonBean&lt;UploadImgBean&gt;.
 */
public class UploadImgBean extends JsonBean<UploadImgBean> implements Serializable {

	private static final long serialVersionUID = 1L;
	private String image_href;
	private String avatar;
	private int type;

	public String getImage_href() {
		return image_href;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getType() {
		return type;
	}
}
