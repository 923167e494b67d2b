/*
 * Data holder for one story's cover id and title; StoryAdapter reads both to fill a list row.
 */
package com.sydafen.app.widget.story;

public class Story {
	private String coverId;
	private String title;
	
	public String getCoverId() {
		return coverId;
	}
	public void setCoverId(String coverId) {
		this.coverId = coverId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
