/*
 * Shows a paged list of a user's videos: the profile being viewed, or the signed-in user when the
 * intent carries no user id. Every load, whether first display, pull down, pull up, scroll to end,
 * upload broadcast or an outside refresh, runs VideoAsyncTask, which fetches mLimit items at
 * mOffset and appends them to mArrayList behind the adapter. The mIsRefresh flag is false while a
 * load is in flight, so each trigger first checks it and clears it, and onPostExecute sets it
 * back. A full refresh resets mOffset to 0 and empties the list before loading.
 */
package com.fentanex.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.api.RefreshListener;
import com.fentanex.android.cache.ImageFetcher;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.activity.ProfilePublicDetailActivity;
import com.fentanex.android.ui.activity.VideoGroupActivity;
import com.fentanex.android.ui.adapter.VideoListdapter;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.widget.LoadingProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//个人信息-》视频列表
public class VideoListFragment extends Fragment implements RefreshListener {

	private static final String TAG = VideoListFragment.class.getSimpleName();
	private ListView mListView;
	private ArrayList<VideoModel> mArrayList = new ArrayList<VideoModel>();
	private VideoListdapter mVideoListAdapter;
	/**
	 * Start of the next page; grows by mLimit after each successful load, e.g. 0, 12, 24.
	 */
	private int mOffset = 0;
	private int mLimit = 12;
	/**
	 * True only while no VideoAsyncTask is running; each trigger checks it before starting a load.
	 */
	private boolean mIsRefresh = true;
	/**
	 * Makes loadData fetch only once per fragment instance.
	 */
	private boolean isFirstLoadData = true;
	private boolean isRefresh = false;
	private LoadingProgressDialog mProgressDialog;
	private PullToRefreshListView mPullRefreshListView;
	private ImageResizer mImageWorker;
	private int mItemWidth;
	private Context mContext;
	private String mUserId;
	private UserModel mLoginUser;
	private String mUrl;
	/**
	 * Handler passed in through handlerMessage; it receives 1001 when each later load finishes.
	 */
	private Handler mHandler;
	private ImageView mHeadRefresh;
	private DataReceiver dataReceiver;
	/**
	 * Tracks whether dataReceiver is registered, so that onStart and onResume register it once and
	 * onStop unregisters it once.
	 */
	private boolean mIsRegister;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Fragment-----onCreate");
		mContext = getActivity();

		mUrl = "http://www.media-service.example/api/v1/users/{id}/videos/";
		mItemWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		mUserId = getActivity().getIntent().getStringExtra("user_id");
		mLoginUser = BeanUtil.getUserInfoByModel();
		if (mUserId == null) {
			mUserId = mLoginUser.getId();
		}

