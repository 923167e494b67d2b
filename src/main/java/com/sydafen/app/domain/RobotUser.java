/*
 * EaseUser subclass whose constructor passes null, cast to pick the String constructor.
 */
package com.sydafen.app.domain;

import com.fanxin.easeui.domain.EaseUser;

/**
 * 机器人用户
 */
public class RobotUser extends EaseUser {
    protected RobotUser() {
        super((String)null);
    }
}
