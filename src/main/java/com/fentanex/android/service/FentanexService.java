package com.fentanex.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fentanex.android.api.HttpRequest;

/**
 * @desc Started once when the app opens (LoadingActivity): resumes the upload queue of the
 * signed-in user by starting UploadService, then stops. Later network changes restart uploads
 * through ConnectionChangeReceiver.
 */
public class FentanexService extends Service {

	private static final String TAG = FentanexService.class.getSimpleName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A signed-out start only stops the service again.
		if (HttpRequest.isLogin()) {
			Log.d(TAG, "resume pending uploads");
			startService(new Intent(this, UploadService.class));
		}
		// Stops only if no newer start request has arrived since this one.
		stopSelf(startId);
		// Not restarted if killed; the next app open or network change resumes the queue.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
