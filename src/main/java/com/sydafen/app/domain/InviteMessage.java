/*
 * Plain data holder for one invite row, filled column by column in DbManager.getMessagesList.
 */
package com.sydafen.app.domain;

/**
 * 一条好友或群邀请（表 new_friends_msgs 的一行）
 */
public class InviteMessage {
    /**
     * Primary key of the row; DbManager.updateMessage and deleteMessage address rows by it.
     */
    private int id;
    /**
     * Sender, read from the username column.
     */
    private String from;
    /**
     * The group fields come from the groupid and groupname columns.
     */
    private String groupId;
    private String groupName;
    private String reason;
    private int status;
    /**
     * Read with getLong from the time column.
     */
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
