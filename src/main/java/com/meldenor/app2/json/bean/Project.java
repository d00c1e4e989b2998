package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * A treatment project (诊疗科目): id is its code (two characters for a category, longer for a
 * project), name its title, pid the code of its category.
 */
public class Project implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String pid;

	public Project(String id, String name, String pid) {
		this.id = id;
		this.name = name;
		this.pid = pid;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
