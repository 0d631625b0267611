/*
 * Binds VideoModel items to rows showing the title, duration, creation time, like and comment
 * counts, lock status text and a square thumbnail sized from the screen width. When mIsGone is
 * set, the edit icon and status views are hidden. Tapping the thumbnail opens SelectVideoActivity
 * with the video; tapping the edit icon opens VideoInfoEditActivity with the video, its id and a
 * custom action. Row views carry their position as a tag so the shared listeners can look up the
 * item, and onTouchListener tints the pressed thumbnail through its tag_first tag.
 */
package com.fentanex.android.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.cache.ImageWorker;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.activity.SelectVideoActivity;
import com.fentanex.android.ui.activity.VideoInfoEditActivity;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoListdapter extends BaseAdapter {

	private static final String TAG = VideoListdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	private ArrayList<VideoModel> mVideoModel = new ArrayList<VideoModel>();

	/**
	 * Screen width, used to scale the thumbnail size in getView.
	 */
	private int mDisplayWidth;
	private ImageWorker mImageWorker;

	private VideoModel mListViewModel;
	/**
	 * Applied only when a row is inflated; it is fixed per adapter, so recycled rows always match.
	 */
	private boolean mIsGone = false;
	private Activity mActivity;

	public VideoListdapter(ArrayList<VideoModel> mVideoModel,
			Activity mActivity, boolean isGone, ImageWorker imageWorker) {
		this.mVideoModel = mVideoModel;
		mDisplayWidth = ViewUtil.getScreenWidth(mActivity);
		mInflater = LayoutInflater.from(mActivity);
		mIsGone = isGone;
		mImageWorker = imageWorker;
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return mVideoModel != null ? mVideoModel.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mVideoModel.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.video_list_item, null);
			holder = new ViewHolder();
			holder.mVideoName = (TextView) convertView
					.findViewById(R.id.video_name);
			holder.mTime = (TextView) convertView.findViewById(R.id.time);
			holder.mLikeNum = (TextView) convertView
					.findViewById(R.id.like_num);
			holder.mVideoLength = (TextView) convertView
					.findViewById(R.id.video_length);

			holder.mVideoStatus = (TextView) convertView
					.findViewById(R.id.video_status);
			holder.mLike = (ImageView) convertView.findViewById(R.id.like);

			holder.mReplyNum = (TextView) convertView
					.findViewById(R.id.reply_num);
			holder.mReply = (ImageView) convertView.findViewById(R.id.reply);

			holder.mVideoStatusImage = (ImageView) convertView
					.findViewById(R.id.video_status_image);
			holder.mThumbnail = (ImageView) convertView.findViewById(R.id.video);

			ImageView mImageView = holder.mThumbnail;
			// Although named width, this reads the thumbnail height dimension; the side length is
			// scaled by screen width against a 480-pixel base.
			int width = mInflater
					.getContext()
					.getResources()
					.getDimensionPixelSize(R.dimen.post_project_thumail_height);
			// Example: a 100-pixel dimension on a 720-pixel-wide screen gives 720*100/480 = 150
			// pixels square; multiplying before dividing limits integer truncation.
			mImageView.getLayoutParams().width = mImageView.getLayoutParams().height = mDisplayWidth
					* width / 480;
			mImageView.setScaleType(ScaleType.FIT_XY);
			holder.mEdit = (ImageView) convertView.findViewById(R.id.edit_icon);

			if (mIsGone == false) {
				holder.mEdit.setVisibility(View.VISIBLE);
			} else {
				holder.mEdit.setVisibility(View.GONE);
				holder.mVideoStatusImage.setVisibility(View.GONE);
				holder.mVideoStatus.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mListViewModel = mVideoModel.get(position);
		holder.mVideoName.setText(mListViewModel.getTitle());
		holder.mVideoLength.setText(StringUtil.showTime(mListViewModel
				.getPeriod()));
		// The position tag lets the listeners find the item, and tag_first lets onTouchListener
		// reach the ImageView to tint it.
		holder.mThumbnail.setTag(position);
		holder.mThumbnail.setTag(R.id.tag_first, holder.mThumbnail);

		holder.mEdit.setTag(position);
		holder.mReply.setTag(position);

		holder.mLike.setTag(position);
		// Chinese-language devices get the parsed date as is; other languages get " ago" appended.
		if (SystemUtil.isZhLanguage())
			holder.mTime.setText(StringUtil.paraseDate(
					mListViewModel.getCreateDate(), true));
		else
			holder.mTime.setText(StringUtil.paraseDate(
					mListViewModel.getCreateDate(), true) + " ago");
		// All rows share one click listener and one touch listener, which tell rows apart by view
		// id and position tag.
		holder.mThumbnail.setOnClickListener(clickListener);

		holder.mThumbnail.setOnTouchListener(onTouchListener);
		holder.mEdit.setOnClickListener(clickListener);

		holder.mReply.setOnClickListener(clickListener);

		holder.mLike.setOnClickListener(clickListener);
		Point p = BitmapUtil.getScaledSize(((ImageResizer) mImageWorker).getmImageWidth(),
				((ImageResizer) mImageWorker).getmImageWidth(), ((ImageResizer) mImageWorker).getmImageHeight());
		// Setting y equal to x requests a square bitmap to match the square thumbnail view; the
		// cast requires mImageWorker to be an ImageResizer.
		p.y = p.x;
		mImageWorker.loadImage(mListViewModel.getImgPathSmall(),
				holder.mThumbnail, p);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("offset", String.valueOf(0));
		params.put("limit", String.valueOf(1));
		params.put("video__id", mListViewModel.getId());

		holder.mReplyNum.setText(String.valueOf(mListViewModel.getComments()));
		// setVideoStatus reads the mListViewModel field rather than its argument; both refer to
		// the same item here because that field was set earlier in this call.
		holder.mVideoStatus.setText(setVideoStatus(mListViewModel));
		holder.mLikeNum.setText(String.valueOf(mListViewModel.getLikes()));
		return convertView;
	}

	/**
	 * Only the thumbnail and edit-icon ids start an activity; clicks on the reply and like views
	 * fall to default and do nothing.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.video:
				Intent reply = new Intent();
				reply.putExtra("video",
						mVideoModel.get((Integer) v.getTag()));
				reply.setClass(mInflater.getContext(),
						SelectVideoActivity.class);
				// The inflater's context is the Activity passed to the constructor, so starting an
				// activity from it needs no new-task flag.
				mInflater.getContext().startActivity(reply);
				break;
			case R.id.edit_icon:
				Intent edit = new Intent();
				edit.putExtra("upload_video",
						mVideoModel.get((Integer) (v.getTag())));
				edit.putExtra("id",
						(mVideoModel.get((Integer) (v.getTag()))).getId());
				edit.setClass(mInflater.getContext(),
						VideoInfoEditActivity.class);
				edit.setAction("com.fentanex.video.me");
				mInflater.getContext().startActivity(edit);
				return;
			default:
				break;

			}

		}
	};

	/**
	 * Tints the image found in the tag_first tag with translucent black while pressed and clears
	 * the tint on release or cancel; returning false lets the thumbnail's click listener still
	 * fire.
	 */
	OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
				((ImageView) v.getTag(R.id.tag_first)).setColorFilter(0);
				break;
			case MotionEvent.ACTION_DOWN:
				((ImageView) v.getTag(R.id.tag_first))
						.setColorFilter(0x55000000);
				break;
			case MotionEvent.ACTION_UP:
				((ImageView) v.getTag(R.id.tag_first)).setColorFilter(0);
				break;
			}
			return false;
		}
	};

	public class ViewHolder {
		public TextView mVideoName;
		public TextView mTime;
		public TextView mLikeNum;
		public TextView mVideoLength;

		public TextView mVideoStatus;
		public ImageView mLike;

		public TextView mReplyNum;
		public ImageView mReply;

		public ImageView mVideoStatusImage;
		public ImageView mThumbnail;
		public ImageView mEdit;
	}

	/**
	 * Compares ignoring case: "1" gives unlocked, "2" locked and "3" the britify string, and any
	 * other value falls back to unlocked.
	 */
	private String setVideoStatus(VideoModel videoModel) {
		if ((mListViewModel.getLockStatus()).equalsIgnoreCase("1")) {
			return FentanexApplication.getInstance().getString(
					R.string.video_status_unlocked);
		} else if (mListViewModel.getLockStatus().equalsIgnoreCase("2")) {
			return FentanexApplication.getInstance().getString(
					R.string.video_status_locked);
		} else if (mListViewModel.getLockStatus().equalsIgnoreCase("3")) {
			return FentanexApplication.getInstance().getString(
					R.string.video_status_britify);
		} else {
			return FentanexApplication.getInstance().getString(
					R.string.video_status_unlocked);
		}

	}
}