		mImageWorker = new ImageFetcher(getActivity(), mItemWidth, mItemWidth);
		mImageWorker.setImageCache(FentanexApplication.getInstance()
				.getImageCache());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "Fragment-----onCreateView");
		View view = inflater.inflate(R.layout.fragment_follow, container, false);
		// The adapter gets false when the listed videos belong to the signed-in user and true for
		// anyone else's.
		if (mUserId.equals(mLoginUser.getId())) {
			mVideoListAdapter = new VideoListdapter(mArrayList, getActivity(),
					false, mImageWorker);
		} else {
			mVideoListAdapter = new VideoListdapter(mArrayList, getActivity(),
					true, mImageWorker);
		}

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(onRefreshListener);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setAdapter(mVideoListAdapter);
		mListView.setOnScrollListener(scrollListener);
		// 如果是公共页面调用要单独设置,如果是登陆之后个人页面的，需要往上移。不能遮住下面的items
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mPullRefreshListView
				.getLayoutParams();
		if (getActivity().getIntent().getBooleanExtra("public_profile",
				false)) {
			// A public profile gets no bottom margin; other screens reserve the bottom bar height.
			mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, 0);
		} else {
			mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, ComMsg.HOME_BOTTOM_BAR_HEIGHT);
		}
		return view;
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	private class VideoAsyncTask extends BaseAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The header icon is looked up once on the parent activity and cached; with no parent
			// the lookup throws, the icon stays null and the animation is skipped.
			if (mHeadRefresh == null) {
				try {
					mHeadRefresh = (ImageView) getActivity().getParent()
							.findViewById(R.id.head_refresh);
				} catch (Exception e) {
					mHeadRefresh = null;
				}
			}
			if (mHeadRefresh != null) {
				mHeadRefresh.setImageResource(R.drawable.icon_loading);
				mHeadRefresh.startAnimation(AnimationUtils.loadAnimation(
						mContext, R.anim.loading_animation));
			}
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(mUrl);
			// Set again here as well as by the trigger, so the flag is false for the whole
			// request.
			mIsRefresh = false;
			// The current page window is sent as the offset and limit query values.
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("offset", mOffset);
			map.put("limit", mLimit);
			return HttpRequest.getJson(mUrl, map, VideoModel.class, mUserId);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(mUrl);
			mPullRefreshListView.onRefreshComplete();
			if (mProgressDialog != null)
				mProgressDialog.cancel();
			// Only a "success" result advances the offset, so a failed page is asked for again at
			// the same offset next time.
			if ("success".equals(result.get("msg"))) {
				mOffset += mLimit;
				// 需要重新封装下数据，并添加入集合
				List<VideoModel> list = (List<VideoModel>) result.get("obj");
				for (VideoModel videoModel : list) {
					// Each item has its nulls removed before it is appended, so the list grows and
					// is never replaced here.
					BeanUtil.removeNUllOfJavaBean(videoModel);
					mArrayList.add(videoModel);
					mVideoListAdapter.notifyDataSetChanged();
				}
			}
			// Runs whether or not the request succeeded, so a failure does not block later loads.
			mIsRefresh = true;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(1001);
			}
			if (mHeadRefresh != null) {
				mHeadRefresh.clearAnimation();
				mHeadRefresh.setImageResource(R.drawable.icon_refresh);
			}
		}
	}

	private void loadData() {
		if (getActivity().getParent() != null) {
			// 区分是从主菜单点过来还是public profile 点过来
			if (ProfilePublicDetailActivity.class
					.getSimpleName()
					.equalsIgnoreCase(
							getActivity().getParent().getClass()
									.getSimpleName())) {
				int currentIndex = ((ProfilePublicDetailActivity) getActivity()
						.getParent()).getCurrentIndex();
				// The list loads only when this fragment's tab is the current one: index 2 under
				// ProfilePublicDetailActivity, index 3 under VideoGroupActivity. The parent is
				// matched by class simple name.
				if (currentIndex == 2 && isFirstLoadData) {
					isFirstLoadData = false;
					new VideoAsyncTask().execute();
				}
			}

			else if (VideoGroupActivity.class.getSimpleName().equalsIgnoreCase(
					getActivity().getParent().getClass().getSimpleName())) {
				int currentIndex = ((VideoGroupActivity) getActivity().getParent())
						.getCurrentIndex();
				if (currentIndex == 3 && isFirstLoadData) {
					isFirstLoadData = false;
					new VideoAsyncTask().execute();
				}
			}
		}

	}

	@Override
	public void onResume() {
		Log.d(TAG, "Fragment-----onResume");
		loadData();
		if (!mIsRegister) {
			dataReceiver = new DataReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fentanex.android.receiver");
			mContext.registerReceiver(dataReceiver, filter);
			mIsRegister = true;
		}
		// Stores 3 in the shared static on every resume, the same index loadData checks under
		// VideoGroupActivity.
		ComMsg.VIDEO_GROUP_CHILD_ID = 3;
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "Fragment-----onStart");
		// Same registration as in onResume; the flag makes whichever runs first do it.
		if (!mIsRegister) {
			dataReceiver = new DataReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fentanex.android.receiver");
			mContext.registerReceiver(dataReceiver, filter);
			mIsRegister = true;
		}
	}

	@Override
	public void onStop() {
		Log.d(TAG, "Fragment-----onStop");
		super.onStop();
		if (mIsRegister) {
			mContext.unregisterReceiver(dataReceiver);
			mIsRegister = false;
		}
	}

	//监听视频上传的广播
	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String data = intent.getStringExtra("upload_video");
			// Only a non-empty "upload_video" extra triggers a reload, and a broadcast that
			// arrives while a load is running is ignored.
			if (StringUtil.hasText(data) && mIsRefresh) {
				mIsRefresh = false;
				mOffset = 0;
				mArrayList.clear();
				mVideoListAdapter.notifyDataSetChanged();
				new VideoAsyncTask().execute();
			}
		}
	}

	/**
	 * This external refresh starts no load while one is running; that load sends 1001 to the new
	 * handler when it ends.
	 */
	@Override
	public void handlerMessage(Handler handler) {
		// Stored before the busy check so that a load already running still reports to this
		// handler.
		mHandler = handler;
		if (!mIsRefresh) {
			return;
		}
		mIsRefresh = false;
		mOffset = 0;
		mArrayList.clear();
		mVideoListAdapter.notifyDataSetChanged();
		mVideoListAdapter.notifyDataSetInvalidated();
		new VideoAsyncTask().execute();
		// The dialog is shown on the parent activity and cancelled in onPostExecute when the load
		// ends.
		mProgressDialog = new LoadingProgressDialog(getActivity().getParent());
		mProgressDialog.show(mContext.getResources().getString(
				R.string.loading_msg), false);

	}

	//上拉加载下拉刷新
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					SystemUtil.getSystemTime());
			if (!mIsRefresh) {
				// While a load is running, a pull down just closes the pull indicator, without
				// resetting or loading.
				mPullRefreshListView.onRefreshComplete();
			} else {
				mIsRefresh = false;
				mOffset = 0;
				mArrayList.clear();
				mVideoListAdapter.notifyDataSetChanged();
				new VideoAsyncTask().execute();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					SystemUtil.getSystemTime());
			mVideoListAdapter.notifyDataSetChanged();
			if (mIsRefresh) {
				mIsRefresh = false;
				new VideoAsyncTask().execute();
			}
		}
	};
	//列表滚动监听
	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// When scrolling stops with the final row visible, the next page is loaded,
				// guarded by the same busy flag as the pull gestures.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (mIsRefresh) {
						mIsRefresh = false;
						new VideoAsyncTask().execute();
					}
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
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
}
