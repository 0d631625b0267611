package com.fentanex.android.widget.support;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseIntArray;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.ui.fragment.WaterfallFragment.VideoViewHolder;
import com.fentanex.android.widget.WaterFallScrollView;

/**
 * Keeps the thumbnails of the waterfall rows inside the viewport loaded and releases the others
 * while the view scrolls.
 */
public class WaterFallUtils {

	private WaterFallScrollView mFallView;
	private ImageResizer mImageWorker;

	public WaterFallUtils(Context context, WaterFallScrollView fallView,
			ImageResizer imageWorker) {
		this.mFallView = fallView;
		this.mImageWorker = imageWorker;
	}

	/**
	 * Per column, moves mTopIndex/mBottomIndex to the first and last row inside the viewport,
	 * loads the thumbnails of those rows and drops the images of the rows outside it.
	 */
	public void autoReload(int l, int t, int oldl, int oldt) {
		// Each column keeps its own row marks and visible range.
		for (int i = 0; i < mFallView.mColumnCount; i++) {
			LinearLayout column = mFallView.mWaterfallItems.get(i);
			SparseIntArray pinMark = mFallView.mPinMark[i];
			// mPinMark holds each row's cumulative bottom within its column, so the viewport is
			// taken in the column's coordinates.
			int viewTop = t - column.getTop();
			int viewBottom = viewTop + mFallView.getHeight();
			// Pin keys start at -1 (the post-incremented mLineIndex), so the row keyed k is child
			// k + 1 and starts where row k - 1 ends. An empty column (mLineIndex -1) has no rows
			// and keeps the empty range top > bottom.
			int top = mFallView.mLineIndex[i];
			int bottom = top - 1;
			for (int row = -1; row < mFallView.mLineIndex[i]; row++) {
				// Requires a child for every key up to mLineIndex; a column whose children lag
				// behind mLineIndex throws here.
				VideoViewHolder holder = (VideoViewHolder) column.getChildAt(row + 1).getTag();
				ImageView imageView = holder.mImageView;
				// A row counts as visible when its bottom is below viewTop and the previous row's
				// bottom (0 for the first row) is above viewBottom. For example, with rows ending
				// at 300, 600 and 900, viewTop 400 and viewBottom 800, the rows ending at 600 and
				// 900 are visible.
				if (pinMark.get(row) > viewTop && pinMark.get(row - 1, 0) < viewBottom) {
					top = Math.min(top, row);
					bottom = row;
					// Only rows without an image load one, so repeated scroll calls do not reload
					// shown images.
					if (imageView.getDrawable() == null) {
						mImageWorker.loadImage(holder.mVideoModel.getImgPathMiddle(), imageView,
								new Point(imageView.getLayoutParams().width,
										imageView.getLayoutParams().height));
					}
				} else if (imageView.getDrawable() != null) {
					// An off-screen row drops its bitmap; it is loaded again when the row scrolls
					// back in.
					imageView.setImageDrawable(null);
				}
			}
			mFallView.mTopIndex[i] = top;
			mFallView.mBottomIndex[i] = bottom;
		}
	}
}
