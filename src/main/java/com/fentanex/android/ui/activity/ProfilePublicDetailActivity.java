/*
 * Shows another user's public profile as a title bar over a four-page ViewPager: Following,
 * Follower, Videos and Likes. Each page is the decor view of a child activity started through a
 * LocalActivityManager. The radio group and the pager drive each other, and both record the chosen
 * page in index. On every resume a background request fetches the follow relation, and the follow
 * button becomes visible only after that request returns. The button's own text then decides
 * whether a tap follows or unfollows. The pop menu on the settings button jumps to the dashboard,
 * the profile screen or settings.
 */
package com.fentanex.android.ui.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.model.FollowRelationModel;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.ui.adapter.WaterFollPagerAdapter;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.PopMenuDialog;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfilePublicDetailActivity extends FragmentActivity {



	private static final String TAG = ProfilePublicDetailActivity.class
			.getSimpleName();
	/**
	 * The remaining values in this group hold the shared state: the shown profile, the
	 * child-activity host, the four page intents and the page list that every tab switch rewrites.
	 */
	private ArrayList<String> mArrayListString = new ArrayList<String>();
	private ViewPager mViewPager;
	private List<View> listViews;
	private UserModel mUserModel = new UserModel();
	private UserModel mProfileModel;
	private LocalActivityManager manager = null;
	/**
	 * Intent
	 */
	private Intent mVideoIntent;
	private Intent mFollowerIntent;
	private Intent mFollowingIntent;

	private Intent mLikesIntent;
	private WaterFollPagerAdapter mpAdapter = null;
	private RadioGroup mRadioGroup;
	private boolean isClear;
	/**
	 * Current page position, 0 to 3 in the order Following, Follower, Videos, Likes; the radio
	 * listener and the page listener both write it.
	 */
	private int index;

	/**
	 * A tab tap rebuilds that page's view from its intent before moving the pager, so the slot
	 * holds a fresh decor view for the child activity with that id; the pager's own listener then
	 * re-checks the same button.
	 */
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb_following:
				index = 0;
				listViews.set(0, getView("Following", mFollowingIntent));
				mViewPager.setCurrentItem(0);
				break;
			case R.id.rb_follower:
				index = 1;
				listViews.set(1, getView("Follower", mFollowerIntent));
				mViewPager.setCurrentItem(1);
				break;

			case R.id.rb_video:
				index = 2;
				listViews.set(2, getView("Videos", mVideoIntent));
				mViewPager.setCurrentItem(2);
				break;

			case R.id.rb_like:
				index = 3;
				listViews.set(3, getView("Likes", mLikesIntent));
				mViewPager.setCurrentItem(3);
				break;

			default:
				break;
			}
		}
	};
	
	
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

	public int getCurrentIndex() {
		return this.index;
	}

	/**
	 * Returns -1 when there is no intent, which is the case after onResume has consumed it, and
	 * otherwise the "index" extra, defaulting to 0 when absent.
	 */
	public int getRealIndex() {
		int tempIndex = -1;
		if (getIntent() != null) {
			tempIndex = getIntent().getIntExtra("index", 0);
		}
		return tempIndex;
	}

	/**
	 * Does nothing once onResume has set the intent to null; isClear only becomes true if the
	 * extra was really removed.
	 */
	public void clearIndex() {
		if (getIntent() != null && getIntent().hasExtra("index")) {
			getIntent().removeExtra("index");
			isClear = true;
		}
	}

	public boolean isClearIndex() {
		return isClear;
	}

	
	/****************************************   Initialization the Activity ********************************/
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FentanexApplication.getInstance().addActivity(this);
		setContentView(R.layout.profile_vertical_slider);
		mProfileModel = (UserModel) getIntent().getSerializableExtra("user");
		BeanUtil.removeNUllOfJavaBean(mProfileModel);
		mViewPager = (ViewPager) findViewById(R.id.viewPager_vertical);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_vertical);
		mUserModel = BeanUtil.getUserInfoByModel();

		// The true argument runs the manager in single-activity mode.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		InitViewPager();
		mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		
		// The menu's item positions 0 to 2 are mapped to actions in the item-click listener.
		mPopMenuDialog = new PopMenuDialog(this, ViewUtil.setMenuItemAdapter(), 0);
		mPopMenuDialog.setOnItemClickListener(listener);
		
		mBack = (ImageView) findViewById(R.id.btn_back);
		mFollow = (Button) findViewById(R.id.btn_follow);
		mSetting = (ImageView) findViewById(R.id.btn_setting);
		ArrayList<View> mList = new ArrayList<View>();
		mList.add(mBack);
		mList.add(mFollow);
		mList.add(mSetting);
		ArrayList<Integer> drawableIds = new ArrayList<Integer>();
		drawableIds.add(R.drawable.btn_backbutton);
		drawableIds.add(R.drawable.btn_background_follow);
		drawableIds.add(R.drawable.btn_more);
		// The three views and the three drawables are paired by position, so both lists must keep
		// the same order.
		ViewUtil.showTitleBar(mList, drawableIds);
		mProfileName = (TextView) findViewById(R.id.tv_details_title);
		// Throws if the "user" extra is missing or its name is null when this runs.
		mProfileName.setText(mProfileModel.getName().toUpperCase());

		mBack.setOnClickListener(onClickListener);
		mSetting.setOnClickListener(onClickListener);
		mFollow.setOnClickListener(onClickListener);
		// Kept hidden until FollowerRelationAsyncTask has set a Follow or Unfollow label, so a tap
		// can never act on an unset state.
		mFollow.setVisibility(View.GONE);
		
	}
	
	
	/**
	 * Builds one intent per page and adds the pages in the order that index and the radio buttons
	 * assume. Follower, Following and Videos receive the profile id as "user_id", and Likes
	 * receives it as "video_id".
	 */
	private void InitViewPager() {

		mFollowingIntent = new Intent(ProfilePublicDetailActivity.this,
				FollowingActivity.class);
		mFollowingIntent.putExtra("public_profile", true);
		mFollowingIntent.putExtra("People_tag", "Following");
		mFollowingIntent.putExtra("user_id", mProfileModel.getId());

		mFollowerIntent = new Intent(ProfilePublicDetailActivity.this,
				FollowerActivity.class);
		mFollowerIntent.putExtra("public_profile", true);
		mFollowerIntent.putExtra("People_tag", "Following");
		mFollowerIntent.putExtra("user_id", mProfileModel.getId());

		mLikesIntent = new Intent();
		mLikesIntent.putExtra("visiable", false);
		mLikesIntent.setClass(ProfilePublicDetailActivity.this,
				HomeActivity.class);
		mLikesIntent.putExtra("public_profile", true);
		mLikesIntent.setAction("com.fentanex.video.home");
		// The URL keeps its {id} placeholder, and the id travels separately in "video_id".
		mLikesIntent.putExtra("url",
				"http://api.videoapp.example/api/v1/users/{id}/videos/liked/");
		mLikesIntent.putExtra("video_id", mProfileModel.getId());

		mVideoIntent = new Intent();
		mVideoIntent.putExtra("visiable", false);
		mVideoIntent.setClass(ProfilePublicDetailActivity.this,
				VideoListActivity.class);
		mVideoIntent.putExtra("public_profile", true);
		mVideoIntent.putExtra("user_id", mProfileModel.getId());

		listViews = new ArrayList<View>();
		mpAdapter = new WaterFollPagerAdapter(listViews);
		// Pages are added after the adapter is built but before setAdapter, so the pager sees all
		// four on its first layout.
		listViews.add(getView("Following", mFollowingIntent));
		listViews.add(getView("Follower", mFollowerIntent));
		listViews.add(getView("Videos", mVideoIntent));
		listViews.add(getView("Likes", mLikesIntent));
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mpAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	
	/**
	 * Runs on every resume, not just the first, so the follow label is refreshed after returning
	 * from another screen.
	 */
	protected void onResume() {
		super.onResume();

		Map<String, String> map = new HashMap<String, String>();
		map.put("user", mUserModel.getId());
		map.put("following", mProfileModel.getId());
		new FollowerRelationAsyncTask().execute(map);

		Log.i(TAG, "onResume()");

		// jump to the page index passed in the intent, then consume the intent
		if (getIntent() != null) {
			// A caller can open a given tab through "index"; for example, index 2 lands on Videos.
			// Setting the intent to null makes later resumes keep the current page instead of
			// jumping back.
			index=getIntent().getIntExtra("index", 0);
			mViewPager.setCurrentItem(index);
			setIntent(null);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only stores the intent; onResume, which follows, reads its "index" and switches page.
		setIntent(intent);
	}

	/****************************************   End  ********************************/
	

	
/****************************************   POP Menu ********************************/
	
	
	private PopMenuDialog mPopMenuDialog;
	private TextView mProfileName;
	private ImageView mSetting;
	private Button mFollow;
	private ImageView mBack;
	/**
	 * Guards against double taps: it is cleared when a request starts and set again in every
	 * outcome, including when the label is neither Follow nor Unfollow.
	 */
	private boolean mIsFollowFinish = true;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_setting:
				mPopMenuDialog.showAsDropDown(v);

				break;

			case R.id.btn_follow:
				if (mIsFollowFinish) {
					mIsFollowFinish = false;
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_id", mUserModel.getId());
					map.put("following_id", mProfileModel.getId());
					//关注和取消关注
					if (ComMsg.FOLLOW.equals(mFollow.getText().toString())) {
						new FollowAsyncTask().execute(map);
					}else if (ComMsg.UNFOLLOW.equals(mFollow.getText().toString())) {
						new UnfollowAsyncTask().execute(map);
					}else {
						mIsFollowFinish = true;
					}
				}
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions 0 and 2 finish this screen after starting the next one, position 1 keeps
			// it on the back stack, and the menu is dismissed in every case.
			switch (position) {
			case 0:
				Intent homeintent = new Intent();
				homeintent.setClass(ProfilePublicDetailActivity.this,
						DashboardActivity.class);
				startActivity(homeintent);
				finish();
				break;
			case 1:
				Intent intent = new Intent();
				// ProfileActivity receives authority 1 as an extra.
				intent.putExtra("authority", 1);
				intent.setClass(ProfilePublicDetailActivity.this,
						ProfileActivity.class);
				startActivity(intent);
				break;
			case 2:
				// 去setting界面
				startActivity(new Intent(ProfilePublicDetailActivity.this,
						SettingActivity.class));
				finish();
				break;
			}
			mPopMenuDialog.dismiss();
		}
	};
