package com.easemob.chat;

/** Stand-in for the Easemob chat SDK: told when the signed-in user leaves a group by removal or dissolution. */
public interface GroupChangeListener {

    void onUserRemoved(String groupId, String groupName);

    void onGroupDestroy(String groupId, String groupName);
}
