package com.meldenor.app2.json.bean;

import java.util.List;

/**
 * An article of the information and help-center lists. public_time is the publish time, also the
 * paging cursor for the next page; image holds up to imgcount pictures.
 */
public class ArticleBean {

	private int id;
	private String title;
	private String source;
	private String public_time;
	private int imgcount;
	private List<DocumentsBean> image;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSource() {
		return source;
	}

	public String getPulicTime() {
		return public_time;
	}

	public int getImgcount() {
		return imgcount;
	}

	public List<DocumentsBean> getImage() {
		return image;
	}
}
