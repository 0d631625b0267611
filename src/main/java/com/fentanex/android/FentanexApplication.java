/*
 * Holds the process-wide application object: it tracks activities so they can be finished
 * together, creates the thumbnail image cache and media directories at startup, and wipes the
 * signed-in user's stored preferences on sign-out. onCreate stores the running object in a static
 * field, so getInstance hands it to the upload task and the connectivity receiver. The activity
 * list is shared by addActivity, removeHomeActivity, exit and clearData, and the static upload
 * status is written by the upload task.
 */
package com.fentanex.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import com.fentanex.android.cache.ImageCache;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.service.UploadService;
import com.fentanex.android.ui.activity.DashboardActivity;
import com.fentanex.android.util.FileUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.widget.Notice;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FentanexApplication extends Application {

	/**
	 * Finished activities leave the list when the next one is added, so ListSize is above 0
	 * once any activity has registered.
	 */
	private List<Activity> mList = new LinkedList<Activity>();
	private static FentanexApplication instance;
	private static ImageCache mImageCache;
	public static final String TAG = FentanexApplication.class.getSimpleName();

	/**
	 * Shared upload status that starts at -1; the upload task sets it to 0 when an upload ends,
	 * whatever the outcome.
	 */
	public static int IS_UPLOAD_STATUS = -1;

	/**
	 * Returns the object stored by onCreate; only when onCreate has not yet run does it construct
	 * a new one.
	 */
	public static FentanexApplication getInstance() {
		if (instance == null)
			instance = new FentanexApplication();
		return instance;
	}

	/**
	 * Activities whose isFinishing is true are pruned before the new one is appended. Removing
	 * through the iterator avoids a ConcurrentModificationException during the loop.
	 */
	public void addActivity(Activity activity) {
		for (Iterator<Activity> it = mList.iterator(); it.hasNext();) {
			if (it.next().isFinishing())
				it.remove();
		}
		mList.add(activity);
	}

	public int ListSize() {
		return mList.size();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, TAG);
	}

	/**
	 * Finishes each tracked activity whose simple class name matches the dashboard's, ignoring
	 * case; finished entries stay in the list until the next addActivity prunes them.
	 */
	public void removeHomeActivity() {
		try {
			for (Activity activity : mList) {
				if (DashboardActivity.class.getSimpleName().equalsIgnoreCase(
						activity.getClass().getSimpleName())) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * System.exit sits in finally, so the process ends even if finishing an activity throws.
	 */
	public void exit() {
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		} finally {
			System.exit(0);
		}
	}

	/**
	 * Finishes every tracked activity, then wipes the signed-in user's data, sets the sign_out
	 * flag and clears authentication; the cleanup in finally runs even if finishing throws.
	 */
	public void clearData() {
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		} finally {
			// The two keys are read before removal because their values name the per-user
			// preference files cleared below; an absent key falls back to its own name as the file
			// name.
			SharedPreferences getData = FentanexApplication.getInstance()
					.getSharedPreferences("configuration",
							Context.MODE_PRIVATE);
			String fentanexData = getData.getString("current_user_id",
					"current_user_id");
			String token = getData.getString("current_user",
					"current_user");
			SharedPreferences.Editor dataEditor = getData.edit();
			dataEditor.remove("current_user_id");
			dataEditor.remove("current_user");
			dataEditor.commit();

			// The file named by the user id is emptied first, then the one named by the token.
			SharedPreferences mUserData = getSharedPreferences(fentanexData,
					MODE_PRIVATE);
			SharedPreferences.Editor mDataEditor = mUserData.edit();
			mDataEditor.clear();
			mDataEditor.commit();

			SharedPreferences mUserTokenData = getSharedPreferences(token,
					MODE_PRIVATE);
			SharedPreferences.Editor mTokenDataEditor = mUserTokenData.edit();
			mTokenDataEditor.clear();
			mTokenDataEditor.commit();
			// sign_out
			SharedPreferences.Editor mConfigDataEditor = getData.edit();
			mConfigDataEditor.putBoolean("sign_out", true);
			mConfigDataEditor.putBoolean("authentication", false);
			mConfigDataEditor.commit();

			// Deleting the emptied files is best effort; a failure is only logged, and the
			// sign_out flag is already committed.
			try {
				FileUtil.deleteSharedPreferences(fentanexData);
				FileUtil.deleteSharedPreferences(token);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before createCache, so getInstance returns this running object from here on.
		instance = this;
		createCache(instance);

		Log.d(TAG, "service:" + UploadService.IS_UPLOAD_STATUS);
		Log.d(TAG, TAG + FentanexApplication.IS_UPLOAD_STATUS);
		// mkdirs also creates missing parent directories and returns false without throwing when
		// the directory already exists.
		File fileDir = new File(ComMsg.SDCARD_DIR);
		fileDir.mkdirs();

		File fileMkdir = new File(ComMsg.AVADIODATA_V);
		fileMkdir.mkdirs();
		File filePicture = new File(ComMsg.AVADIODATA_P);
		filePicture.mkdirs();

		Log.d(TAG, "oncreate");

		// A Notice is created only while the service's static flag reports no upload running.
		if (!UploadService.IS_UPLOAD_STATUS) {

			new Notice(getApplicationContext());

		}

	}

	/**
	 * A null context falls back to the application context, then to the stored instance.
	 * memCacheSize is static, so the memory-class value applies to every params object before the
	 * thumbs cache is found or created.
	 */
	public void createCache(Context context) {
		if (context == null) {
			context = getApplicationContext();
		}
		if (context == null) {
			context = FentanexApplication.getInstance();
		}
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				"thumbs");
		ImageCache.ImageCacheParams.memCacheSize = SystemUtil
				.getMemoryClass(context);
		mImageCache = ImageCache.findOrCreateCache(context, cacheParams);
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}
}
