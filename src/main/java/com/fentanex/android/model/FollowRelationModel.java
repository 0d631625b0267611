package com.fentanex.android.model;

import com.fentanex.android.api.ModelAnnotaion;

/**
 * @desc One follow relation: user follows following. The server sends both as resource URIs
 *       (e.g. "/api/v1/users/42/") or ids; callers reduce them with StringUtil.spiltToNumber.
 */
public class FollowRelationModel {
	/**
	 * Holds the raw URI or id; reduce it with StringUtil.spiltToNumber before using it as an id.
	 */
	@ModelAnnotaion(dataField = "following")
	private String followingId;
	@ModelAnnotaion(dataField = "user")
	private String userID;

	public String getFollowingId() {
		return followingId;
	}

	public void setFollowingId(String followingId) {
		this.followingId = followingId;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
