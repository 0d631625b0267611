package com.fentanex.android.model;

import com.fentanex.android.api.ModelAnnotaion;

/**
 * User video statistics model
 */
public class UserVideoModel {
	// Get Id 
	@ModelAnnotaion(dataField = "id")
	private String id;
	// Get The recent Liked
	@ModelAnnotaion(dataField = "like_count")
	private int recentLiked;
	// Get The recent Posted count
	@ModelAnnotaion(dataField = "post_count")
	private int recentPost;
	// Get The recent Liked Time
	@ModelAnnotaion(dataField = "recent_like_time")
	private String recentLikedTime;
	// Get The recent Posted Time
	@ModelAnnotaion(dataField = "recent_post_time")
	private String recentPostTime;

	/**@return the id*/
	public String getId() {
		// Each field is filled from the data key named in its ModelAnnotaion, not from the field
		// name.
		return id;
	}

	/**@param id the id to set*/
	public void setId(String id) {
		this.id = id;
	}

	/**@return the recentPost*/
	public int getRecentPost() {
		// This maps to "post_count", even though the field name says "recent".
		return recentPost;
	}

	/**@param recentPost the recentPost to set*/
	public void setRecentPost(int recentPost) {
		this.recentPost = recentPost;
	}

	/**@return the recentLiked*/
	public int getRecentLiked() {
		// This maps to "like_count". As a primitive int it holds 0 until a value is set.
		return recentLiked;
	}

	/**@param recentLiked the recentLiked to set*/
	public void setRecentLiked(int recentLiked) {
		this.recentLiked = recentLiked;
	}

	/**@return the recentPostTime*/
	public String getRecentPostTime() {
		// The time is kept as the raw string from "recent_post_time" and is never parsed here.
		return recentPostTime;
	}

	/**@param recentPostTime the recentPostTime to set*/
	public void setRecentPostTime(String recentPostTime) {
		this.recentPostTime = recentPostTime;
	}

	/**@return the recentLikedTime*/
	public String getRecentLikedTime() {
		// The raw "recent_like_time" string is returned unchanged, and it may be null.
		return recentLikedTime;
	}

	/**@param recentLikedTime the recentLikedTime to set*/
	public void setRecentLikedTime(String recentLikedTime) {
		this.recentLikedTime = recentLikedTime;
	}
}
