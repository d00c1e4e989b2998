package com.meldenor.app2.json.bean;

/**
 * A system message of the message record list; read is 1 once it has been read.
 */
public class MessagerecordBean {

	private int id;
	private String title;
	private String content;
	private String created_at;
	private int read;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}
}
