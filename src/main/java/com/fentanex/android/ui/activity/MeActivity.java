/*
 * Shows a user's profile page as a child activity inside a hosting activity: name, bio and photo,
 * the date and counts of recent activity, and two galleries of posted and liked videos. onCreate
 * reads the user model from BeanUtil, starts the profile and statistics requests, and binds
 * adapters to the two video lists. onResume and handlerMessage empty the lists, put back the
 * placeholder entry and start the video requests. Three inner task classes built on BaseAsyncTask
 * fetch JSON in doInBackground and then fill the lists, labels and photo in onPostExecute. All of
 * them share the lists, mUserModel and mHeadRefresh.
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.api.RefreshListener;
import com.fentanex.android.cache.ImageFetcher;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.UserVideoModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.adapter.GalleryAdapter;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.CustomGallery;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements RefreshListener so the host can force a full reload through handlerMessage.
 */
@SuppressWarnings("deprecation")
public class MeActivity extends FragmentActivity implements RefreshListener {
	private final String TAG = MeActivity.class.getSimpleName();
	/**
	 * The {id} placeholder in each endpoint is filled from the user id passed to
	 * HttpRequest.getJson. UserVideoTask compares the returned "url" entry against these constants
	 * by content to pick the list it fills.
	 */
	private static final String REQUEST_VIDEOS = "http://www.videoshare.example/api/v1/users/{id}/videos/recent/";
	private static final String REQUEST_LIKED_VIDEOS = "http://www.videoshare.example/api/v1/users/{id}/videos/recent-liked/";
	private static final String REQUEST_USER_INFO = "http://www.videoshare.example/api/v1/users/{id}/";
	private static final String REQUEST_USER_RECENT_VIDEO = "http://www.videoshare.example/api/v1/users/{id}/activities/statistics/";

	/**
	 * Set only by handlerMessage; while null, UserAsyncTask sends no completion message.
	 */
	private Handler mHandler;

	/**
	 * Assigned in onCreate before init runs, because init reads resources through it.
	 */
	private Activity mContext;

	private CustomGallery mPosted_videos;
	private CustomGallery mLiked_videos;

	private TextView mPosted_videos_text;

	private TextView mLiked_videos_text;

	private RadioGroup mRadioGroup;

	/**
	 * Loads the square profile photo at poster_list_item_width; mImageWorkerGallery loads gallery
	 * thumbnails. Both share the application's image cache.
	 */
	private ImageResizer mImageWorker;

	private ImageResizer mImageWorkerGallery;
	private int mItemWidth;
	private int mItemWidthGallery;

	private TextView mUserName;
	private TextView mTitle;
	private ImageView mPhotoOfUser;
	private TextView mDay;
	private UserModel mUserModel;

