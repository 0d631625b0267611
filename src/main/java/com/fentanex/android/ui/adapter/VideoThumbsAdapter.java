/*
 * Builds square grid cells showing a video thumbnail for each position in a map keyed by position.
 * getView reuses inflated cells through a ViewHolder kept in the view's tag. A cell with a path
 * either loads its image asynchronously through the ImageResizer (modify mode) or reads a cached
 * bitmap at once. A cell without a path shows a camera placeholder. Every cell is forced to width
 * by width, and only the selected position shows its outline.
 */
package com.fentanex.android.ui.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fentanex.android.R;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.StringUtil;

import java.util.HashMap;

public class VideoThumbsAdapter extends BaseAdapter {

	/**
	 * getCount uses the map size and getView looks up entries by position, so keys are expected to
	 * run from 0 to size minus 1.
	 */
	private HashMap<Integer, String> mVideoThumbs;
	private LayoutInflater mInflater;
	private ImageResizer mImageWorker;
	private int mResourceId;
	// Which item is currently selected, used for choice mode
	private int mSelectID = -1;
	private Activity mActivity;
	/**
	 * Chooses between asynchronous loading with the upload overlay handled, and reading bitmaps
	 * straight from the image cache.
	 */
	private boolean isModifyVideo = false;
	/**
	 * Cell side in pixels: sizes the placeholder and every cell's layout, and is the target width
	 * for cached thumbnails.
	 */
	private int width;

	private static final String TAG = VideoThumbsAdapter.class.getSimpleName();

	public class ViewHolder {
		public ImageView videoThumbnail;

		private View mOutLine;
		private View mUpView;
	}

	public VideoThumbsAdapter(HashMap<Integer, String> data, Activity activity,
							  int resourceId, ImageResizer imageWorker, int selectID, boolean isModifyVideo, int width) {
		this.mVideoThumbs = data;
		mInflater = LayoutInflater.from(activity);
		this.mResourceId = resourceId;
		this.mImageWorker = imageWorker;
		this.mSelectID = selectID;
		this.mActivity = activity;
		this.isModifyVideo = isModifyVideo;
		this.width = width;
	}

	/**
	 * Same as the first constructor but takes no selected position.
	 */
	public VideoThumbsAdapter(HashMap<Integer, String> data, Activity activity,
							  int resourceId, ImageResizer imageWorker, boolean isModifyVideo, int width) {
		this.mVideoThumbs = data;
		mInflater = LayoutInflater.from(activity);
		this.mResourceId = resourceId;
		this.mImageWorker = imageWorker;
		this.mActivity = activity;
		this.isModifyVideo = isModifyVideo;
		this.width = width;
	}

	@Override
	public int getCount() {
		// A null map yields an empty grid rather than an exception.
		return mVideoThumbs != null ? mVideoThumbs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mVideoThumbs != null ? mVideoThumbs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID because the map is keyed by position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		ViewHolder mViewHolder;
		// Only a fresh inflate looks up child views; recycled cells reuse the holder stored in
		// their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(mResourceId, null);
			mViewHolder = new ViewHolder();
			mViewHolder.videoThumbnail = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			mViewHolder.mOutLine = convertView.findViewById(R.id.v_outline);
			mViewHolder.mUpView = convertView.findViewById(R.id.bi_up_cloud);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}


		// An empty path for this position selects the placeholder branch below.
		if (StringUtil.hasLength(mVideoThumbs.get(position))) {

			if(isModifyVideo){
				// Square thumbnail sized from the image worker's own width, loaded asynchronously
				Point size = BitmapUtil.getScaledSize(mImageWorker.getmImageWidth(),
						mImageWorker.getmImageWidth(),mImageWorker.getmImageHeight());
				// Height and width both take size.x so the thumbnail stays square whatever the
				// source aspect.
				mViewHolder.videoThumbnail.getLayoutParams().height = size.x;
				mViewHolder.videoThumbnail.getLayoutParams().width = size.x;
				mViewHolder.videoThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
				// Hides the upload overlay, which a recycled placeholder cell may have made
				// visible.
				mViewHolder.mUpView.setVisibility(View.GONE);
				mImageWorker.loadImage(mVideoThumbs.get(position),
						mViewHolder.videoThumbnail,size);
			} else {
				// Scaled to the adapter's cell width rather than the image worker's own width.
				Point size = BitmapUtil.getScaledSize(width,
						mImageWorker.getmImageWidth(),mImageWorker.getmImageHeight());
				mViewHolder.videoThumbnail.getLayoutParams().height = size.x;
				mViewHolder.videoThumbnail.getLayoutParams().width = size.x;
				// Synchronous: the bitmap is fetched from the cache at size.x by size.x and set
				// directly.
				mViewHolder.videoThumbnail.setImageBitmap(mImageWorker.getImageCache().getCustomBitmapFromCache(mVideoThumbs.get(position),size.x,size.x));
			}
		} else {
			 // The placeholder fills the whole cell side, unlike the scaled thumbnails above.
			 mViewHolder.videoThumbnail.getLayoutParams().height = width;
			 mViewHolder.videoThumbnail.getLayoutParams().width = width;
			 mViewHolder.videoThumbnail
			 		.setImageResource(R.drawable.thumbview_camera_img);

			// Only modify mode shows the overlay on empty cells and stops both views from
			// consuming clicks.
			if (isModifyVideo) {
				mViewHolder.mUpView.setVisibility(View.VISIBLE);
				mViewHolder.mUpView.setClickable(false);
				mViewHolder.videoThumbnail.setClickable(false);
			}
		}

		// Only the selected cell shows its outline, and a recycled cell hides it again; the second
		// constructor leaves mSelectID at -1, so no outline is ever shown.
		if (mSelectID >= 0 && position == mSelectID) {
			mViewHolder.mOutLine.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mOutLine.setVisibility(View.GONE);
		}

		// Uses AbsListView.LayoutParams so the list or grid parent accepts them, keeping each cell
		// square at width.
		convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));

		return convertView;
	}
}
