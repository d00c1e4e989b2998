package com.meldenor.app2.json.bean.message;

/**
 * An order open for grabbing (抢单): the patient (name, sex 1 male, age, avatar), when it was
 * placed (created_at, "yyyy-MM-dd HH:mm:ss") and its status (0 still open; after a grab the status
 * the server returned). user_id and order_id are sent back to grab it.
 */
public class GrapOrderBean {

	public String order_id;
	public String user_id;
	public String name;
	public int sex;
	public int age;
	public String avatar;
	public String created_at;
	public int status;
}
