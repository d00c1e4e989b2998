package com.meldenor.app2.json.bean;

import java.io.Serializable;

/**
 * A friend request between two users: user sent it (user_id), target received it. status 0 is
 * pending, 5 accepted; remark is the message left with the request.
 */
public class FriendInvitationBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int user_id;
	private int status;
	private String remark;
	private MemberBean user;
	private MemberBean target;

	public int getId() {
		return id;
	}

	public int getUser_id() {
		return user_id;
	}

	public int getStatus() {
		return status;
	}

	public String getRemark() {
		return remark;
	}

	public MemberBean getUser() {
		return user;
	}

	public MemberBean getTarget() {
		return target;
	}
}
