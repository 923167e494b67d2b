/*
 * Serializable pairing of a User with a join time kept as an unparsed string; both fields are
 * read-only here.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;

/**
 * 某个身份（教师、家长等）对应的用户
 */
public class Actor implements Serializable {

    private User user;
    private String joinedAt;

    public User getUser() {
        return user;
    }

    public String getJoinedAt() {
        return joinedAt;
    }
}
