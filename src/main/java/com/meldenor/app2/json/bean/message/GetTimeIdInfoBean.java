package com.meldenor.app2.json.bean.message;

import java.util.List;

/**
 * The doctor's consultation time slots: time_id lists the ids of the slots that are set.
 */
public class GetTimeIdInfoBean {

	private List<Integer> time_id;

	public List<Integer> getTime_id() {
		return time_id;
	}
}
