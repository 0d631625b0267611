package com.fentanex.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.LruCache;

import com.fentanex.android.util.BitmapUtil;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * Bitmap cache in two levels: an optional memory LruCache and a DiskLruCache directory named by
 * ImageCacheParams.uniqueName. One instance exists per uniqueName.
 */
public class ImageCache {
	/**
	 * 10MB = 10485760 bytes; DiskLruCache lowers it further to the free space.
	 */
	private static final long DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
	/**
	 * Keyed by the disk directory path, so every caller with the same uniqueName gets the same
	 * object.
	 */
	private static final HashMap<String, ImageCache> sCaches = new HashMap<String, ImageCache>();

	private DiskLruCache mDiskCache;
	private LruCache<String, Bitmap> mMemoryCache;
	private boolean mHashKeys;

	private ImageCache(Context context, ImageCacheParams cacheParams) {
		mDiskCache = new DiskLruCache(DiskLruCache.getDiskCacheDir(context, cacheParams.uniqueName), DISK_CACHE_SIZE);
		mHashKeys = cacheParams.hashKeys;
		if (cacheParams.memoryCacheEnabled) {
			// Entries are weighed by BitmapUtil.getBitmapSize against memCacheSize, not counted.
			mMemoryCache = new LruCache<String, Bitmap>(ImageCacheParams.memCacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return BitmapUtil.getBitmapSize(bitmap);
				}
			};
		}
	}

	/**
	 * Returns the cache already made for the disk folder of cacheParams.uniqueName, or makes it
	 * from cacheParams.
	 */
	public static synchronized ImageCache findOrCreateCache(Context context, ImageCacheParams cacheParams) {
		String dir = DiskLruCache.getDiskCacheDir(context, cacheParams.uniqueName).getPath();
		ImageCache cache = sCaches.get(dir);
		// Params of a later call with the same uniqueName are ignored; the first call's settings
		// stay.
		if (cache == null) {
			cache = new ImageCache(context, cacheParams);
			sCaches.put(dir, cache);
		}
		return cache;
	}

	/**
	 * Puts the bitmap in memory (when enabled) and writes it to the disk file for key. A null key
	 * or bitmap is ignored.
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		if (mMemoryCache != null) {
			mMemoryCache.put(key, bitmap);
		}
		// Written to disk even when memory caching is on, so the entry outlives the process.
		mDiskCache.put(toFileName(key), bitmap);
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache == null ? null : mMemoryCache.get(key);
	}

	/**
	 * From memory, else decoded from the disk file, sampled down to about width x height.
	 */
	public Bitmap getBitmapFromCache(String key, int width, int height) {
		Bitmap bitmap = getBitmapFromMemCache(key);
		if (bitmap == null) {
			File file = mDiskCache.get(toFileName(key));
			if (file != null) {
				bitmap = ImageResizer.decodeSampledBitmapFromFile(file.getPath(), width, height);
				if (bitmap != null && mMemoryCache != null) {
					// Keeps the decoded copy in memory, so the next loadImage finds it without a
					// task.
					mMemoryCache.put(key, bitmap);
				}
			}
		}
		return bitmap;
	}

	/**
	 * The cached bitmap cropped around its center and scaled to exactly width x height, or null.
	 */
	public Bitmap getCustomBitmapFromCache(String key, int width, int height) {
		return ThumbnailUtils.extractThumbnail(getBitmapFromCache(key, width, height), width, height);
	}

	public DiskLruCache getmDiskCache() {
		return mDiskCache;
	}

	/**
	 * The key itself, or its MD5 in hex when keys are hashed (URLs are no file names).
	 */
	private String toFileName(String key) {
		if (!mHashKeys) {
			return key;
		}
		try {
			// Signum 1 keeps the value positive. toString(16) drops leading zeros, so names can be
			// shorter than 32 characters.
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(key.getBytes())).toString(16);
		} catch (NoSuchAlgorithmException e) {
			// Fallback name when MD5 is unavailable; different keys can share a hashCode.
			return String.valueOf(key.hashCode());
		}
	}

	public static class ImageCacheParams {
		/**
		 * Memory cache size in bytes; static, so shared by all params.
		 */
		public static int memCacheSize = 1024 * 1024 * 5; // 5MB
		public String uniqueName;
		public boolean memoryCacheEnabled = true;
		/**
		 * false keeps each key as its file name, so getDiskCacheDir(uniqueName) + "/" + key is the
		 * file of that entry.
		 */
		public boolean hashKeys;

		public ImageCacheParams(String uniqueName) {
			this(uniqueName, true);
		}

		public ImageCacheParams(String uniqueName, boolean hashKeys) {
			this.uniqueName = uniqueName;
			this.hashKeys = hashKeys;
		}
	}
}
