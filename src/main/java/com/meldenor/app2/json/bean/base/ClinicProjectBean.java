package com.meldenor.app2.json.bean.base;

import java.util.List;

/**
 * Reply of the treatment project list: data holds the categories, each with its id, name and the
 * projects (code and name) under it.
 */
public class ClinicProjectBean extends JsonBean<List<ClinicProjectBean.Category>> {

	/** A category of treatment projects. */
	public static class Category {
		private String id;
		private String name;
		private List<Item> list;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public List<Item> getList() {
			return list;
		}
	}

	/** A treatment project inside a category. */
	public static class Item {
		private String code;
		private String name;

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}
	}
}