	/**
	 * Must run after setContentView and after mContext is set. It inflates the head_data stub
	 * before looking up the day label and galleries, and aligns both galleries to the left using
	 * the photo width and a negative item spacing.
	 */
	private void init() {

		mUserInfoLayout = (RelativeLayout) this.findViewById(R.id.activity_me_rl);
		mPhotoOfUser = (ImageView) mUserInfoLayout.findViewById(R.id.activity_me_title_picture);
		mUserName = (TextView) mUserInfoLayout.findViewById(R.id.user_name);
		mTitle = (TextView) mUserInfoLayout.findViewById(R.id.bio);
		ViewStub mViewStub = (ViewStub) findViewById(R.id.head_data);
		mViewStub.inflate();
		findViewById(R.id.stub_profile_detail).setVisibility(View.VISIBLE);
		mDay = (TextView) findViewById(R.id.day);
		mPosted_videos = (CustomGallery) findViewById(R.id.user_video_posted);
		mLiked_videos = (CustomGallery) findViewById(R.id.user_video_liked);

		mPosted_videos_text = (TextView) findViewById(R.id.video_nubmer_posted);
		mLiked_videos_text = (TextView) findViewById(R.id.user_nubmer_liked);

		int itemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.profile_photo_width);
		int itemSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.gallery_item_spacing);
		ViewUtil.alignGalleryToLeft(mContext, null, mPosted_videos, itemWidth, -itemSpacing, 0);
		ViewUtil.alignGalleryToLeft(mContext, null, mLiked_videos, itemWidth, -itemSpacing, 0);

	}

	private RelativeLayout mUserInfoLayout = null;

	/**
	 * Each adapter is built on the same list object as its field below. Code mutates those lists
	 * in place and then calls notifyDataSetChanged; replacing a list object would detach it from
	 * its gallery.
	 */
	private GalleryAdapter<VideoModel> mPosted_adapter;

	private GalleryAdapter<VideoModel> mLiked_adapter;
	private ArrayList<VideoModel> mPostedList = new ArrayList<VideoModel>();
	private ArrayList<VideoModel> mLikedList = new ArrayList<VideoModel>();

	/**
	 * Selection changes need no handling here; the listener only fills the gallery's listener
	 * slot.
	 */
	public AdapterView.OnItemSelectedListener gallerySelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};
	public AdapterView.OnItemClickListener galleryClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			VideoModel mVideoModel = new VideoModel();
			if (parent.getId() == R.id.user_video_liked) {
				if (position <= 0 || mLikedList.size() - 1 < position)
					return;
				mVideoModel = mLikedList.get(position);
			}
			if (parent.getId() == R.id.user_video_posted) {
				if (position <= 0 || mPostedList.size() - 1 < position)
					return;
				mVideoModel = mPostedList.get(position);
			}
			if (!StringUtil.hasLength(mVideoModel.getId()))
				return;
			// Opens the player screen with the video id and the whole model as extras.
			Intent play = new Intent();
			play.putExtra("id", mVideoModel.getId());
			play.putExtra("video", mVideoModel);
			play.putExtra("finsih_tag", true);
			play.setClass(mContext, SelectVideoActivity.class);
			mContext.startActivity(play);
		}

	};
	private ImageView mHeadRefresh;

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
		setContentView(R.layout.activity_me);
		mUserModel = BeanUtil.getUserInfoByModel();
		// The placeholder entries go into the lists before any request can append to them, so real
		// videos always start at position 1.
		initList();
		// The user id is passed to execute and reaches doInBackground as params.
		new UserAsyncTask().execute(mUserModel.getId());
		new UserRecentVideo(mUserModel.getId()).execute();
		mItemWidth = getResources().getDimensionPixelSize(R.dimen.poster_list_item_width);
		mItemWidthGallery = getResources().getDimensionPixelSize(R.dimen.poster_detials_item_width);
		mImageWorker = new ImageFetcher(this, mItemWidth, mItemWidth); // initialize
																		// screen
																		// and
																		// download
																		// cache
																		// worker
		mImageWorkerGallery = new ImageFetcher(this, mItemWidthGallery, mItemWidthGallery); // initialize
																								// screen
																								// and
																								// download
																								// cache
																								// worker
		mImageWorker.setImageCache(FentanexApplication.getInstance().getImageCache());
		mImageWorkerGallery.setImageCache(FentanexApplication.getInstance().getImageCache());
		mContext = this;
		init();
		setData(mUserModel);
		// Requires a hosting parent activity; with no parent, getParent() returns null and this
		// line throws.
		mRadioGroup = (RadioGroup) getParent().findViewById(R.id.people_radioGroup);
		mPosted_adapter = new GalleryAdapter<VideoModel>(mPostedList, this, R.layout.gallery_row, mImageWorkerGallery);
		mLiked_adapter = new GalleryAdapter<VideoModel>(mLikedList, this, R.layout.gallery_row, mImageWorkerGallery);
		mPosted_videos.setAdapter(mPosted_adapter);
		mLiked_videos.setAdapter(mLiked_adapter);

		// Both counts show 0 until UserRecentVideo replaces them with server values.
		mLiked_videos_text.setText(getResources().getString(R.string.user_nubmer_liked)
				+ "0"
				+ getResources().getString(R.string.user_videos));
		mPosted_videos_text.setText(getResources().getString(R.string.video_nubmer_posted)
				+ "0"
				+ getResources().getString(R.string.user_videos));

		mPosted_videos.setOnItemClickListener(galleryClickListener);
		mLiked_videos.setOnItemClickListener(galleryClickListener);
		mPosted_videos.setOnItemSelectedListener(gallerySelectedListener);
		mLiked_videos.setOnItemSelectedListener(gallerySelectedListener);

		// The photo stores itself under this tag key so the shared touch listener can look it up
		// from any view it receives.
		mPhotoOfUser.setTag(R.id.profile_detail_button_me, mPhotoOfUser);
		mPhotoOfUser.setOnTouchListener(onTouchListener);
		mPhotoOfUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("authority", 1);
				intent.setClass(mContext, ProfileActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Makes the photo square, with both sides set to the profile image worker's width, then loads
	 * the normal-size image path at the scaled size.
	 */
	private void setData(UserModel mUserModel) {
		mUserName.setText(mUserModel.getName());
		mTitle.setText(mUserModel.getTitle());
		Point scaledSize = BitmapUtil.getScaledSize(mImageWorker.getmImageWidth(), mImageWorker.getmImageWidth(), mImageWorker.getmImageHeight());
		mPhotoOfUser.getLayoutParams().width = mPhotoOfUser.getLayoutParams().height = mImageWorker.getmImageWidth();
		mImageWorker.loadImage(mUserModel.getImgPathNormal(), mPhotoOfUser, scaledSize);
	}

	// Darkens the user photo while it is pressed.
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((ImageView) v.getTag(R.id.profile_detail_button_me)).setColorFilter(0x55000000);
					break;
				case MotionEvent.ACTION_UP:
					((ImageView) v.getTag(R.id.profile_detail_button_me)).setColorFilter(Color.TRANSPARENT);
					break;
				case MotionEvent.ACTION_CANCEL:
					((ImageView) v.getTag(R.id.profile_detail_button_me)).setColorFilter(Color.TRANSPARENT);
					break;
				default:
					break;
			}
			// Returning false leaves the event unconsumed, so the click listener on the photo
			// still fires after the tint is applied.
			return false;
		}
	};

	// The first entry of each gallery is a placeholder item, so clicks on position 0 are ignored.
	private void initList() {
		VideoModel post = new VideoModel();
		post.setDescription("post");
		VideoModel like = new VideoModel();
		like.setDescription("like");
		mPostedList.add(post);
		mLikedList.add(like);
	}

	/**
	 * Cleared only in the ProfilePublicDetailActivity branch of loadData.
	 */
	private boolean isFirstLoadData = true;

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Each resume rebuilds both lists from empty. The adapters are notified before initList
		// re-adds the placeholder, so the galleries never keep showing stale items.
		mPostedList.clear();
		mLikedList.clear();
		mPosted_adapter.notifyDataSetChanged();
		mLiked_adapter.notifyDataSetChanged();
		initList();
		loadData();
		// Shared static state that other code reads; this page records the value 2 whenever it
		// resumes.
		ComMsg.PEOPLE_GROUP_CHILD_ID = 2;
		super.onResume();
	}

	/**
	 * Loads the posted and liked videos when this page is the current one in its parent.
	 */
	private void loadData() {
		if (getParent() != null) {
			// Which page is visible is read from the hosting activity. For this parent, the videos
			// are fetched on each resume while this page is index 2, as onResume cleared the lists.
			if (ProfilePublicDetailActivity.class.getSimpleName().equalsIgnoreCase(getParent().getClass().getSimpleName())) {
				int index = ((ProfilePublicDetailActivity) getParent()).getCurrentIndex();
				((ProfilePublicDetailActivity) getParent()).getRealIndex();
				if (index == 2) {
					isFirstLoadData = false;
					new UserVideoTask(REQUEST_VIDEOS).execute();
					new UserVideoTask(REQUEST_LIKED_VIDEOS).execute();
				}
			} else if (UserActivity.class.getSimpleName().equalsIgnoreCase(getParent().getClass().getSimpleName())) {

				// Example: with index 2 and realIndex 0 or -1, both video requests start. With
				// realIndex 1 while isFirstLoadData is still true, the method returns before index
				// is checked, so nothing loads.
				int index = ((UserActivity) getParent()).getCurrentIndex();
				int realIndex = ((UserActivity) getParent()).getRealIndex();
				if (realIndex == 1 && isFirstLoadData)
					return;
				if (index == 2)
					if (realIndex == 0 || realIndex == -1) {
						new UserVideoTask(REQUEST_VIDEOS).execute();
						new UserVideoTask(REQUEST_LIKED_VIDEOS).execute();
					}

			}
		}
	}

	@Override
	public void handlerMessage(Handler handler) {
		mHandler = handler;
		mPostedList.clear();
		mLikedList.clear();
		mPosted_adapter.notifyDataSetChanged();
		mLiked_adapter.notifyDataSetChanged();
		initList();
		new UserAsyncTask().execute(mUserModel.getId());
		new UserRecentVideo(mUserModel.getId()).execute();
		new UserVideoTask(REQUEST_VIDEOS).execute();
		new UserVideoTask(REQUEST_LIKED_VIDEOS).execute();
		mPosted_adapter.notifyDataSetChanged();
		mLiked_adapter.notifyDataSetChanged();
	}

	/**
	 * Fetches one video list; the URL chooses posted or liked, and the first page is requested
	 * with offset 0.
	 */
	private class UserVideoTask extends BaseAsyncTask {

		private String url;

		public UserVideoTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The refresh icon belongs to the parent's layout and is looked up once. Any
			// exception, including a null parent, leaves it null, and the animation steps are then
			// skipped.
			if (mHeadRefresh == null) {
				try {
					mHeadRefresh = (ImageView) MeActivity.this.getParent().findViewById(R.id.head_refresh);
				} catch (Exception e) {
					mHeadRefresh = null;
				}
			}
			if (mHeadRefresh != null) {
				mHeadRefresh.setImageResource(R.drawable.refresh_head_gray);
				mHeadRefresh.startAnimation(AnimationUtils.loadAnimation(MeActivity.this, R.anim.rotating));
			}
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(url);
			Map<String, String> map = new HashMap<String, String>();
			map.put("offset", "0");
			// The user id comes from mUserModel when the task runs, so it reflects any update made
			// by UserAsyncTask beforehand.
			return HttpRequest.getJson(url, map, VideoModel.class, mUserModel.getId());
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(url);
			// Results are routed by the "url" entry rather than by this task's own url field. A
			// failed request adds nothing and leaves only the placeholder in the list.
			if ("success".equals(result.get("msg"))) {
				if (REQUEST_LIKED_VIDEOS.equals(result.get("url")))
					for (VideoModel videomodel : (List<VideoModel>) result.get("obj")) {
						mLikedList.add(videomodel);
						mLiked_adapter.notifyDataSetChanged();
					}
				if (REQUEST_VIDEOS.equals(result.get("url")))
					for (VideoModel videomodel : (List<VideoModel>) result.get("obj")) {
						mPostedList.add(videomodel);
						mPosted_adapter.notifyDataSetChanged();
					}
			}
			// All tasks share one icon, so the first task to finish stops the spin even if others
			// are still running.
			if (mHeadRefresh != null) {
				mHeadRefresh.clearAnimation();
				mHeadRefresh.setImageResource(R.drawable.head_refresh);
			}
		}
	}

	/**
	 * Refreshes the profile header from the server and replaces mUserModel with the first returned
	 * user.
	 */
	private class UserAsyncTask extends BaseAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mHeadRefresh == null) {
				try {
					mHeadRefresh = (ImageView) MeActivity.this.getParent().findViewById(R.id.head_refresh);
				} catch (Exception e) {
					mHeadRefresh = null;
				}
			}
			if (mHeadRefresh != null) {
				mHeadRefresh.setImageResource(R.drawable.refresh_head_gray);
				mHeadRefresh.startAnimation(AnimationUtils.loadAnimation(MeActivity.this, R.anim.rotating));
			}
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(REQUEST_USER_INFO);
			return HttpRequest.getJson(REQUEST_USER_INFO, UserModel.class, params);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(REQUEST_USER_INFO);
			if ("success".equals(result.get("msg"))) {
				List<UserModel> mList = (List<UserModel>) result.get("obj");
				// An empty list returns here, before the handler message and before the icon
				// animation is cleared.
				if (mList.size() <= 0)
					return;
				mUserModel = mList.get(0);
				setData(mUserModel);
			} else {
				// On failure, the fail_msg entry is shown as a long toast.
				Toast.makeText(mContext, result.get("fail_msg").toString(), Toast.LENGTH_LONG).show();
			}
			if (mHandler != null)
				mHandler.sendEmptyMessage(1001);
			if (mHeadRefresh != null) {
				mHeadRefresh.clearAnimation();
				mHeadRefresh.setImageResource(R.drawable.head_refresh);
			}
		}
	}

	/**
	 * Fetches activity statistics for the id given at construction. The result sets the
	 * most-recent-activity date and both count labels.
	 */
	private class UserRecentVideo extends BaseAsyncTask {

		private String id;

		public UserRecentVideo(String id) {
			this.id = id;
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(REQUEST_USER_RECENT_VIDEO);
			return HttpRequest.getJson(REQUEST_USER_RECENT_VIDEO, UserVideoModel.class, id);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(REQUEST_USER_RECENT_VIDEO);
			if ("success".equals(result.get("msg"))) {
				List<UserVideoModel> list = (List<UserVideoModel>) result.get("obj");
				UserVideoModel userVideoModel = list.get(0);
				// Shows the later of the two times as ordered by compareTo; when they compare
				// equal, the liked time is used.
				if (userVideoModel.getRecentLikedTime().compareTo(userVideoModel.getRecentPostTime()) >= 0)
					mDay.setText(StringUtil.paraseDate(userVideoModel.getRecentLikedTime(), true));
				else
					mDay.setText(StringUtil.paraseDate(userVideoModel.getRecentPostTime(), true));

				// Replaces the placeholder 0 set in onCreate with the counts from the first
				// statistics entry.
				mLiked_videos_text.setText(getResources().getString(R.string.user_nubmer_liked)
						+ userVideoModel.getRecentLiked()
						+ getResources().getString(R.string.user_videos));
				mPosted_videos_text.setText(getResources().getString(R.string.video_nubmer_posted)
						+ userVideoModel.getRecentPost()
						+ getResources().getString(R.string.user_videos));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
