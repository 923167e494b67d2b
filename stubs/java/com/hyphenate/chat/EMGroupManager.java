/*
 * Stand-in for the chat SDK's group manager: the groups the user has joined, as the chat cloud would list them
 * (empty until a group is joined).
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

    private final List<EMGroup> joined = new ArrayList<>();

    public synchronized void joinGroup(String groupId) {
        joined.add(new EMGroup(groupId));
    }

    public synchronized List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        return new ArrayList<>(joined);
    }

    public synchronized EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        for (EMGroup group : joined) {
            if (group.getGroupId().equals(groupId)) {
                return group;
            }
        }
        throw new HyphenateException("group not found: " + groupId);
    }
}
