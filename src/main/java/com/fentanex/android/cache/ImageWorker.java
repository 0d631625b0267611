package com.fentanex.android.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads bitmaps into ImageViews: from the memory cache at once, else on an AsyncTask from the disk
 * cache or from processBitmap, showing the loading image meanwhile.
 */
public abstract class ImageWorker {
	public ImageCache mImageCache;
	protected Context mContext;
	private Bitmap mLoadingBitmap;
	private boolean mExitTasksEarly = false;

	protected ImageWorker(Context context) {
		mContext = context;
	}

	/**
	 * Loads data at the worker's own image size.
	 */
	public void loadImage(String data, ImageView imageView) {
		loadImage(data, imageView, null);
	}

	/**
	 * Loads data (the cache key, an URL or a file path) into imageView, sampled to size when it
	 * is given. A task already loading other data into the same view is cancelled.
	 */
	public void loadImage(String data, ImageView imageView, Point size) {
		if (data == null) {
			return;
		}
		// A memory hit is set at once on the calling thread, with no task and no loading image.
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(data);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(data, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(data, imageView, size);
			// The loading drawable binds the task to the view; tasks check this binding to know
			// they still own the view.
			imageView.setImageDrawable(new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task));
			// The thread pool executor lets several images load in parallel, not one after
			// another.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	public void setImageCache(ImageCache cacheCallback) {
		mImageCache = cacheCallback;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	/**
	 * While true, running tasks skip their work and set no bitmap (e.g. while paused).
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * Makes the bitmap for data, at about width x height, when it is not cached.
	 */
	protected abstract Bitmap processBitmap(String data, int width, int height);

	/**
	 * The size loadImage(data, imageView) loads at.
	 */
	protected abstract Point getDefaultSize();

	/**
	 * @return false when a task for the same data is already loading into imageView
	 */
	private static boolean cancelPotentialWork(String data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			if (data.equals(bitmapWorkerTask.data)) {
				return false;
			}
			// The view now wants other data, so the old task's result would be stale.
			bitmapWorkerTask.cancel(true);
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				return ((AsyncDrawable) drawable).getBitmapWorkerTask();
			}
		}
		return null;
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final String data;
		private final WeakReference<ImageView> imageViewReference;
		private final Point size;

		public BitmapWorkerTask(String data, ImageView imageView, Point size) {
			this.data = data;
			imageViewReference = new WeakReference<ImageView>(imageView);
			// The default size is taken when the task is made, not when it runs.
			this.size = size == null ? getDefaultSize() : size;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			// Each step rechecks cancellation, binding and the exit flag, so a recycled or paused
			// view skips the work.
			if (mImageCache != null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
				bitmap = mImageCache.getBitmapFromCache(data, size.x, size.y);
			}
			if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
				bitmap = processBitmap(data, size.x, size.y);
				if (bitmap != null && mImageCache != null) {
					mImageCache.addBitmapToCache(data, bitmap);
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			final ImageView imageView = getAttachedImageView();
			if (bitmap != null && imageView != null && !isCancelled() && !mExitTasksEarly) {
				imageView.setImageBitmap(bitmap);
			}
		}

		/**
		 * The ImageView while this task is still the one bound to it, else null.
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			// A recycled view gets a new AsyncDrawable, so an older task finds another task here
			// and drops its result.
			return this == getBitmapWorkerTask(imageView) ? imageView : null;
		}
	}

	/**
	 * Shows the loading bitmap and remembers the task loading into the view.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak, so the drawable does not keep a finished task alive.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}
}
