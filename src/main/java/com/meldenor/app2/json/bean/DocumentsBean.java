package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * An uploaded picture (a doctor's document or an article image), addressed by file_url.
 */
public class DocumentsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String file_url;

	public String getFile_url() {
		return file_url;
	}
}