/****************************************   End  ********************************/
	
	
/****************************************   Follow/Unfollow ********************************/
	//关注
	private class FollowAsyncTask extends BaseAsyncTask {

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart("http://api.videoapp.example/api/v1/users/{id}/relationship/");
			return HttpRequest.postJson("http://api.videoapp.example/api/v1/users/{id}/relationship/", null,
					mProfileModel.getId());
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish("http://api.videoapp.example/api/v1/users/{id}/relationship/");
			// On failure the label stays Follow, so the next tap retries the follow.
			if ("success".equals(result.get("msg"))) {
				mFollow.setText(ComMsg.UNFOLLOW);
				mIsFollowFinish = true;
			} else {
				mIsFollowFinish = true;
			}
		}
	}

	//取消关注
	private class UnfollowAsyncTask extends BaseAsyncTask {

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart("http://api.videoapp.example/api/v1/users/{id}/relationship/");
			return HttpRequest.delete("http://api.videoapp.example/api/v1/users/{id}/relationship/", null,
					new Object[]{mProfileModel.getId()});
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish("http://api.videoapp.example/api/v1/users/{id}/relationship/");
			// On failure the label stays Unfollow, so the next tap retries the unfollow.
			if ("success".equals(result.get("msg"))) {
				mFollow.setText(ComMsg.FOLLOW);
				mIsFollowFinish = true;
			} else {
				mIsFollowFinish = true;
			}
		}
	}

	//获取关注状态
	private class FollowerRelationAsyncTask extends BaseAsyncTask {

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart("http://api.videoapp.example/api/v1/users/{id}/relationship/");
			// The result's "obj" entry is read in onPostExecute as a list of
			// FollowRelationModel-typed relations.
			return HttpRequest.getJson("http://api.videoapp.example/api/v1/users/{id}/relationship/",
					FollowRelationModel.class, mProfileModel.getId());
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish("http://api.videoapp.example/api/v1/users/{id}/relationship/");
			// A successful fetch with a relation in its list means "already following".
			if ("success".equals(result.get("msg"))) {
				List list = (List) result.get("obj");
				mFollow.setText(list.isEmpty() ? ComMsg.FOLLOW : ComMsg.UNFOLLOW);
			} else {
				// Any failed fetch falls back to offering Follow, and the button is shown in both
				// branches.
				mFollow.setText(ComMsg.FOLLOW);
			}
			mFollow.setVisibility(View.VISIBLE);
		}
	}

	
