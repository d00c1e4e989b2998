package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * A user's comment on the clinic, doctor or service of an order: star is the rating (number of
 * stars), content the text.
 */
public class CommentBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int star;
	private String content;

	public int getStar() {
		return star;
	}

	public String getContent() {
		return content;
	}
}
