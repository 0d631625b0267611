/*
 * Binds a list of video comments to list-view rows, showing the author name, date, time, an author
 * photo and either plain text or a video block. getView reuses recycled rows through a ViewHolder
 * kept in each row's tag. It stores the row position in the tags of the play and photo views, so
 * their click listeners can look up the right comment and open the video player or the author's
 * profile. The photo also carries a keyed tag pointing at itself, which the shared touch listener
 * uses to tint it while pressed.
 */
package com.fentanex.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentanex.android.R;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.cache.ImageWorker;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoCommentModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.ui.activity.VideoPlayerActivity;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.StringUtil;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
	private static final String TAG = CommentAdapter.class.getSimpleName();
	/**
	 * Holds the very list object passed to the constructor, so the initial empty list is replaced
	 * by the caller's list.
	 */
	private ArrayList<VideoCommentModel> mCommentVideoModel = new ArrayList<VideoCommentModel>();
	private LayoutInflater mInflater;
	/**
	 * Holds only the comment bound by the latest getView call. The click listeners do not read it,
	 * because by the time a row is tapped it may hold another row's comment.
	 */
	private VideoCommentModel mListViewModel;
	private Context mContext;
	/**
	 * Must be an ImageResizer, since getView casts it to read the image width and height; any
	 * other ImageWorker throws ClassCastException there.
	 */
	private ImageWorker mImageWorker;

	public CommentAdapter(ArrayList<VideoCommentModel> mCommentVideoModel,
			Activity mActivity, ImageWorker mImageWorker) {
		this.mCommentVideoModel = mCommentVideoModel;
		this.mInflater = LayoutInflater.from(mActivity);
		this.mContext = mActivity;
		this.mImageWorker = mImageWorker;
	}

	@Override
	public int getCount() {
		// Returns 0 when the list is null, so the list view shows no rows.
		return null != mCommentVideoModel ? mCommentVideoModel.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mCommentVideoModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// A null convertView means no recycled row is available. Inflate one, look up its child
		// views once and keep them in the tag, so later reuse skips findViewById.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.comment_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mName = (TextView) convertView
					.findViewById(R.id.user_name);
			mViewHolder.mToName = (TextView) convertView
					.findViewById(R.id.to_name);
			mViewHolder.mDay = (TextView) convertView
					.findViewById(R.id.comment_day);
			mViewHolder.mTime = (TextView) convertView
					.findViewById(R.id.comment_time);
			mViewHolder.mComment = (TextView) convertView
					.findViewById(R.id.comment_content);
			mViewHolder.mCommentByVideo = (TextView) convertView
					.findViewById(R.id.comment_by_video_text);
			mViewHolder.mFrameLayout = (FrameLayout) convertView
					.findViewById(R.id.layout_temp);
			mViewHolder.mPhotoOfUser = (ImageView) convertView
					.findViewById(R.id.comment_user_photo);
			mViewHolder.mPlay = (ImageView) convertView
					.findViewById(R.id.comment_video_play);
			convertView.setTag(mViewHolder);

		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mListViewModel = mCommentVideoModel.get(position);
		BeanUtil.removeNUllOfJavaBean(mListViewModel);

		// Both branches set all three visibilities because the row may be recycled from a row of
		// the other kind. With a video path the video block and its caption show and the plain
		// text is gone. Without one, the caption is INVISIBLE, so it keeps its space, and the
		// plain text shows.
		if (StringUtil.hasText(mListViewModel.getVideoPath())) {
			Log.d(TAG, "videoPath no null" + mListViewModel.getVideoPath());
			mViewHolder.mFrameLayout.setVisibility(View.VISIBLE);
			mViewHolder.mCommentByVideo.setVisibility(View.VISIBLE);
			mViewHolder.mComment.setVisibility(View.GONE);

		} else {
			Log.d(TAG, "videoPath  null");
			mViewHolder.mFrameLayout.setVisibility(View.GONE);
			mViewHolder.mCommentByVideo.setVisibility(View.INVISIBLE);
			mViewHolder.mComment.setVisibility(View.VISIBLE);
		}
		// Both text views get the same content, so whichever one the branch above made visible
		// shows it.
		mViewHolder.mComment.setText(mListViewModel.getContent());
		mViewHolder.mCommentByVideo.setText(mListViewModel.getContent());
		mViewHolder.mName.setText(mListViewModel.getUserName());
		mViewHolder.mDay.setText(StringUtil.paraseDate(
				mListViewModel.getCreateDate(), true));
		mViewHolder.mTime.setText(StringUtil.showTime(mListViewModel
				.getPeriod()));

		// The scaled size is computed from the ImageResizer's width and height and then passed to
		// loadImage for the author photo.
		Point point = BitmapUtil.getScaledSize(
				((ImageResizer) mImageWorker).getmImageWidth(),
				((ImageResizer) mImageWorker).getmImageWidth(),
				((ImageResizer) mImageWorker).getmImageHeight());

		// Forces the photo view square, with both sides set to the image worker's width.
		mViewHolder.mPhotoOfUser.getLayoutParams().width = mViewHolder.mPhotoOfUser
				.getLayoutParams().height = ((ImageResizer) mImageWorker)
				.getmImageWidth();

		// Rows without an author image path show the local placeholder drawable, which also
		// replaces any photo left from a recycled row.
		if (StringUtil.hasLength(mListViewModel.getUserImgPath48())) {
			mImageWorker.loadImage(mListViewModel.getUserImgPath48(),
					mViewHolder.mPhotoOfUser, point);
		} else {
			mViewHolder.mPhotoOfUser.setImageResource(R.drawable.img_local);
		}

		// The listener reads this tag at click time and parses it back to an int to find the
		// comment; for example, a tag of 3 selects the fourth comment in the list.
		mViewHolder.mPlay.setTag(position);
		mViewHolder.mPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoCommentModel comment = mCommentVideoModel.get(Integer
						.parseInt(v.getTag().toString()));
				String url = comment.getVideoPath();

				VideoModel mVideoModel = new VideoModel();
				mVideoModel.setVideoPath(url);
				// The video id is the number StringUtil.spiltToNumber returns for the comment's
				// video field, converted to a string.
				mVideoModel.setId(String.valueOf(StringUtil.spiltToNumber(comment
						.getVideo())));
				mVideoModel.setImgHeight(comment.getImgHeight());
				mVideoModel.setImgWidth(comment.getImgWidth());

				Intent play = new Intent();
				play.putExtra("id",
						mVideoModel.getId());
				play.putExtra("video", mVideoModel);
				// The player receives the id, the VideoModel built above, and a comment_video flag
				// set to true.
				play.putExtra("comment_video",
						true);
				play.setClass(mContext, VideoPlayerActivity.class);
				mContext.startActivity(play);
			}
		});

		// Two tags are set. The plain tag holds the position for the click listener, and the
		// R.id.imgView tag holds the photo view itself for onTouchListener.
		mViewHolder.mPhotoOfUser.setTag(position);
		mViewHolder.mPhotoOfUser.setTag(R.id.imgView, mViewHolder.mPhotoOfUser);
		// onTouch returns false, so after the photo is tinted the touch still reaches the view and
		// the click listener below still fires.
		mViewHolder.mPhotoOfUser.setOnTouchListener(onTouchListener);
		mViewHolder.mPhotoOfUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the user id from the tapped comment is passed on, both as the id extra and
				// inside a new UserModel.
				String id = mCommentVideoModel.get(
						Integer.parseInt(v.getTag().toString())).getUserId();
				UserModel userModel = new UserModel();
				userModel.setId(id);
				Intent profile = new Intent();
				profile.putExtra("id", id);
				profile.putExtra("user", userModel);
				profile.setClass(mContext, ProfileActivity.class);
				mContext.startActivity(profile);
			}
		});
		return convertView;
	}

	// Darkens the tagged image while it is pressed.
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The tint is set on press and cleared on both release and cancel, so it is removed
			// whether the gesture ends normally or is cancelled.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((ImageView) v.getTag(R.id.imgView))
						.setColorFilter(0x55000000);
				break;

			case MotionEvent.ACTION_CANCEL:
				((ImageView) v.getTag(R.id.imgView))
						.setColorFilter(0);
				break;

			case MotionEvent.ACTION_UP:
				((ImageView) v.getTag(R.id.imgView))
						.setColorFilter(0);
				break;
			}

			return false;
		}

	};

	/**
	 * Caches a row's child views so that rebinding a recycled row skips findViewById.
	 */
	public class ViewHolder {

		public TextView mName;

		public TextView mToName;

		public TextView mDay;

		public TextView mTime;

		public FrameLayout mFrameLayout;

		public TextView mComment;

		public TextView mCommentByVideo;

		public ImageView mPhotoOfUser;

		public ImageView mPlay;

	}
}