/****************************************   End  ********************************/
	
/****************************************   View************************************** */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Resumes the hosted child activities on every page change before the selected page is
			// rebuilt.
			manager.dispatchResume();
			switch (position) {
			// Each case mirrors the radio listener: it records index, checks the matching button,
			// rebuilds the page view and notifies the adapter that the list changed.
			case 0:
				index = 0;
				mRadioGroup.check(R.id.rb_following);
				listViews.set(0, getView("Following", mFollowingIntent));
				mpAdapter.notifyDataSetChanged();
				break;
			case 1:
				index = 1;
				mRadioGroup.check(R.id.rb_follower);
				listViews.set(1, getView("Follower", mFollowerIntent));
				mpAdapter.notifyDataSetChanged();
				break;

			case 2:
				index = 2;
				mRadioGroup.check(R.id.rb_video);
				listViews.set(2, getView("Videos", mVideoIntent));
				mpAdapter.notifyDataSetChanged();
				break;
			case 3:
				index = 3;
				mRadioGroup.check(R.id.rb_like);
				listViews.set(3, getView("Likes", mLikesIntent));
				mpAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The id string names the child activity inside the manager, and the page shown is the window
	 * decor view of that activity.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}
	
	private static boolean isExit = false;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Message what 0 sets the shared static isExit flag; other codes are ignored.
				isExit = true;
				break;

			default:
				break;
			}
		}
	};

	// Back closes this page; other keys keep their default handling
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		finish();
		return true;
	}

	/****************************************   End View************************************** */
	
	
}
