package com.meldenor.app2.json.bean;

import com.meldenor.app2.json.bean.base.JsonBean;

/**
 * Reply of the invite-link request: id of the invitation, which ends the shared preview link.
 * Extends JsonBean because callers parse the reply straight into it.
 */
public class InviteLinkBean extends JsonBean<InviteLinkBean> {

	private int id;

	public int getId() {
		return id;
	}
}
