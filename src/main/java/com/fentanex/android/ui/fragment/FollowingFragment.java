/*
 * Shows, as an expandable pull-to-refresh list, the users that mUserId follows; expanding a row
 * loads that user's recent posted and liked videos into two per-user galleries. A reload runs two
 * tasks in parallel: UserAsyncTask fetches a page of followed users and builds their gallery
 * lists, while GetFollowingAsyncTask fetches the follow list of the user from
 * BeanUtil.getUserInfoByMap into mFollowRelation. Both write into maps that were handed to
 * FollowingAdapter, so reloads clear those maps in place. A shared-preference flag decides which
 * task finishes second, and the mFinish gate blocks further reloads until then. Loads start from
 * loadData (onStart/onResume), pull gestures, scrolling to the end, and handlerMessage.
 */
package com.fentanex.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.api.RefreshListener;
import com.fentanex.android.cache.ImageFetcher;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.model.FollowRelationModel;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.UserVideoModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.activity.ProfilePublicDetailActivity;
import com.fentanex.android.ui.activity.UserActivity;
import com.fentanex.android.ui.adapter.FollowingAdapter;
import com.fentanex.android.ui.adapter.GalleryAdapter;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.widget.LoadingProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides the fragment lifecycle, it is driven from outside through
 * RefreshListener.handlerMessage, which also supplies the Handler that is told when a reload
 * completes.
 */
