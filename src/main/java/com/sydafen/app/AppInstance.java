/*
 * Process-wide singleton whose getters ask UserCache for the current user on each call, so nothing
 * is cached here and the results follow login changes.
 */
package com.sydafen.app;

import com.sydafen.app.main.model.User;
import com.sydafen.app.main.session.UserCache;

/**
 * 当前登录用户的 id 和名字（取自 UserCache）；未登录时为 null
 */
public class AppInstance {

    private static final AppInstance instance = new AppInstance();

    public static AppInstance getInstance() {
        return instance;
    }

    /**
     * The numeric id is returned as a string; null when no user is logged in.
     */
    public String getUserId() {
        User user = UserCache.getInstance().findCurrentUser();
        return user == null ? null : String.valueOf(user.getId());
    }

    public String getCurrentUsername() {
        User user = UserCache.getInstance().findCurrentUser();
        return user == null ? null : user.getUsername();
    }
}
