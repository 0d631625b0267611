package com.fentanex.android.api;

import android.util.Log;

import java.util.HashMap;

/**
 * @desc Records one play of a video on the server, which counts it in the video's plays. The
 *       player starts it once per playback; the result is only logged.
 */
public class PlayRecordAsyncTask extends BaseAsyncTask {
	private static final String TAG = PlayRecordAsyncTask.class.getSimpleName();
	/**
	 * {id} is filled with mVideoId when the url template is expanded.
	 */
	private static final String URL = "https://www.videoapp.example/api/v1/videos/{id}/plays/";
	private String mVideoId;

	public PlayRecordAsyncTask(String videoId) {
		mVideoId = videoId;
	}

	@Override
	protected HashMap<String, Object> doInBackground(Object... params) {
		super.onStart(URL);
		// The video is named by the url and the player by the request's token, so no body is sent.
		return HttpRequest.postJson(URL, null, mVideoId);
	}

	@Override
	protected void onPostExecute(HashMap<String, Object> result) {
		// Pairs with the onStart call in doInBackground; both are keyed by URL.
		super.onFinish(URL);
		// The result is only logged, so a failed record is not retried.
		Log.d(TAG, "play record of video " + mVideoId + ": " + result.get("msg"));
	}
}
