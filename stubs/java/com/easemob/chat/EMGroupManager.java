package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Easemob chat SDK's group manager: the signed-in user's groups, as the chat login answered them
 * ({"groupId","groupName"} objects), and the listeners told when one goes ({@link #receiveGroupRemoval}).
 */
public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();
    private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
    private final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<GroupChangeListener>();
    private JSONArray serverGroups = new JSONArray();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    synchronized void setServerGroups(JSONArray groups) {
        serverGroups = groups == null ? new JSONArray() : groups;
    }

    /** Takes in the groups the server listed at login. */
    public synchronized void loadAllGroups() {
        groups.clear();
        for (int i = 0; i < serverGroups.length(); i++) {
            JSONObject o = serverGroups.optJSONObject(i);
            if (o != null) {
                groups.put(o.optString("groupId"), new EMGroup(o.optString("groupId"), o.optString("groupName")));
            }
        }
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public void addGroupChangeListener(GroupChangeListener listener) {
        listeners.add(listener);
    }

    public void removeGroupChangeListener(GroupChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * As the chat server pushes it: the signed-in user was removed from a group, or the group was dissolved. The
     * group goes, and the listeners are told on the main thread.
     */
    public void receiveGroupRemoval(final String groupId, final boolean destroyed) {
        final EMGroup group;
        synchronized (this) {
            group = groups.remove(groupId);
        }
        final String name = group == null ? "" : group.getGroupName();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (GroupChangeListener listener : listeners) {
                    if (destroyed) {
                        listener.onGroupDestroy(groupId, name);
                    } else {
                        listener.onUserRemoved(groupId, name);
                    }
                }
            }
        });
    }
}
