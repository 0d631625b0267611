/*
 * Binds a list of users to rows showing a photo, name, title and a follow/unfollow button; the
 * follow-date view is kept hidden. The button text is UNFOLLOW when the row's user id is a key in
 * the shared follow map, and FOLLOW otherwise. A tap starts a follow POST or an unfollow DELETE in
 * a background task. A "success" result updates the map and calls notifyDataSetChanged to redraw.
 * The mIsFinish flag lets only one request run at a time; the photo gets a press tint.
 */
package com.fentanex.android.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.cache.ImageWorker;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.model.FollowRelationModel;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 关注 粉丝Adapter
 */
public class FollowerAdapter extends BaseAdapter {

	// List 数据
	private ArrayList<UserModel> mUserModel = new ArrayList<UserModel>();
	// 列表显示用
	private UserModel mListViewModel;
	// 添加备用用
	private FollowRelationModel mFollowRelationModel;
	// 已经关注的用户
	private HashMap<String, FollowRelationModel> mFollowRelation = new HashMap<String, FollowRelationModel>();

	/**
	 * Built from the constructor's Activity and used only to inflate rows.
	 */
	private LayoutInflater mInflater;
	// 布局控件宽度，高度，缩放比例
	private int mLayoutWidth = 4;
	@SuppressWarnings("unused")
	private int mLayoutHeight = 3;
	// POST请求UrL
	private String mUserFollowingsUrl;
	// 点击按钮临时ID
	private int mTempId = -1;
	// 布局控件
	private Display mDisplay;

	// 网络请求标志
	private boolean mIsFinish = true;

	// 图片缓存机制
	private ImageWorker mImageWorker;

	@SuppressWarnings("unused")
	private static final String TAG = FollowerAdapter.class.getSimpleName();

	// 当前登录用户model
	private UserModel mLoginUserModel = new UserModel();

	private int mImgWidth;
	private int mImgHeight;

