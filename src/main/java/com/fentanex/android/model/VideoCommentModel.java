package com.fentanex.android.model;

import com.fentanex.android.api.ModelAnnotaion;

/**
 * @desc One comment of a video: a text, or a video reply when videoPath is set (with its own
 *       period, width and height).
 */
public class VideoCommentModel {
	/**
	 * Each dataField names the response key for the field below; the key and the field name can
	 * differ, as create_time fills createDate.
	 */
	@ModelAnnotaion(dataField = "content")
	private String content;
	@ModelAnnotaion(dataField = "user_id")
	private String userId;
	@ModelAnnotaion(dataField = "user_name")
	private String userName;
	// the author's 48px avatar, named like the owner avatar of a video
	@ModelAnnotaion(dataField = "account_path_48")
	private String userImgPath48;
	@ModelAnnotaion(dataField = "create_time")
	private String createDate;
	/**
	 * Kept as the received string. It belongs to a video reply, like width and height.
	 */
	@ModelAnnotaion(dataField = "period")
	private String period;
	@ModelAnnotaion(dataField = "video_path")
	private String videoPath;
	// the commented video, as a resource URI or an id
	@ModelAnnotaion(dataField = "video")
	private String video;
	/**
	 * The video reply's size. Both stay 0 when not set, as with a text comment.
	 */
	@ModelAnnotaion(dataField = "height")
	private int imgHeight;
	@ModelAnnotaion(dataField = "width")
	private int imgWidth;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImgPath48() {
		return userImgPath48;
	}

	public void setUserImgPath48(String userImgPath48) {
		this.userImgPath48 = userImgPath48;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public int getImgHeight() {
		return imgHeight;
	}

	public void setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
	}

	public int getImgWidth() {
		return imgWidth;
	}

	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}
}
