/*
 * Describes one entry in a chat list: an icon id, a name, a preview text, a time, an unread count,
 * two int states, a file path, a group name, a list of channel types and a group invitation.
 * Instances are either built empty and filled through setters, or built all at once by the
 * eleven-argument constructor.
 */
package com.meldenor.app2.json.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 聊天信息实体类
 * 
 */
public class ConversationBean implements Serializable {
	/**
	 * Two public int constants, 5 and 4; nothing in this class compares a field against them.
	 */
	public static final int GRAP_ORDER = 5;
	public static final int SYSTEM_MSG = 4;
	/**
	 * Boxed rather than int, so it can be null; unboxing a null value into an int throws
	 * NullPointerException.
	 */
	private Integer ico;
	private String realname;
	private String description;
	private String time;
	private int unreadcount; // 未读消息数量
	private int status;
	/** 消息状态 **/
	private int msgState;
	/**文件上传路径**/
	private String file_url;
	/**群名**/
	private String easemobgroupname;
	/** 频道(科室渠道) **/
	private List<InformationTypeBean> channel_type;

	/** 环信的进群邀请通知 **/
	private FriendInvitationBean friendInvitationBean;
	
	public ConversationBean(){
		
	}

	/**
	 * Stores each argument as given. The list and the invitation are kept by reference, so later
	 * changes to the caller's list show through.
	 */
	public ConversationBean(Integer ico, String realname, String description,
			String time, int unreadcount, int status, int msgState,
			String file_url, String easemobgroupname,
			List<InformationTypeBean> channel_type,
			FriendInvitationBean friendInvitationBean) {
		super();
		this.ico = ico;
		this.realname = realname;
		this.description = description;
		this.time = time;
		this.unreadcount = unreadcount;
		this.status = status;
		this.msgState = msgState;
		this.file_url = file_url;
		this.easemobgroupname = easemobgroupname;
		this.channel_type = channel_type;
		this.friendInvitationBean = friendInvitationBean;
	}

	public Integer getIco() {
		return ico;
	}

	public void setIco(Integer ico) {
		this.ico = ico;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * No lower bound is enforced; a negative count is stored as given.
	 */
	public int getUnreadcount() {
		return unreadcount;
	}

	public void setUnreadcount(int unreadcount) {
		this.unreadcount = unreadcount;
	}
	
	

	public int getMsgState() {
		return msgState;
	}

	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	/**
	 * status and msgState are two separate ints with no link between them.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}
	


	public List<InformationTypeBean> getChannel_type() {
		return channel_type;
	}

	public void setChannel_type(List<InformationTypeBean> channel_type) {
		this.channel_type = channel_type;
	}

	public String getEasemobgroupname() {
		return easemobgroupname;
	}

	public void setEasemobgroupname(String easemobgroupname) {
		this.easemobgroupname = easemobgroupname;
	}

	public FriendInvitationBean getFriendInvitationBean() {
		return friendInvitationBean;
	}

	public void setFriendInvitationBean(FriendInvitationBean friendInvitationBean) {
		this.friendInvitationBean = friendInvitationBean;
	}
}
