/*
 * Serializable class-space feed post: content, creation time, picture list, comments, likes and
 * creator. setKClassFeed refreshes the post from server values, copying comments and likes into
 * new objects and skipping repeated ids. The Str methods join pictures, comment ids or like ids
 * into comma-separated strings, and the string getters for content and createdAt turn null into
 * "".
 */
package com.sydafen.app.main.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: KClassFeed
 * @Description: 班级空间
 *
 */
public class KClassFeed implements Serializable {

	private int id;
	private int klassId;

	private String content;
	private String createdAt;
	private List<String> pictures = new ArrayList<String>();
	private List<KClassFeedComment> comments = new ArrayList<KClassFeedComment>();
	private List<KClassFeedLike> likes = new ArrayList<KClassFeedLike>();
	private User createdBy;
	private String createUserName;
	
	private boolean isNeedUpdate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getKlassId() {
		return klassId;
	}

	public void setKlassId(int klassId) {
		this.klassId = klassId;
	}

	/**
	 * Pictures are always cleared, so null or empty pictures leave the list empty. Comments and
	 * likes are cleared only when the input is non-empty, so null or empty input keeps the old
	 * ones. After a clear, the existence checks see only copies already added in this call, so
	 * repeated ids keep the first; for example, comment ids 5,7,5 become 5,7.
	 */
	public void setKClassFeed(int id, int klassId, String content, String createdAt, List<String> pictures,
			List<KClassFeedComment> comments, List<KClassFeedLike> likes) {
		this.id = id;
		this.klassId = klassId;
		this.content = content;
		this.createdAt = createdAt;

		this.pictures.clear();
		if (pictures != null && pictures.size() > 0) {
			for (String picture : pictures) {
				this.pictures.add(picture);
			}
		}

		if (comments != null && comments.size() > 0) {
			this.comments.clear();
			for (KClassFeedComment comment : comments) {
				if (!isExistKClassFeedComment(comment.getId())) {
					// Field-by-field copy into a new comment; the values are the ones the getters
					// return, so referenced objects such as the committer are passed on as they
					// are.
					KClassFeedComment copy = new KClassFeedComment();
					copy.setId(comment.getId());
					copy.setFeedId(comment.getFeedId());
					copy.setContent(comment.getContent());
					copy.setCommitter(comment.getCommitter());
					copy.setReplyTo(comment.getReplyTo());
					copy.setCreatedAt(comment.getCreatedAt());
					this.comments.add(copy);
				}
			}
		}

		if (likes != null && likes.size() > 0) {
			this.likes.clear();
			for (KClassFeedLike like : likes) {
				if (!isExistKClassFeedLike(like.getId())) {
					KClassFeedLike copy = new KClassFeedLike();
					copy.setId(like.getId());
					copy.setFeedId(like.getFeedId());
					copy.setLikedBy(like.getLikedBy());
					copy.setLikedAt(like.getLikedAt());
					this.likes.add(copy);
				}
			}
		}

	}

	public String getContent() {
		return content == null ? "" : content;
	}

	/**
	 * Linear scan of the current comments by id.
	 */
	public boolean isExistKClassFeedComment(int commentId) {
		boolean isExist = false;

		for (KClassFeedComment comment : comments) {
			if (comment.getId() == commentId) {
				isExist = true;
				break;
			}
		}

		return isExist;
	}

	public boolean isExistKClassFeedLike(int likeId) {
		boolean isExist = false;

		for (KClassFeedLike like : likes) {
			if (like.getId() == likeId) {
				isExist = true;
				break;
			}
		}

		return isExist;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedAt() {
		return createdAt == null ? "" : createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * Getters return the stored lists and setters replace the references, so after
	 * setPictures(list) a later setKClassFeed clears and refills that same caller-owned list.
	 */
	public List<String> getPictures() {
		return pictures;
	}

	public void setPictures(List<String> pictures) {
		this.pictures = pictures;
	}

	public List<KClassFeedComment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<KClassFeedComment> comments) {
		this.comments = comments;
	}

	public User getCreator() {
		return createdBy;
	}

	public void setCreator(User user) {
		this.createdBy = user;
	}
	
	/**
	 * A single picture gives just its value, while more put a comma after each value, so "a" and
	 * "b" give "a,b,"; no pictures give "".
	 */
	public String getPictureStr()
	{
		String pictureStr = "";
		
		for(String picture : pictures)
		{
			if(pictures.size() == 1)
			{
				pictureStr += picture;
			}
			else
			{
				pictureStr += (picture +",");
			}
		}
		
		return pictureStr;
	}
	
	/**
	 * Joins comment ids, not committer ids, in the same format as getPictureStr.
	 */
	public String getCommiterIdStr()
	{
		String commiterIdStr = "";
		
		for(KClassFeedComment comment : comments)
		{
			if(comments.size() == 1)
			{
				commiterIdStr += comment.getId();
			}
			else
			{
				commiterIdStr += (comment.getId() +",");
			}
		}
		
		return commiterIdStr;
	}
	
	/**
	 * Joins like ids in the same format as getPictureStr.
	 */
	public String getLikeIdStr()
	{
		String likeIdStr = "";
		
		for(KClassFeedLike like : likes)
		{
			if(likes.size() == 1)
			{
				likeIdStr += like.getId();
			}
			else
			{
				likeIdStr += (like.getId() +",");
			}
		}
		return likeIdStr;
	}
	
	public boolean isNeedUpdate() {
		return isNeedUpdate;
	}
	
	public void setNeedUpdate(boolean isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}
	
	/**
	 * Unlike the other string getters, this one returns null as is.
	 */
	public String getCreateUserName() {
		return createUserName;
	}
	
	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public List<KClassFeedLike> getLikes() {
		return likes;
	}

	public void setLikes(List<KClassFeedLike> likes) {
		this.likes = likes;
	}
}
