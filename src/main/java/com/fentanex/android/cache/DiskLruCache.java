package com.fentanex.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.util.SystemUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A directory of bitmap files named by their file name, bounded in total size. When the bound is
 * passed, the least recently used files (oldest modification time, refreshed on read) are deleted.
 */
public class DiskLruCache {
	private static final String TAG = DiskLruCache.class.getSimpleName();
	private final File mCacheDir;
	private final long mMaxSize;

	public DiskLruCache(File cacheDir, long maxSize) {
		mCacheDir = cacheDir;
		mCacheDir.mkdirs();
		// The bound never exceeds the space free when the cache is made, e.g. 10MB asked with 4MB
		// free gives 4MB.
		mMaxSize = Math.min(maxSize, SystemUtil.getUsableSpace(cacheDir));
	}

	/**
	 * External cache directory when external storage is mounted or built in, else the internal
	 * cache directory, plus uniqueName. The application context is used.
	 */
	public static File getDiskCacheDir(String uniqueName) {
		return getDiskCacheDir(FentanexApplication.getInstance(), uniqueName);
	}

	static File getDiskCacheDir(Context context, String uniqueName) {
		final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !SystemUtil.isExternalStorageRemovable() ? SystemUtil.getExternalCacheDir(context).getPath()
				: context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Writes the bitmap as JPEG to the file fileName, then trims the directory to its size bound.
	 */
	public synchronized void put(String fileName, Bitmap bitmap) {
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(mCacheDir, fileName)));
			// Quality 90 JPEG. JPEG keeps no alpha, so transparent pixels are stored opaque.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "put - " + e);
		}
		// Trims after every write, even a failed one, so the bound holds after each put.
		trimToSize();
	}

	/**
	 * @return the cached file, or null when there is none
	 */
	public synchronized File get(String fileName) {
		File file = new File(mCacheDir, fileName);
		if (!file.exists()) {
			return null;
		}
		// Touching the file marks it as recently used, so trimToSize deletes it last.
		file.setLastModified(System.currentTimeMillis());
		return file;
	}

	private void trimToSize() {
		File[] files = mCacheDir.listFiles();
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		// Oldest modification time first, so the loop below deletes the least recently used files
		// first.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return lhs.lastModified() < rhs.lastModified() ? -1 : (lhs.lastModified() == rhs.lastModified() ? 0 : 1);
			}
		});
		// Stops as soon as the running total is within the bound.
		for (int i = 0; size > mMaxSize && i < files.length; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}
}
