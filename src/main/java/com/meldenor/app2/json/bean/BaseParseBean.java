/*
 * Public status and message strings shared by the parse beans that extend it.
 */
package com.meldenor.app2.json.bean;

import java.io.Serializable;

public class BaseParseBean implements Serializable{

	
	public String status;
	public String msg;
	
}
