/*
 * Stand-in for the chat UI kit's user: a data holder for a chat contact (id, nickname, avatar, the whole user JSON
 * and the initial letter lists sort by).
 */
package com.fanxin.easeui.domain;

public class EaseUser {

    private final String username;
    private String nick;
    private String avatar;
    private String userInfo;
    private String initialLetter;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