	/**
	 * followMap is stored by reference, so follow and unfollow results written by the tasks reach
	 * the caller's map too.
	 */
	public FollowerAdapter(ArrayList<UserModel> models, HashMap<String, FollowRelationModel> followMap, Activity context, ImageWorker mImageWorker) {
		mUserModel = models;
		mFollowRelation = followMap;
		mInflater = LayoutInflater.from(context);
		mDisplay = context.getWindowManager().getDefaultDisplay();

		mImgWidth = mDisplay.getWidth() / mLayoutWidth;
		mImgHeight = mImgWidth - mLayoutWidth;
		this.mImageWorker = mImageWorker;
		// One URL template serves both tasks; the {id} part is passed unchanged to HttpRequest
		// along with the target user id.
		mUserFollowingsUrl = "http://www.video-share.example/api/v1/users/{id}/relationship/";
		// 获取当前登陆用户对象
		mLoginUserModel = BeanUtil.getUserInfoByModel();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return mUserModel != null ? mUserModel.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mUserModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mViewHolder;
		// The row is inflated and its views looked up only when nothing is recycled; a reused row
		// brings its holder through the tag and must have every field rebound.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.follow_user, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mUsername = (TextView) convertView.findViewById(R.id.txt_username);
			mViewHolder.mTitle = (TextView) convertView.findViewById(R.id.textView_2);
			mViewHolder.mFollowdate = (TextView) convertView.findViewById(R.id.txt_follow_date);
			/*** 不显示follow data ***/
			mViewHolder.mFollowdate.setVisibility(View.GONE);
			// The photo is looked up inside the linear_7 container rather than from the row root.
			mViewHolder.mPhotoOfUser = (ImageView) ((LinearLayout) convertView.findViewById(R.id.linear_7)).findViewById(R.id.img_user_photo);
			mViewHolder.mFollow = (Button) convertView.findViewById(R.id.btnFllow);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Overwritten on each bind, so this field holds only the row last bound; the click handler
		// looks the user up again by tag.
		mListViewModel = mUserModel.get(position);
		BeanUtil.removeNUllOfJavaBean(mListViewModel);

		// The image is requested at the worker's own width and height, and the view is then forced
		// square using the width for both sides.
		Point point = BitmapUtil.getScaledSize(((ImageResizer) mImageWorker).getmImageWidth(),
				((ImageResizer) mImageWorker).getmImageWidth(),
				((ImageResizer) mImageWorker).getmImageHeight());

		// getView casts the worker to ImageResizer, so the constructor must receive an
		// ImageResizer or binding throws ClassCastException.
		mViewHolder.mPhotoOfUser.getLayoutParams().width = ((ImageResizer) mImageWorker).getmImageWidth();
		mViewHolder.mPhotoOfUser.getLayoutParams().height = ((ImageResizer) mImageWorker).getmImageWidth();
		// With no image path a placeholder is shown, which also replaces a photo left on a
		// recycled row.
		if (StringUtil.hasLength(mListViewModel.getImgPathNormal())) {
			mImageWorker.loadImage(mListViewModel.getImgPathNormal(), mViewHolder.mPhotoOfUser, point);
		} else {
			mViewHolder.mPhotoOfUser.setImageResource(R.drawable.photo_unknown_130x);
		}

		mViewHolder.mUsername.setText(mListViewModel.getName());
		mViewHolder.mTitle.setText(mListViewModel.getTitle());
		// The button's tag holds the position so the click handler, run later, can find the right
		// user.
		mViewHolder.mFollow.setTag(position);
		// The photo tags itself under item_click so the shared touch listener can tint it.
		mViewHolder.mPhotoOfUser.setTag(R.id.item_click, mViewHolder.mPhotoOfUser);
		mViewHolder.mPhotoOfUser.setOnTouchListener(onTouchListener);
		// With an empty map every row shows FOLLOW; otherwise the text depends on whether the row
		// id is a key.
		if (mFollowRelation.size() <= 0) {
			mViewHolder.mFollow.setText(ComMsg.FOLLOW);
		}

		// 设置Btn显示值
		if (mFollowRelation.size() > 0) {
			if (mFollowRelation.containsKey(mListViewModel.getId())) {
				mViewHolder.mFollow.setText(ComMsg.UNFOLLOW);
				/*** 不显示follow data ***/
				mViewHolder.mFollowdate.setVisibility(View.GONE);
			} else {
				mViewHolder.mFollow.setText(ComMsg.FOLLOW);
				/*** 不显示follow data ***/
				mViewHolder.mFollowdate.setVisibility(View.GONE);
			}
		}

		/* 用户列表的自己用户数据不显示follow */
		if (mListViewModel.getId().equals(mLoginUserModel.getId()) == true) {
			mViewHolder.mFollow.setVisibility(View.GONE);
		} else {
			mViewHolder.mFollow.setVisibility(View.VISIBLE);
		}

		mViewHolder.mFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("user_id", mLoginUserModel.getId());
				// The tag is the Integer set above; it indexes mUserModel to get the target id.
				mTempId = Integer.parseInt(v.getTag().toString());
				parameter.put("following_id", mUserModel.get(mTempId).getId());
				// Taps made while a request is pending are ignored, not queued.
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

		public TextView mFollowdate;

		public ImageView mPhotoOfUser;

		public Button mFollow;

	}

	/**
	 * params[0] is the map with user_id and following_id built in the click handler.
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
			// The flag is cleared before the result is checked, so a failure also unlocks the
			// buttons.
			mIsFinish = true;
			// Only a "success" msg adds the id to the map. The redraw then shows UNFOLLOW for that
			// user.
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
	 * Executed with no params; only the stored id is used for the delete.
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
	 * Tints the photo with semi-transparent black on press and clears it on release or cancel.
	 * Returning false leaves the touch unconsumed.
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
