/*
 * Shows a video's thumbnail in an ImageView. It first looks in a persistent byte cache keyed by
 * the video id's decimal string, and otherwise builds the thumbnail on a background task. That
 * task checks a shared in-memory map of MediaStore mini thumbnails and shrinks the result to
 * 60x60. It then stores the result as PNG bytes in the persistent cache and sets it on the view on
 * the UI thread.
 */
package com.fentanex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fentanex.android.cache.LocalCacheStore;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class VideoThumbnail extends ImageView {

	private AsyncTask<ImageView, String, Bitmap> task;
	private Context context;
	/**
	 * Shared by every instance; holds the unresized thumbnails keyed by id string and is emptied
	 * completely once it reaches 100 entries.
	 */
	public static HashMap<String, Bitmap> videoCache=new HashMap<String, Bitmap>();

	private void init(Context context) {
		this.context = context;
	}

	public VideoThumbnail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VideoThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoThumbnail(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Show the video thumbnail from the cache, or create it in the background if not cached.
	 * 
	 * @param id video id
	 */
	public void fetchImage(Long id) {
		byte[] result = (byte[]) LocalCacheStore.persistentStore().get(id+"");
		
		// A cancelled AsyncTask does not get onPostExecute, so an earlier, slower lookup cannot
		// overwrite the image now shown. With cancel(false), its background work still finishes
		// and still writes to the persistent cache.
		if (task != null)
			task.cancel(false);
		if (result != null) {
			Bitmap image = BitmapFactory.decodeByteArray(result, 0,
					result.length);
			setImageBitmap(image);
		}else {
			task = new AsyncTask<ImageView, String, Bitmap>() {
				@Override
				protected Bitmap doInBackground(ImageView... params) {
					Bitmap image = VideoThumbnail.thumbnail(id,context);
					LocalCacheStore.persistentStore().put(id+"",imgToByte(image));
					return image;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					setImageBitmap(result);

				}
			}.execute(this);
		}
	}

	
	public byte[] imgToByte(Bitmap img){
		byte[] result = null;
		if (img != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 is ignored by compress.
			img.compress(Bitmap.CompressFormat.PNG, 0, baos);
			result = baos.toByteArray();
		}
		return result;
	}
	
	public static Bitmap thumbnail(long videoId, Context context) {
		Bitmap bitmap = videoCache.get(String.valueOf(videoId));
		if (bitmap == null) {
			bitmap = MediaStore.Video.Thumbnails.getThumbnail(
					context.getContentResolver(), videoId,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
			if(videoCache.size() >= 100){  
				videoCache.clear();
			}
				
			videoCache.put(String.valueOf(videoId), bitmap);
		}
		// The map keeps the mini-kind bitmap as returned, so each call crops and scales a fresh
		// 60x60 copy from it.
		return resizeBitmap(bitmap,60,60);
	}
	
	/**
	 * 调整缩略图大小
	 * 
	 * @param bitmap
	 *            源
	 * @param w
	 *            宽
	 * @param h
	 *            高
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
		if (null != bitmap) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h);
			return bitmap;
		}
		return null;
	}
}
