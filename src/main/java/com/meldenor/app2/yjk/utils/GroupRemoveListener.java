package com.meldenor.app2.yjk.utils;

import com.easemob.chat.GroupChangeListener;

/**
 * 群组变化监听：只关心当前用户被移出群和群被解散两件事，由聊天界面实现。
 */
public abstract class GroupRemoveListener implements GroupChangeListener {

    /** 当前用户被移出群组 */
    @Override
    public abstract void onUserRemoved(String groupId, String groupName);

    /** 群组被解散 */
    @Override
    public abstract void onGroupDestroy(String groupId, String groupName);
}
