/*
 * Serializable record of one like on a feed item: who liked it, the feed's id and the time as an
 * unparsed string, all settable.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;

/**
 * 班级动态的点赞
 */
public class KClassFeedLike implements Serializable {

    /**
     * This like's own id, separate from feedId.
     */
    private int id;
    private int feedId;
    private User likedBy;
    private String likedAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFeedId() {
        return feedId;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public User getLikedBy() {
        return likedBy;
    }

    public void setLikedBy(User likedBy) {
        this.likedBy = likedBy;
    }

    public String getLikedAt() {
        return likedAt;
    }

    public void setLikedAt(String likedAt) {
        this.likedAt = likedAt;
    }
}
