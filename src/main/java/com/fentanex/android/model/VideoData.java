package com.fentanex.android.model;

import java.util.ArrayList;

/**
 * @desc The app's recorded videos found in the device's media store (FetchVideo).
 */
public class VideoData {
	/**
	 * Starts as an empty list rather than null.
	 */
	public ArrayList<VideoInfo> videoInfos = new ArrayList<VideoInfo>();

	/**
	 * One local video: its media store id and its file name.
	 */
	public static class VideoInfo {
		/**
		 * The video's media store id.
		 */
		public long id;
		private String title;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
