/*
 * Checks the video thumbnail cache with its memory layer turned off: a bitmap added under a key
 * must land as a file of that name in the disk cache directory, and a sized read must return a
 * bitmap of exactly the size asked for.
 */
package com.fentanex.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.FentanexTestRunner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The video thumbnail cache as the record and upload screens use it: disk only, keys as file names. */
@RunWith(FentanexTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

	@Test
	public void thumbnailGoesToDiskAndComesBackSized() {
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams("video_thumbs", false);
		// Memory caching is off, so this covers the disk path that the record and upload screens
		// use.
		params.memoryCacheEnabled = false;
		ImageCache cache = ImageCache.findOrCreateCache(FentanexApplication.getInstance(), params);
		Bitmap thumb = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
		thumb.eraseColor(Color.RED);

		cache.addBitmapToCache("thumb_1.jpg", thumb);

		assertTrue(new File(DiskLruCache.getDiskCacheDir("video_thumbs"), "thumb_1.jpg").isFile());
		// A 60 by 60 request against a 200 by 120 source; the assertions require that exact size,
		// not a scaled copy that keeps the source's shape.
		Bitmap back = cache.getCustomBitmapFromCache("thumb_1.jpg", 60, 60);
		assertEquals(60, back.getWidth());
		assertEquals(60, back.getHeight());
	}
}