public class FollowingFragment extends Fragment implements
		RefreshListener {
	
	private static final String TAG = FollowingFragment.class.getSimpleName();
	private ExpandableListView mListView = null;

	private FollowingAdapter mAdapter = null;
	private ArrayList<UserModel> mUserList;
	private PullToRefreshExpandableListView mPullRefreshListView;
	private LoadingProgressDialog mProgressDialog;
	private Activity mContext;
	private Handler mHandler;
	private boolean mRefreshFinish = false;
	private View mLoadingView;
	private SharedPreferences mSharedPreferences;
	/**
	 * Keyed by followed user id and filled by GetFollowingAsyncTask; the adapter receives this
	 * same map object, so it is cleared rather than replaced.
	 */
	private HashMap<String, FollowRelationModel> mFollowRelation = new HashMap<String, FollowRelationModel>();
	private FollowRelationModel mFollowRelationModel;
	/**
	 * Profile of the local user; every use reads its "id" entry and calls toString on it, so that
	 * entry must be present.
	 */
	private Map<String, Object> mapInfo;
	private String mVideosUrl;
	private String mFollowingPeopleUrl;
	/**
	 * These four maps are keyed by Integer.parseInt of a user id, e.g. "42" becomes 42, so ids
	 * must be numeric; each list is the data behind the gallery adapter stored under the same key.
	 */
	private HashMap<Integer, GalleryAdapter> mPostHashMapAdapter = new HashMap<Integer, GalleryAdapter>();
	private HashMap<Integer, ArrayList<VideoModel>> mPostHashMapList = new HashMap<Integer, ArrayList<VideoModel>>();
	private HashMap<Integer, GalleryAdapter> mLikeHashMapAdapter = new HashMap<Integer, GalleryAdapter>();
	private HashMap<Integer, ArrayList<VideoModel>> mLikeHashMapList = new HashMap<Integer, ArrayList<VideoModel>>();
	/**
	 * Set to 1 in onCreate when the profile shown is the local user's own; otherwise it keeps its
	 * default of 0.
	 */
	private int mAuthority;
	private ImageView mHeadRefresh;
	private String mUserId;
	/**
	 * Statistics per user id string, filled by UserRecentVideo; onResume and pull-down do not
	 * clear it, so entries outlive a reload.
	 */
	private HashMap<String, UserVideoModel> mUserHashMap = new HashMap<String, UserVideoModel>();
	// 分页加载相关字段
	private int mOffset = 0;
	/**
	 * Each successful page adds mLimit to mOffset: 0, then 20, then 40; a full reload sets it back
	 * to 0.
	 */
	private int mLimit = 20;
	/**
	 * The follow list is read in a single request of up to 1000 entries with no paging.
	 */
	private int mFollowingLimit = 1000;
	/**
	 * Lets loadData skip exactly one call when the parent asks for a cleared index.
	 */
	private boolean isFirstLoadData = true;
	private ImageResizer mImageWorker;
	private ImageResizer mImageWorkerGallery;
	private int mItemWidth = 0;
	private int mItemWidthGallery = 0;

	/**
	 * Runs before onCreateView, so the adapter and lists exist before the list view is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Fragment-----onCreate");
		mContext = getActivity();
		mVideosUrl = "http://www.videoapp.example/api/v1/users/{id}/videos/";
		mFollowingPeopleUrl = "http://www.videoapp.example/api/v1/users/{id}/followings/";

		mItemWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.home_event_height);
		mItemWidthGallery = mContext.getResources().getDimensionPixelSize(
				R.dimen.gallery_weight);
		// The two fetchers share the application image cache but decode at different sizes: row
		// images at the event height, gallery thumbnails at the gallery size.
		mImageWorker = new ImageFetcher(getActivity(), mItemWidth, mItemWidth);
		mImageWorkerGallery = new ImageFetcher(getActivity(),
				mItemWidthGallery, mItemWidthGallery);
		mImageWorker.setImageCache(FentanexApplication.getInstance()
				.getImageCache());
		mImageWorkerGallery.setImageCache(FentanexApplication.getInstance()
				.getImageCache());
		mUserList = new ArrayList<UserModel>();

		// onResume and pull-down build a new adapter with these same collections.
		mAdapter = new FollowingAdapter(mUserList, mUserHashMap,
				getActivity(), mFollowRelation, mPostHashMapAdapter,
				mLikeHashMapAdapter, getActivity().getIntent()
						.getStringExtra("People_tag"), mImageWorker);
		mLoadingView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_loading, null);

		// The shown user comes from the "user_id" intent extra; when it is absent or has no text,
		// the local user's id is used instead.
		mUserId = getActivity().getIntent().getStringExtra("user_id");
		mapInfo = BeanUtil.getUserInfoByMap();
		if (!StringUtil.hasText(mUserId)) {
			mUserId = mapInfo.get("id").toString();
		}
		if (mUserId.equals(mapInfo.get("id").toString()))
			mAuthority = 1;
		// No task pair runs yet, so a handshake flag left by an earlier run is dropped.
		clearFlagFinish();
	}

	/**
	 * Needs mAdapter from onCreate, and leaves mListView set for onResume, which calls setAdapter
	 * on it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "Fragment-----onCreateView");
		View view = inflater.inflate(R.layout.profile_following, container,
				false);
		mPullRefreshListView = (PullToRefreshExpandableListView) view
				.findViewById(R.id.layout_profile_public_following_list);
		mPullRefreshListView.setOnRefreshListener(onRefreshListener);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mPullRefreshListView
				.getLayoutParams();
		// On a public profile the list reaches the bottom edge; otherwise its bottom margin leaves
		// room for the home bottom bar.
		if (mContext.getIntent().getBooleanExtra("public_profile", false)) {
			mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, 0);
		} else {
			mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin,
					ComMsg.HOME_BOTTOM_BAR_HEIGHT);
		}
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setAdapter(mAdapter);
		mListView.setOnGroupExpandListener(onGroupExpandListener);
		// A null indicator removes the default expand arrow.
		mListView.setGroupIndicator(null);
		mListView.setDrawSelectorOnTop(false);
		mListView.setOnScrollListener(onScrollListener);
		return view;
	}

	/**
	 * Expanding is also the only trigger for the video galleries; UserAsyncTask only creates their
	 * lists and adapters.
	 */
	ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {
			Log.d(TAG, groupPosition + "");
			// The flag on the UserModel records that videos were already requested, so collapsing
			// and expanding again does not repeat the two requests; a reload brings new UserModel
			// objects and so fetches again.
			if (!mUserList.get(groupPosition).isFlag()) {
				// The two gallery requests run in parallel and take no part in the finish
				// handshake, so they neither block nor end a refresh.
				new UserVideoTask("http://www.videoapp.example/api/v1/users/{id}/videos/recent/")
						.execute(mUserList.get(groupPosition).getId());
				new UserVideoTask("http://www.videoapp.example/api/v1/users/{id}/videos/recent-liked/")
						.execute(mUserList.get(groupPosition).getId());
				mUserList.get(groupPosition).setFlag(true);
			}
			mAdapter.setRefresh(true);
		}
	};

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	/**
	 * Loads the next page only when scrolling stops with the last row on screen and no reload is
	 * running.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {

			case SCROLL_STATE_IDLE:
				// For example, with 21 rows the last index is 20, so the page loads only once row
				// 20 is visible.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (mFinish) {
						mFinish = false;
						// Only UserAsyncTask runs for paging, so the flag is set in advance; that
						// single task then sees it set and completes the refresh itself.
						writeFlagFinish();
						new UserAsyncTask().execute(mUserId);
					}
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	// 设置首次进入该页面时加载数据
	private void loadData() {
		// A parent activity is required; with none, nothing is loaded here.
		if (getActivity().getParent() != null) {
			if (ProfilePublicDetailActivity.class.getSimpleName()
					.equalsIgnoreCase(
							getActivity().getParent().getClass()
									.getSimpleName())) {
				int currentIndex = ((ProfilePublicDetailActivity) getActivity()
						.getParent()).getCurrentIndex();
				int currentTabIndex = ((ProfilePublicDetailActivity) getActivity()
						.getParent()).getRealIndex();
				boolean isClearIndex = ((ProfilePublicDetailActivity) getActivity()
						.getParent()).isClearIndex();
				// Loads only when this tab is the selected one; index -1 is accepted like 0. When
				// the parent asked for a cleared index, a first call before the index is consumed
				// is skipped once; a tap on this tab (real index -1) loads.
				if ((currentTabIndex == 0 || currentTabIndex == -1)
						&& currentIndex == 0) {
					if (isClearIndex && isFirstLoadData && currentTabIndex == 0) {
						isFirstLoadData = false;
					} else if (mFinish) {
						mFinish = false;
						new GetFollowingAsyncTask().execute();
						new UserAsyncTask().execute(mUserId);
					}
				}
			} else if (UserActivity.class.getSimpleName().equalsIgnoreCase(
					getActivity().getParent().getClass().getSimpleName())) {
				// For this parent only the real tab index is checked; the current index is read
				// but not compared.
				@SuppressWarnings("unused")
				int currentIndex = ((UserActivity) getActivity().getParent())
						.getCurrentIndex();
				int currentTabIndex = ((UserActivity) getActivity().getParent())
						.getRealIndex();
				if ((currentTabIndex == 0 || currentTabIndex == -1) && mFinish) {
					mFinish = false;
					new GetFollowingAsyncTask().execute();

					new UserAsyncTask().execute(mUserId);
				}
			}
		}
	}

	/**
	 * loadData runs here and again from onResume; mFinish lets only the first of them start the
	 * paired requests while they run.
	 */
	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		loadData();

		super.onStart();
	}

	/**
	 * Each resume discards the list and galleries and reloads from offset 0, after onStart's
	 * loadData has already run once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Cleared in place because these same objects go to the new adapter and are looked up by
		// tasks still running.
		mUserList.clear();
		mPostHashMapList.clear();
		mLikeHashMapList.clear();
		mPostHashMapAdapter.clear();
		mLikeHashMapAdapter.clear();
		mFollowRelation.clear();
		mAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetInvalidated();
		mAdapter = null;
		mOffset = 0;
		mAdapter = new FollowingAdapter(mUserList, mUserHashMap, getActivity(),
				mFollowRelation, mPostHashMapAdapter, mLikeHashMapAdapter,
				getActivity().getIntent().getStringExtra("People_tag"),
				mImageWorker);
		mListView.setAdapter(mAdapter);
		loadData();
		// Static value shared across screens, reset on every resume.
		ComMsg.PEOPLE_GROUP_CHILD_ID = 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Fragment-----onDestroy");
	}

	private PullToRefreshBase.OnRefreshListener2<ExpandableListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ExpandableListView> refreshView) {
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					SystemUtil.getSystemTime());
			// While a reload is running the gesture is ended at once, so two reloads never
			// overlap.
			if (!mFinish) {
				mPullRefreshListView.onRefreshComplete();
				return;
			}
			mFinish = false;
			// 获取最新数据
			mUserList.clear();
			mPostHashMapList.clear();
			mLikeHashMapList.clear();
			mPostHashMapAdapter.clear();
			mLikeHashMapAdapter.clear();
			mFollowRelation.clear();
			mAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetInvalidated();
			mAdapter = null;
			mOffset = 0;
			mAdapter = new FollowingAdapter(mUserList, mUserHashMap,
					getActivity(), mFollowRelation, mPostHashMapAdapter,
					mLikeHashMapAdapter, getActivity().getIntent()
							.getStringExtra("People_tag"), mImageWorker);
			mListView.setAdapter(mAdapter);
			// Unlike paging, the flag is not preset, so both tasks must finish before mFinish
			// becomes true again.
			new UserAsyncTask().execute(mUserId);
			new GetFollowingAsyncTask().execute();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ExpandableListView> refreshView) {
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					SystemUtil.getSystemTime());
			// Pull-up works like end-of-list paging: the flag is preset so the single
			// UserAsyncTask closes the refresh.
			if (mFinish) {
				mFinish = false;
				writeFlagFinish();
				new UserAsyncTask().execute(mUserId);
			}
		}

	};
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};
	/**
	 * Unlike pull-down, this reload neither checks mFinish nor clears the gallery maps;
	 * UserAsyncTask puts fresh entries for each returned user.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("aaa", TAG);
			mUserList.clear();
			mAdapter.notifyDataSetChanged();
			mOffset = 0;
			new UserAsyncTask().execute(mUserId);
			new GetFollowingAsyncTask().execute();
		}
	};

	/**
	 * The handler is kept and receives message 1001 whenever a reload finishes; the list restarts
	 * from offset 0.
	 */
	@Override
	public void handlerMessage(Handler handler) {
		
		mHandler = handler;
		mUserList.clear();
		mAdapter.notifyDataSetChanged();
		mOffset = 0;
		new UserAsyncTask().execute(mUserId);
		new GetFollowingAsyncTask().execute();

	}

	/**
	 * One instance per gallery kind; the URL given to the constructor also selects the target
	 * gallery in onPostExecute.
	 */
	private class UserVideoTask extends BaseAsyncTask {

		private String id;
		private String url;

		public UserVideoTask(String url) {
			this.url = url;
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(url);
			Map<String, String> param = new HashMap<String, String>();
			param.put("offset", "0");
			// Kept for onPostExecute, where it is parsed as an int key, so the first parameter
			// must be a numeric id string.
			id = (String) params[0];

			return HttpRequest.getJson(url, param, VideoModel.class, params);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> map) {
			super.onFinish(url);

			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
			// Results are appended after the placeholder item that UserAsyncTask put at index 0 of
			// each list.
			if ("success".equals(map.get("msg"))) {
				// The reply's "url" entry decides which gallery receives the videos, so the two
				// tasks started on group expand can share one class. The lists for this id come
				// from UserAsyncTask; a refresh that cleared them meanwhile drops the reply.
				if ("http://www.videoapp.example/api/v1/users/{id}/videos/recent/".equals(map.get("url"))
						&& mPostHashMapList.containsKey(Integer.parseInt(id))) {
					@SuppressWarnings("unchecked")
					List<VideoModel> result = (List<VideoModel>) map.get("obj");
					for (VideoModel video : result) {
						mPostHashMapList.get(Integer.parseInt(id)).add(video);
						mPostHashMapAdapter.get(Integer.parseInt(id))
								.notifyDataSetChanged();
					}

				}
				if ("http://www.videoapp.example/api/v1/users/{id}/videos/recent-liked/".equals(map.get("url"))
						&& mLikeHashMapList.containsKey(Integer.parseInt(id))) {
					@SuppressWarnings("unchecked")
					List<VideoModel> result = (List<VideoModel>) map.get("obj");

					for (VideoModel video : result) {
						mLikeHashMapList.get(Integer.parseInt(id)).add(video);
						mLikeHashMapAdapter.get(Integer.parseInt(id))
								.notifyDataSetChanged();
					}
				}
			}

		}
	}

	/**
	 * Created once per followed user by UserAsyncTask; it fills that user's entry in mUserHashMap
	 * for the adapter.
	 */
	private class UserRecentVideo extends BaseAsyncTask {

		private String id;

		public UserRecentVideo(String id) {
			this.id = id;
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart("http://www.videoapp.example/api/v1/users/{id}/relationship/");

			return HttpRequest.getJson("http://www.videoapp.example/api/v1/users/{id}/activities/statistics/", UserVideoModel.class,
					id);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> map) {
			super.onFinish("http://www.videoapp.example/api/v1/users/{id}/relationship/");
			
			if ("success".equals(map.get("msg"))) {
				@SuppressWarnings("unchecked")
				List<UserVideoModel> result = (List<UserVideoModel>) map
						.get("obj");

				// Every element is stored under the same id key, so with several results the last
				// one is kept.
				for (UserVideoModel userVideoModel : result) {
					mUserHashMap.put(id, userVideoModel);
					mAdapter.notifyDataSetChanged();
				}
				// Returning skips the second notify; a failed reply still notifies once so the
				// adapter redraws.
				return;
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The "people_getfollowing_data_result" preference is a two-task handshake: the first of
	 * UserAsyncTask/GetFollowingAsyncTask to finish finds it unset and sets it, the second finds
	 * it set, clears it and ends the refresh. It lives in the shared "configuration" file, so it
	 * survives the fragment; onCreate clears a leftover true value, which would make the next
	 * single task finish the refresh alone.
	 */
	private boolean getFlagFinish() {
		mSharedPreferences = FentanexApplication.getInstance()
				.getSharedPreferences("configuration", Context.MODE_PRIVATE);

		return mSharedPreferences.getBoolean("people_getfollowing_data_result",
				false);

	}

	/**
	 * commit writes synchronously, so the other task reads the flag after this call returns.
	 */
	private void writeFlagFinish() {
		mSharedPreferences = FentanexApplication.getInstance()
				.getSharedPreferences("configuration", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("people_getfollowing_data_result", true);
		editor.commit();
	}

	/**
	 * Removing the key rather than writing false makes getFlagFinish fall back to its default of
	 * false.
	 */
	private void clearFlagFinish() {
		mSharedPreferences = FentanexApplication.getInstance()
				.getSharedPreferences("configuration", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.remove("people_getfollowing_data_result");
		editor.commit();
	}

	/**
	 * Gate for every reload: loadData, pull-down, pull-up and end-of-list paging do nothing while
	 * this is false. Only the second of the paired tasks sets it back to true, so if a task never
	 * completes, refresh stays blocked.
	 */
	private boolean mFinish = true;// 执行刷新是否完成

	/**
	 * Loads one page of the users that the given id follows, from mOffset, and builds an empty
	 * post and like gallery for each.
	 */
	private class UserAsyncTask extends BaseAsyncTask {

		/**
		 * The refresh icon is looked up in the parent activity once and then reused; any failure,
		 * such as having no parent, leaves it null and the animation is skipped.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mHeadRefresh == null) {
				try {
					mHeadRefresh = (ImageView) getActivity().getParent()
							.findViewById(R.id.imageview_refresh);
				} catch (Exception e) {
					mHeadRefresh = null;
				}
			}
			if (mHeadRefresh != null) {

				mHeadRefresh.setImageResource(R.drawable.icon_title_loading);
				mHeadRefresh.startAnimation(AnimationUtils.loadAnimation(
						mContext, R.anim.refresh));

			}
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(mFollowingPeopleUrl);
			// Closes the gate from the background step as well, so a reload cannot slip in while
			// the request is running.
			mFinish = false;
			Map<String, Integer> param = new HashMap<String, Integer>();
			param.put("offset", mOffset);
			param.put("limit", mLimit);

			return HttpRequest.getJson(mFollowingPeopleUrl, param,
					UserModel.class, params[0]);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> map) {
			super.onStart(mFollowingPeopleUrl);

			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
			mPullRefreshListView.onRefreshComplete();
			boolean success = false;
			if (map.get("msg").equals("success")) {
				// The offset advances on any successful reply, even an empty page, so the next
				// page always starts mLimit further on.
				mOffset += mLimit;
				@SuppressWarnings("unchecked")
				List<UserModel> result = (List<UserModel>) map.get("obj");
				for (UserModel user : result) {
					// success becomes true only when at least one user arrived, so an empty page
					// does not trigger the adapter refresh below.
					success = true;
					mUserList.add(user);
					new UserRecentVideo(user.getId()).execute();
					ArrayList<VideoModel> postVideos = new ArrayList<VideoModel>();
					GalleryAdapter postAdapter = new GalleryAdapter<VideoModel>(
							postVideos, getActivity(),
							R.layout.gallery_item, mImageWorkerGallery);
					// Each gallery list starts with a placeholder VideoModel described "post" or
					// "like"; for user "42" the lists under key 42 begin as [post] and [like]
					// before UserVideoTask appends videos.
					VideoModel video = new VideoModel();
					video.setDescription("post");
					VideoModel likeVideo = new VideoModel();
					likeVideo.setDescription("like");
					ArrayList<VideoModel> likeVideos = new ArrayList<VideoModel>();
					GalleryAdapter likeAdapter = new GalleryAdapter<VideoModel>(
							likeVideos, getActivity(),
							R.layout.gallery_item, mImageWorkerGallery);

					mPostHashMapAdapter.put(
							Integer.parseInt(user.getId()), postAdapter);
					mPostHashMapList.put(Integer.parseInt(user.getId()),
							postVideos);
					mPostHashMapList.get(Integer.parseInt(user.getId()))
							.add(video);
					mLikeHashMapAdapter.put(
							Integer.parseInt(user.getId()), likeAdapter);
					mLikeHashMapList.put(Integer.parseInt(user.getId()),
							likeVideos);
					mLikeHashMapList.get(Integer.parseInt(user.getId()))
							.add(likeVideo);

				}
			} else {
				success = false;
			}
			// Second task of the pair (or a paging request primed by writeFlagFinish): unblock
			// refresh, reset the handshake, stop the header animation and notify the handler with
			// 1001.
			if (getFlagFinish()) {
				mFinish = true;
				if (success) {
					mAdapter.notifyDataSetChanged();
				}
				clearFlagFinish();
				mRefreshFinish = true;
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1001);
				}

				// 刷新成功
				if (mHeadRefresh != null) {
					mHeadRefresh.clearAnimation();
					mHeadRefresh.setImageResource(R.drawable.btn_refresh);
				}
			} else {
				// First of the pair to finish: mark the flag and keep the gate closed until the
				// partner task arrives.
				writeFlagFinish();
				mFinish = false;// 影响下拉刷新功能
			}
		}
	}

	/**
	 * Reads who the local user follows, so the adapter can mark which listed users the local user
	 * already follows.
	 */
	private class GetFollowingAsyncTask extends BaseAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mHeadRefresh == null) {
				try {
					mHeadRefresh = (ImageView) getActivity().getParent()
							.findViewById(R.id.imageview_refresh);
				} catch (Exception e) {
					mHeadRefresh = null;
				}
			}
			if (mHeadRefresh != null) {

				mHeadRefresh.setImageResource(R.drawable.icon_title_loading);
				mHeadRefresh.startAnimation(AnimationUtils.loadAnimation(
						mContext, R.anim.refresh));
			}
		}


		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart("http://www.videoapp.example/api/v1/users/{id}/followings/");
			mFinish = false;
			Map<String, Integer> param = new HashMap<String, Integer>();
			// Always from offset 0 with the large limit; mOffset is not used, so paging does not
			// reach this list.
			param.put("offset", 0);
			param.put("limit", mFollowingLimit);

			// Uses the local user's id from mapInfo, not mUserId, so the relations describe the
			// viewer even on another user's profile.
			return HttpRequest.getJson("http://www.videoapp.example/api/v1/users/{id}/followings/", param,
					UserModel.class, mapInfo.get("id").toString());
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> map) {
			super.onFinish("http://www.videoapp.example/api/v1/users/{id}/followings/");
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
			mPullRefreshListView.onRefreshComplete();
			if ("success".equals(map.get("msg"))) {
				@SuppressWarnings("unchecked")
				List<UserModel> result = (List<UserModel>) map.get("obj");

				// Keyed by following id, so a repeated id overwrites the earlier entry.
				for (UserModel following : result) {
					mFollowRelationModel = new FollowRelationModel();
					mFollowRelationModel.setFollowingId(following.getId());
					mFollowRelationModel.setUserID(mapInfo.get("id")
							.toString());
					mFollowRelation.put(mFollowRelationModel.getFollowingId(),
							mFollowRelationModel);

				}
			}
			if (getFlagFinish()) {
				mFinish = true;
				// Unlike UserAsyncTask, the adapter is notified whenever this task finishes
				// second, whether or not the request succeeded.
				mAdapter.notifyDataSetChanged();
				clearFlagFinish();
				mRefreshFinish = true;
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1001);
				}

				if (mHeadRefresh != null) {
					mHeadRefresh.clearAnimation();// 停止动画
					mHeadRefresh.setImageResource(R.drawable.btn_refresh);
				}
			} else {
				writeFlagFinish();
				mFinish = false;// 影响下拉刷新功能
			}
		}
	}
}
