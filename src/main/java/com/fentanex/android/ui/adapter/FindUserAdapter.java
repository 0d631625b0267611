/*
 * Binds a list of users to rows showing a photo, name, title and a follow/unfollow button. The
 * button text comes from a follow map keyed by user id: text is UNFOLLOW when the row's id is a
 * key, FOLLOW otherwise. A button tap starts a follow POST or an unfollow DELETE in a background
 * task. On a "success" msg the task adds or removes that id in the map and calls
 * notifyDataSetChanged, so the rows are rebound and the text flips. The mIsFinish flag allows one
 * request at a time, and tapping the photo opens ProfileActivity for a result.
 */
package com.fentanex.android.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.cache.ImageWorker;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.model.FollowRelationModel;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 关注 粉丝Adapter
 */
public class FindUserAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor's list reference, so the caller's list and this adapter share
	 * one instance; later edits by the caller show after notifyDataSetChanged.
	 */
	private ArrayList<UserModel> mUserModel = new ArrayList<UserModel>();
	// data to show
	private UserModel mListViewModel;
	// data to add
	private FollowRelationModel mFollowRelationModel;
	// 已经关注的用户
	private HashMap<String, FollowRelationModel> mFollowRelation = new HashMap<String, FollowRelationModel>();

	private LayoutInflater mInflater;
	// 布局控件宽度，高度，缩放比例
	private int mLayoutWidth = 4;
	@SuppressWarnings("unused")
	private int mLayoutHeight = 3;
	// POST请求UrL
	private String mUserFollowingsUrl;
	/**
	 * Position of the last tapped follow button, parsed from its tag; stays -1 until the first
	 * tap.
	 */
	private int mTempId = -1;
	// 布局控件
	private Display mDisplay;

	/**
	 * Kept as an Activity rather than a plain Context because the photo click calls
	 * startActivityForResult on it.
	 */
	private Activity mContext;
	// 网络请求标志
	private boolean mIsFinish = true;

	/**
	 * getView casts this to ImageResizer for its image size, so the caller must pass an
	 * ImageResizer or binding a row throws ClassCastException.
	 */
	private ImageWorker mImageWorker;

	private static final String TAG = FindUserAdapter.class.getSimpleName();

	// 当前登录用户model
	private UserModel mLoginUserModel;

	private int mImgWidth;
	private int mImgHeight;

	/**
	 * followMap is stored by reference, not copied, so follow and unfollow results written into it
	 * are visible to the caller.
	 */
	public FindUserAdapter(ArrayList<UserModel> models, HashMap<String, FollowRelationModel> followMap, Activity context, ImageWorker mImageWorker) {
		mUserModel = models;
		mFollowRelation = followMap;
		mInflater = LayoutInflater.from(context);
		mDisplay = context.getWindowManager().getDefaultDisplay();
		mContext = context;
		// Thumbnail width is a quarter of the screen width, because mLayoutWidth is 4; on a 1080 px
		// wide display that gives 270, and mImgHeight then becomes 266.
		mImgWidth = mDisplay.getWidth() / mLayoutWidth;
		mImgHeight = mImgWidth - mLayoutWidth;
		this.mImageWorker = mImageWorker;
		// One URL template serves both tasks; the {id} part is not filled in here and is passed as
		// is to HttpRequest together with the target user id.
		mUserFollowingsUrl = "http://www.video-share.example/api/v1/users/{id}/relationship/";
		// 获取当前登陆用户对象
		mLoginUserModel = BeanUtil.getUserInfoByModel();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getItem and getView are not reached for it.
		return mUserModel != null ? mUserModel.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mUserModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list order changes.
		return position;
	}

	@SuppressLint("ClickableViewAccessibility")
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mViewHolder;
		// A new row is inflated only when there is no recycled view; otherwise the holder stored
		// in the view's tag is reused, and every field below must be reset on each call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_finduser, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mUsername = (TextView) convertView.findViewById(R.id.txt_username);
			mViewHolder.mTitle = (TextView) convertView.findViewById(R.id.txt_title);
			mViewHolder.mPhotoOfUser = (ImageView) convertView.findViewById(R.id.img_user_photo);
			mViewHolder.mFollow = (Button) convertView.findViewById(R.id.btn_follow_user);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Overwritten on every bind, so this field holds only the row last bound; the click
		// handlers read from mUserModel by tag instead.
		mListViewModel = mUserModel.get(position);
		BeanUtil.removeNUllOfJavaBean(mListViewModel);

		/* 用户列表的自己用户数据不显示follow */
		if (mListViewModel.getId().equals(mLoginUserModel.getId()) == true) {
			mViewHolder.mFollow.setVisibility(View.GONE);
		} else {
			mViewHolder.mFollow.setVisibility(View.VISIBLE);
		}

		// Requests the image at the worker's own width and height, and the view is then sized
		// square using the width for both sides.
		Point point = BitmapUtil.getScaledSize(((ImageResizer) mImageWorker).getmImageWidth(),
				((ImageResizer) mImageWorker).getmImageWidth(),
				((ImageResizer) mImageWorker).getmImageHeight());

		mViewHolder.mPhotoOfUser.getLayoutParams().width = ((ImageResizer) mImageWorker).getmImageWidth();
		mViewHolder.mPhotoOfUser.getLayoutParams().height = ((ImageResizer) mImageWorker).getmImageWidth();
		// With no image path a placeholder is set, which also clears any photo left behind by a
		// recycled row.
		if (StringUtil.hasLength(mListViewModel.getImgPathNormal())) {
			mImageWorker.loadImage(mListViewModel.getImgPathNormal(), mViewHolder.mPhotoOfUser, point);
		} else {
			mViewHolder.mPhotoOfUser.setImageResource(R.drawable.photo_unknown_130x);
		}

		mViewHolder.mUsername.setText(mListViewModel.getName());
		mViewHolder.mTitle.setText(mListViewModel.getTitle());

		// Positions go into tags because the click handlers run later and must find the row that
		// was bound at that moment.
		mViewHolder.mFollow.setTag(position);
		mViewHolder.mPhotoOfUser.setTag(position);
		mViewHolder.mPhotoOfUser.setTag(R.id.item_click, mViewHolder.mPhotoOfUser);
		mViewHolder.mPhotoOfUser.setOnTouchListener(onTouchListener);
		final ViewHolder holder = mViewHolder;
		mViewHolder.mPhotoOfUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status 1 when the button currently reads UNFOLLOW, which means the user is
				// already followed; otherwise 0.
				int followStatus = 0;
				if (holder.mFollow.getText().toString().equals(ComMsg.UNFOLLOW)) {
					followStatus = 1; 
				}
				
				Intent intent = new Intent();
				intent.putExtra("follow_status", followStatus);
				UserModel listModel = mUserModel.get((Integer) v.getTag());
				intent.putExtra("user", listModel);
				intent.setClass(mContext, ProfileActivity.class);
				// Request code 11 is how the calling activity identifies this result.
				mContext.startActivityForResult(intent, 11);
			}
		});

		// Together the two checks give FOLLOW unless the row id is a key in the map; for example
		// an empty map gives FOLLOW on every row.
		if (mFollowRelation.size() <= 0) {
			mViewHolder.mFollow.setText(ComMsg.FOLLOW);
		}

		// 设置Btn显示值
		if (mFollowRelation.size() > 0) {
			if (mFollowRelation.containsKey(mListViewModel.getId())) {
				mViewHolder.mFollow.setText(ComMsg.UNFOLLOW);
			} else {
				mViewHolder.mFollow.setText(ComMsg.FOLLOW);
			}
		}

		mViewHolder.mFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("user_id", mLoginUserModel.getId());
				// The tag is the Integer set during binding; it becomes the index into mUserModel
				// for the target id.
				mTempId = Integer.parseInt(v.getTag().toString());
				parameter.put("following_id", mUserModel.get(mTempId).getId());
				// While a request is pending, further taps are dropped rather than queued, so two
				// quick taps send one request.
				if (mIsFinish) {
					mIsFinish = false;
					// The action follows the button text: UNFOLLOW sends a delete, and anything
					// else sends a follow.
					if (ComMsg.UNFOLLOW.equals(((Button) v).getText())) {
						new UnfollowAsyncTask(mUserModel.get(mTempId).getId()).execute();
					} else {
						new FollowAsyncTask(mUserModel.get(mTempId).getId()).execute(parameter);
					}
				}
			}
		});

		return convertView;

	}

	/**
	 * ListView优化
	 */
	public class ViewHolder {

		public TextView mUsername;

		public TextView mTitle;

		public ImageView mPhotoOfUser;

		public Button mFollow;

	}

	/**
	 * params[0] is the map built in the click handler, holding user_id and following_id.
	 */
	private class FollowAsyncTask extends BaseAsyncTask {

		private String id;

		public FollowAsyncTask(String id) {
			this.id = id;
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(mUserFollowingsUrl);
			return HttpRequest.postJson(mUserFollowingsUrl, params[0], id);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(mUserFollowingsUrl);
			// The flag is cleared before the result is checked, so a failed request still unlocks
			// the buttons.
			mIsFinish = true;
			// Only a "success" msg records the follow. Re-binding after the map update switches
			// this row's button to UNFOLLOW.
			if ("success".equals(result.get("msg"))) {

				// 重新创建关注对象
				mFollowRelationModel = new FollowRelationModel();
				mFollowRelationModel.setFollowingId(String.valueOf(this.id));

				// 跟新全局用户关注列表
				mFollowRelation.put(mFollowRelationModel.getFollowingId(), mFollowRelationModel);

				notifyDataSetChanged();
			}

		}
	}

	/**
	 * Runs with no params; only the stored id reaches the delete call.
	 */
	private class UnfollowAsyncTask extends BaseAsyncTask {

		private String id;

		public UnfollowAsyncTask(String id) {
			this.id = id;
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(mUserFollowingsUrl);
			return HttpRequest.delete(mUserFollowingsUrl, id, id);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(mUserFollowingsUrl);
			mIsFinish = true;
			if ("success".equals(result.get("msg"))) {
				// 从列表里删除
				mFollowRelation.remove(id);
				notifyDataSetChanged();
			}

		}
	}

	/**
	 * A press tints the photo with a semi-transparent black filter, and release or cancel clears
	 * it. Returning false leaves the event unconsumed, so the photo's click listener still fires.
	 */
	OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				ImageView mImageView = (ImageView) v.getTag(R.id.item_click);
				mImageView.setColorFilter(0x55000000);
			}
			break;
			case MotionEvent.ACTION_CANCEL: {
				ImageView mImageView = (ImageView) v.getTag(R.id.item_click);
				mImageView.setColorFilter(0x00000000);
			}
			break;
			case MotionEvent.ACTION_UP: {
				ImageView mImageView = (ImageView) v.getTag(R.id.item_click);
				mImageView.setColorFilter(0x00000000);
			}
			break;
			}
			return false;
		}
	};
}
