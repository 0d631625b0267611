/*
 * Lets the user pick a video's cover image and the set of thumbnails chosen for it, then returns
 * the choices to the caller. The intent extras supply the video model, the selected slot and a
 * slot-to-path map. A cloned copy of that map is edited and returned with RESULT_OK. Slot 4 stands
 * for the large cover image; every other slot is a child index in the small grid. The lower grid
 * pages through the shared ComMsg.mVideoThumbs list nine entries at a time, and a click there
 * writes the chosen path into the selected slot, swapping it out of any slot that already holds
 * it.
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.cache.DiskLruCache;
import com.fentanex.android.cache.ImageCache;
import com.fentanex.android.cache.ImageFetcher;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.adapter.VideoThumbsAdapter;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.CollectionUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.MyGridView;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectThumbnailActivity extends FragmentActivity {

	private final static String TAG = SelectThumbnailActivity.class
			.getSimpleName();

	/**
	 * Video passed in under "upload_video"; its image path is the current cover and is rewritten
	 * whenever a new cover is picked.
	 */
	private VideoModel mVideoModel;

	private Activity mContext;

	private ImageView mCoverThumb;
	private View mCoverViews;

	private VideoThumbsAdapter mThumbsAdapter;
	private VideoThumbsAdapter mMoreThumbsAdapter;

	/**
	 * mVideoThumbs is the map as received and feeds the small grid; mSelectVideoThumbs is the
	 * working copy returned on OK, where key 4 holds the cover path; mMoreVideoThumbs is the
	 * loaded window of ComMsg.mVideoThumbs keyed by list index.
	 */
	private HashMap<Integer, String> mVideoThumbs;
	private HashMap<Integer, String> mSelectVideoThumbs;
	private HashMap<Integer, String> mMoreVideoThumbs;
	/**
	 * Selected slot: 4 means the cover, any other value is the position of a child in mThumbGrid.
	 */
	private int mTopSelectID;
	private MyGridView mThumbGrid;
	private GridView mMoreThumbsGrid;

	private View mGridOutLine;
	private View mMoreGridOutLine;
	private View mUpThumbView;
	private View mOutLine;
	/**
	 * Set when the top selection moves; the next lower-grid click then leaves the earlier
	 * lower-grid outline visible and clears the flag instead of hiding that outline.
	 */
	private boolean isChange = false;
	
	private ImageView mBackBtn;
	private ImageView mSelectOkBtn;
	
	private Bitmap mCoverBitmap;

	private ImageResizer mImageWorker;
	private ImageCache mImageCache;
	private ImageView mGridImageView;

	/**
	 * Paging state: mOffset is the next list index to copy, mOffsetLimit the page size, mPage the
	 * number of pages requested, and mLastItem one past the last visible lower-grid item, set in
	 * onScroll.
	 */
	private int mOffset = 0;
	private int mOffsetLimit = 9;
	private int mPage = 1;
	private int mLastItem;

	// 屏幕宽度减去两侧边距
	private int mScreenSize;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FentanexApplication.getInstance().addActivity(this);
		mContext = this;

		// Decode size used when a lower-grid pick is shown in the cover or in a small-grid cell.
		thumbWidth = getResources().getDimensionPixelSize(R.dimen.layout_width_84);
		thumbHeight = getResources().getDimensionPixelSize(
				R.dimen.layout_height_59);

		// For example, a 720 px wide screen with a 12 px margin gives 720 - 24 = 696.
		mScreenSize = ViewUtil.getScreenWidth(mContext)
				- mContext.getResources().getDimensionPixelSize(
						R.dimen.layout_margin_12)
				* 2;

		setContentView(R.layout.activity_selectthumbnail);
		mCoverViews = this.findViewById(R.id.layout_cover);

		mSelectOkBtn = (ImageView) findViewById(R.id.layout_big_ok);
		mBackBtn = (ImageView) findViewById(R.id.others_button_left);
		ArrayList<View> mList = new ArrayList<View>();
		mList.add(mBackBtn);
		mList.add(mSelectOkBtn);
		ArrayList<Integer> drawableIds = new ArrayList<Integer>();
		drawableIds.add(R.drawable.btn_back);
		drawableIds.add(R.drawable.btn_bg_rhs_ok);
		ViewUtil.showTitleBar(mList, drawableIds);
		((TextView) findViewById(R.id.layout_name)).setText(getString(R.string.thumb));

		mCoverThumb = (ImageView) mCoverViews
				.findViewById(R.id.layout_cover_image);
		mOutLine = this.findViewById(R.id.outline_cover);
		mUpThumbView = this.findViewById(R.id.layout_grid_item_cover_parent_6);
		mThumbGrid = (MyGridView) mCoverViews
				.findViewById(R.id.cover_thumb_grid);

		mMoreThumbsGrid = (GridView) findViewById(R.id.more_thumbs_grid);

		mThumbGrid.setOnItemClickListener(mItemClickListener);
		mMoreThumbsGrid.setOnItemClickListener(mItemClickListener);
		mBackBtn.setOnClickListener(mButtonClickListener);
		mCoverThumb.setOnClickListener(mButtonClickListener);
		
		mSelectOkBtn.setOnClickListener(mButtonClickListener);

		initData();
	}

	int thumbWidth;
	int thumbHeight;

	private void initData() {
		// "selectThumbs" must be present, because clone is called on it directly.
		this.mVideoModel = (VideoModel) this.getIntent().getSerializableExtra("upload_video");
		this.mTopSelectID = this.getIntent().getIntExtra("selectID", 0);
		this.mVideoThumbs = (HashMap<Integer, String>) getIntent()
				.getSerializableExtra("selectThumbs");
		// Shallow clone, so puts into the working map do not touch the map the small grid was
		// built from.
		this.mSelectVideoThumbs = (HashMap<Integer, String>) mVideoThumbs
				.clone();
		mMoreVideoThumbs = new HashMap<Integer, String>();

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				"video_thumbs", false);
		cacheParams.memCacheSize = SystemUtil.getMemoryClass(this);
		cacheParams.memoryCacheEnabled = false;
		mImageCache = ImageCache.findOrCreateCache(this, cacheParams);
		

		// Cover is a square of half the usable width, 348 px in the 696 px example.
		int coverWidth = mScreenSize / 2;
		mImageWorker = new ImageFetcher(this, coverWidth, coverWidth);
		mImageWorker.setImageCache(mImageCache);

		mImageCache.getmDiskCache();
		DiskLruCache.getDiskCacheDir("video_thumbs");
		// Only when the video already has an image path is the cover drawn and stored under slot
		// 4. Without that path, OK is refused until a cover is picked.
		if (mVideoModel.getImgPath() != null) {
			Point result = BitmapUtil.getScaledSize(coverWidth,
					mVideoModel.getImgWidth(), mVideoModel.getImgHeight());
			mCoverBitmap = mImageCache
					.getCustomBitmapFromCache(mVideoModel.getImgPath(),
							result.x, result.y);
			mCoverThumb.getLayoutParams().height = coverWidth;
			mCoverThumb.getLayoutParams().width = coverWidth;
			mCoverThumb.setImageBitmap(mCoverBitmap);
			mSelectVideoThumbs.put(4, mVideoModel.getImgPath());
		}

		// A cover selection passed in gets its outline sized to the cover square.
		if (mTopSelectID == 4) {
			RelativeLayout.LayoutParams outlineParams = new RelativeLayout.LayoutParams(coverWidth,
					coverWidth);
			mOutLine.setLayoutParams(outlineParams);
			mOutLine.setVisibility(View.VISIBLE);
		}
		
		// Small-grid cell height: (348 - 12) / 2 = 168 in the example, so two rows roughly match
		// the cover height.
		int grid_h = (mScreenSize / 2 - mContext.getResources().getDimensionPixelSize(R.dimen.layout_margin_12)) / 2;
		mThumbsAdapter = new VideoThumbsAdapter(mVideoThumbs, mContext,
				R.layout.layout_grid_item_cover, mImageWorker, mTopSelectID, false, grid_h);
		mThumbGrid.setAdapter(mThumbsAdapter);
		// With more than nine frames, only indexes 0 to 8 are copied. Otherwise the whole list is
		// cloned and the scroll paging adds nothing more.
		if (ComMsg.mVideoThumbs.size() > mOffsetLimit) {
			while (mOffset < mPage * mOffsetLimit) {
				mMoreVideoThumbs.put(mOffset, ComMsg.mVideoThumbs.get(mOffset));
				mOffset++;
			}
		} else {
			mMoreVideoThumbs = (HashMap<Integer, String>) ComMsg.mVideoThumbs
					.clone();
		}
		mImageWorker.setImageSize(mVideoModel.getImgWidth(), mVideoModel.getImgHeight());
		// Lower-grid cell size: (696 - 24) / 3 = 224 in the example, which suits three columns.
		grid_h = (mScreenSize - mContext.getResources().getDimensionPixelSize(R.dimen.layout_margin_12) * 2) / 3;
		mMoreThumbsAdapter = new VideoThumbsAdapter(mMoreVideoThumbs, mContext, R.layout.layout_thumbs_grid_item, 
				mImageWorker, false, grid_h);
		mMoreThumbsGrid.setAdapter(mMoreThumbsAdapter);
		mMoreThumbsGrid.setOnScrollListener(this.mScrollListener);
	}

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only once the last item is visible and scrolling has stopped.
			if (mLastItem == mMoreThumbsAdapter.getCount()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mPage++;
				if (ComMsg.mVideoThumbs.size() > mOffsetLimit) {
					int limit = 0;
					// Caps the copy at the list size. With 20 frames on page 3, 27 > 20 gives a
					// limit of 20, so only indexes 18 and 19 are added.
					if ((mOffsetLimit * mPage) > ComMsg.mVideoThumbs.size()) {
						limit = ComMsg.mVideoThumbs.size();
					} else {
						limit = mOffsetLimit * mPage;
					}
					while (mOffset < limit) {
						mMoreVideoThumbs.put(mOffset, ComMsg.mVideoThumbs
								.get(mOffset));
						mOffset++;
					}
				}

				mMoreThumbsAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mLastItem = firstVisibleItem + visibleItemCount;
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			// Moves the outline. The old one is the cover outline when the slot is 4; otherwise it
			// is found by using the slot as a child index.
			case R.id.cover_thumb_grid:
				if (mTopSelectID != position) {
					if (mTopSelectID == 4) {
						mOutLine.setVisibility(View.GONE);
					} else {
						parent.getChildAt(mTopSelectID)
								.findViewById(R.id.grid_item_outline)
								.setVisibility(View.GONE);
					}
					isChange = true;
				}
				mGridOutLine = view.findViewById(R.id.grid_item_outline);
				mGridOutLine.setVisibility(View.VISIBLE);
				mTopSelectID = position;
				break;
			case R.id.more_thumbs_grid:
				// Cover selected: if the picked path already sits in a grid slot, that slot takes
				// the old cover image and path, so the two trade places.
				if (mTopSelectID == 4) {
					Integer temp = CollectionUtil.keyString(mSelectVideoThumbs,
							mMoreVideoThumbs.get(position));
					if (temp != null) {
						if (temp != 4) {
							((ImageView) mThumbGrid.getChildAt(temp)
									.findViewById(R.id.grid_item_thumb))
									.setImageDrawable(mCoverThumb
											.getDrawable());
							mSelectVideoThumbs.put(temp, mVideoModel.getImgPath());
						}
					}
					mCoverThumb.setImageBitmap(mImageCache
							.getCustomBitmapFromCache(mMoreVideoThumbs.get(position), thumbWidth, thumbHeight));
					// The video model tracks the cover path, so it changes only in this branch or
					// when a swap moves a path into slot 4.
					mVideoModel.setImgPath(mMoreVideoThumbs.get(position));
				} else {
					// Grid slot selected: a duplicate found in the cover or in another grid slot
					// receives this slot's current image and path before this slot is overwritten.
					Integer temp = CollectionUtil.keyString(mSelectVideoThumbs,
							mMoreVideoThumbs.get(position));
					if (temp != null) {
						if (temp == 4) {
							mCoverThumb.setImageDrawable(((ImageView)mThumbGrid.getChildAt(mTopSelectID)
									.findViewById(R.id.grid_item_thumb))
									.getDrawable());
							mSelectVideoThumbs.put(temp, mSelectVideoThumbs.get(mTopSelectID));
							mVideoModel.setImgPath(mSelectVideoThumbs.get(mTopSelectID));
						} else {
							((ImageView) mThumbGrid.getChildAt(temp)
									.findViewById(R.id.grid_item_thumb))
									.setImageDrawable(((ImageView)mThumbGrid.getChildAt(mTopSelectID)
											.findViewById(R.id.grid_item_thumb))
											.getDrawable());
							mSelectVideoThumbs.put(temp, mSelectVideoThumbs.get(mTopSelectID));
						}
					}
					mGridImageView = ((ImageView) mThumbGrid.getChildAt(
							mTopSelectID).findViewById(R.id.grid_item_thumb));
					mGridImageView.setImageBitmap(mImageCache
							.getCustomBitmapFromCache(mMoreVideoThumbs.get(position), thumbWidth, thumbHeight));
				}
				mThumbGrid.invalidate();
				// Records the pick under the selected slot; when the slot is 4 this sets the cover
				// path.
				mSelectVideoThumbs.put(mTopSelectID,
						mMoreVideoThumbs.get(position));
				// Hides the previous lower-grid outline unless the top selection has just changed.
				if (mMoreGridOutLine != null) {
					if (!isChange) {
						mMoreGridOutLine.setVisibility(View.GONE);
					} else {
						isChange = false;
					}
				}
				mMoreGridOutLine = view.findViewById(R.id.grid_item_outline);
				mMoreGridOutLine.setVisibility(View.VISIBLE);

				break;
			}
		}

	};

	private android.view.View.OnClickListener mButtonClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			// Tapping the cover makes slot 4 the selection and moves the outline from the grid
			// cell to the cover.
			case R.id.layout_cover_image:
				if (mTopSelectID != 4) {
					int coverWidth = mScreenSize / 2;
					RelativeLayout.LayoutParams outlineParams = new RelativeLayout.LayoutParams(
							coverWidth, coverWidth);
					mOutLine.setLayoutParams(outlineParams);
					mOutLine.setVisibility(View.VISIBLE);

					mThumbGrid
							.getChildAt(mTopSelectID)
							.findViewById(R.id.grid_item_outline)
							.setVisibility(View.GONE);
					mTopSelectID = 4;
					isChange = true;
				}
				break;
			case R.id.others_button_left:
				// 返回
				intent.setClass(mContext, UploadVideoInfoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				break;
			case R.id.layout_big_ok:
				// A cover is required before the selection can be returned.
				if (mSelectVideoThumbs.get(4) == null) {
					Toast.makeText(mContext,
							mContext.getString(R.string.selectcover), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				
				intent.setClass(mContext, UploadVideoInfoActivity.class);
				// The whole working map, cover under key 4, goes back under the same key it
				// arrived with.
				bundle.putSerializable("selectThumbs",
						mSelectVideoThumbs);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle);
				mContext.setResult(Activity.RESULT_OK, intent);
				mContext.finish();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key event is consumed because true is returned for all of them. Back finishes
		// without calling setResult, so the caller sees RESULT_CANCELED.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}
}
