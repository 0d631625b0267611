package com.fentanex.android.cache;

import android.util.Log;

import com.fentanex.android.FentanexApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A key to bytes store kept as one file per key under the app's cache directory, so entries
 * survive restarts.
 */
public class LocalCacheStore {
	private static final String TAG = LocalCacheStore.class.getSimpleName();
	private static LocalCacheStore sPersistentStore;
	private final File mDir;

	private LocalCacheStore(File dir) {
		mDir = dir;
		mDir.mkdirs();
	}

	public static synchronized LocalCacheStore persistentStore() {
		if (sPersistentStore == null) {
			// Made on first use under the app's internal cache directory.
			sPersistentStore = new LocalCacheStore(new File(FentanexApplication.getInstance().getCacheDir(), "local_store"));
		}
		return sPersistentStore;
	}

	/**
	 * @return the stored bytes, or null when key has none
	 */
	public synchronized byte[] get(String key) {
		// The key is the file name itself, so it must be a valid file name without separators.
		File file = new File(mDir, key);
		if (!file.exists()) {
			return null;
		}
		// The whole file is read into one array sized by its length.
		byte[] data = new byte[(int) file.length()];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			return data;
		} catch (IOException e) {
			Log.e(TAG, "get - " + e);
			return null;
		}
	}

	/**
	 * Stores value under key; a null value removes the key.
	 */
	public synchronized void put(String key, byte[] value) {
		File file = new File(mDir, key);
		if (value == null) {
			file.delete();
			return;
		}
		try {
			// Overwrites any previous value for the key.
			FileOutputStream out = new FileOutputStream(file);
			out.write(value);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "put - " + e);
		}
	}
}
