package com.meldenor.app2.json.bean.message;

import java.util.List;

/**
 * Payload of the grab-order list: {"list":[...]}.
 */
public class GrapOrderData {

	public List<GrapOrderBean> list;
}
