/*
 * Serializable comment on a feed item. It is linked to the item by feedId and carries the writing
 * User, plus a second User in replyTo.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;

/**
 * 班级动态的评论
 */
public class KClassFeedComment implements Serializable {

    private int id;
    private String content;
    /**
     * Links to the feed by id only; the feed object itself is not held.
     */
    private int feedId;
    private User committer;
    private User replyTo;
    /**
     * Stored as an unparsed string; this class does not fix its format.
     */
    private String createdAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFeedId() {
        return feedId;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public User getCommitter() {
        return committer;
    }

    public void setCommitter(User committer) {
        this.committer = committer;
    }

    public User getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(User replyTo) {
        this.replyTo = replyTo;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
