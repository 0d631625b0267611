/*
 * Stand-in for the Google Analytics Android SDK v2 EasyTracker, which no registry serves: it keeps
 * the calls the activities make (getInstance, activityStart, activityStop) and only logs them.
 * Nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {

	private static final String TAG = EasyTracker.class.getSimpleName();

	private static EasyTracker sInstance;

	public static EasyTracker getInstance() {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public void activityStart(Activity activity) {
		Log.d(TAG, "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.d(TAG, "activityStop " + activity.getClass().getSimpleName());
	}
}
