/*
 * Serializable change set for class feeds keyed by an event id. It holds lists of deleted feed,
 * comment and like ids as strings, plus lists of new or changed feeds, comments and likes. Every
 * list starts empty, but each setter replaces the reference and can set it to null.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: KClassFeedResult
 * @Description: 班级空间动态结果
 *
 */
public class KClassFeedResult implements Serializable {

	private String eventId;
	private List<String> deletedFeeds = new ArrayList<String>();
	private List<String> deletedComments = new ArrayList<String>();
	private List<String> deletedLikes = new ArrayList<String>();
	private List<KClassFeed> feeds = new ArrayList<KClassFeed>();
	private List<KClassFeedComment> comments = new ArrayList<KClassFeedComment>();
	private List<KClassFeedLike> likes = new ArrayList<KClassFeedLike>();

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	/**
	 * getDeletes and setDeletes read and write the deleted feed ids.
	 */
	public List<String> getDeletes() {
		return deletedFeeds;
	}

	public void setDeletes(List<String> deletes) {
		this.deletedFeeds = deletes;
	}

	/**
	 * Returns the stored list itself, so changes by the caller are seen by this result.
	 */
	public List<KClassFeed> getFeeds() {
		return feeds;
	}

	public void setFeeds(List<KClassFeed> feeds) {
		this.feeds = feeds;
	}

	public List<String> getDeletedComments() {
		return deletedComments;
	}

	public void setDeletedComments(List<String> deletedComments) {
		this.deletedComments = deletedComments;
	}

	public List<String> getDeletedLikes() {
		return deletedLikes;
	}

	public void setDeletedLikes(List<String> deletedLikes) {
		this.deletedLikes = deletedLikes;
	}

	public List<KClassFeedLike> getLikes() {
		return likes;
	}

	public void setLikes(List<KClassFeedLike> likes) {
		this.likes = likes;
	}

	public List<KClassFeedComment> getComments() {
		return comments;
	}

	public void setComments(List<KClassFeedComment> comments) {
		this.comments = comments;
	}
}
