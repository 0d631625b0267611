/*
 * Turns an http or https address into a bitmap by downloading the whole body and decoding it
 * sampled to about the requested size; other data goes to ImageResizer as a local file path.
 * ImageWorker's background task calls processBitmap only after a cache miss, and adds a non-null
 * result to the ImageCache.
 */
package com.fentanex.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.fentanex.android.util.SystemUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageResizer that downloads http(s) images and resizes them; other data are local files.
 */
public class ImageFetcher extends ImageResizer {
	private static final String TAG = ImageFetcher.class.getSimpleName();

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
		SystemUtil.disableConnectionReuseIfNecessary();
	}

	public ImageFetcher(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	@Override
	protected Bitmap processBitmap(String data, int width, int height) {
		if (!data.startsWith("http")) {
			return super.processBitmap(data, width, height);
		}
		byte[] bytes = downloadUrl(data);
		// A failed download gives null, so the worker sets no bitmap and caches nothing.
		return bytes == null ? null : decodeSampledBitmapFromByteArray(bytes, width, height);
	}

	/**
	 * @return the response body, or null when the download fails
	 */
	private static byte[] downloadUrl(String urlString) {
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
			// The body is buffered whole because the sampled decode reads the bytes twice, first
			// for bounds, then for pixels.
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, "Error in downloadUrl - " + e);
			return null;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
}
