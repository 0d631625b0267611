/*
 * Lists users found by a keyword search or, while the radio button is checked, recommended users,
 * a page of 12 at a time, and records which of them the logged-in user already follows. A new
 * search or checking the button resets the offset and starts two tasks together: one loads up to
 * 1000 followings into mFollowRelation, the other loads the first page into mArrayList. Both tasks
 * and the paging listeners share mIsFinish, which blocks new loads while one runs, and a boolean
 * in SharedPreferences that lets whichever task finishes second refresh the adapter and reopen
 * loading. Scrolling to the last row or pulling up fetches the next page from the current offset.
 */
package com.fentanex.android.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.api.SearchListener;
import com.fentanex.android.cache.ImageFetcher;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.FollowRelationModel;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.ui.adapter.FindUserAdapter;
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

/**
 * 查找用户界面
 * */
public class FindUserFragment extends Fragment implements SearchListener {
	/** Log tag */
	private static final String TAG = FindUserFragment.class.getSimpleName();

	/** 放置过滤的数据 */
	private ArrayList<UserModel> mArrayList = new ArrayList<UserModel>();
	/**
	 * Keyed by the id of each user the logged-in user follows and handed to the adapter with
	 * mArrayList; only GetFollowingAsyncTask fills it.
	 */
	private HashMap<String, FollowRelationModel> mFollowRelation = new HashMap<String, FollowRelationModel>();

	private PullToRefreshListView mPullRefreshListView;

	private ListView mListView;

	/** 包装数据和视图Adapter */
	private FindUserAdapter mAdapter;

	/**
	 * Each new load replaces this dialog, and each task's onPostExecute cancels whichever one is
	 * current, so in a paired load both tasks cancel the same dialog.
	 */
	private LoadingProgressDialog mProgressDialog;
	
	private Activity mContext;

	/** radioButton */
	private RadioButton mRadioButton;
	/** 头像图片的宽度 */
	private int mItemWidth;
	
	private ImageResizer mImageWorker;

	/**
	 * Info of the logged-in user; its "id" entry is sent with the followings and recommendation
	 * requests and stored as the follower id of each relation.
	 */
	private Map<String, Object> mapInfo;

	/** 当前拉取的偏移量 */
	private int mOffset = 0;
	/** 每页的限制条数 */
	private final int mOffsetLimit = 12;
	/** 获取当前登录用户的关注人时的最大条数 */
	private int mFollowingLimit = 1000;

	/**
	 * True when no load is in progress. Each trigger checks it and sets it false before starting
	 * tasks, and only the task that completes the load sets it back, so a trigger during a load is
	 * ignored.
	 */
	private boolean mIsFinish = true;

	private boolean mGetFollowingfinish;
	/** 存储查询用户关系状态 */
	private FollowRelationModel mFollowRelationModel;
	/** 存储搜索的query */
	private String query;

	private SharedPreferences mSharedPreferences;

	/**
	 * 创建FindUserFragment对象
	 */
	public FindUserFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Fragment-----onCreate");
		mContext = getActivity();
		mItemWidth = mContext.getResources()
				.getDimensionPixelSize(R.dimen.find_avatar_item_width);
		mImageWorker = new ImageFetcher(getActivity(), mItemWidth, mItemWidth);
		mImageWorker.setImageCache(FentanexApplication.getInstance()
				.getImageCache());
		mapInfo = BeanUtil.getUserInfoByMap();
		// No request pair runs yet, so a join flag left by an earlier run is dropped.
		clearFlagFinish();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		Log.d(TAG, "Fragment-----onCreateView");
		View view = inflater.inflate(R.layout.listfragment_out, container,
				false);

		mRadioButton = (RadioButton) view.findViewById(R.id.radio_item_fentanex);
		mRadioButton.setOnCheckedChangeListener(onCheckListener);

		// The adapter reads mArrayList and mFollowRelation directly, so the tasks change those
		// lists in place and then call notifyDataSetChanged instead of swapping in new
		// collections.
		mAdapter = new FindUserAdapter(mArrayList, mFollowRelation, mContext, mImageWorker);
		
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.list_listfragment);

		mPullRefreshListView.setOnRefreshListener(onRefreshListener);
		mPullRefreshListView.setSaveEnabled(false);

		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setBackgroundColor(mContext
				.getResources().getColor(R.color.light_gray));
		mListView.setAdapter(mAdapter);
		mListView.setVisibility(View.VISIBLE);
		mListView.setOnScrollListener(onScrollListener);
		mPullRefreshListView.setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * 触发搜索
	 * 
	 * @param message
	 *            搜索的query
	 */
	@Override
	public void handlerMessage(String message) {
		// When StringUtil.hasLength rejects the message, only a toast is shown; no request starts
		// and the current list stays.
		if (!StringUtil.hasLength(message)) {
			Toast.makeText(mContext, mContext.getString(R.string.search_empty_keyword), Toast.LENGTH_SHORT).show();
		} else {

			// A search entered while a load runs is dropped, not queued.
			if (mIsFinish) {
				mOffset = 0;
				mIsFinish = false;
				// Unchecking makes later paging use the search URL with the saved query;
				// onCheckListener ignores this event because isChecked is false.
				mRadioButton.setChecked(false);
				mListView.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				// Offset is 0 here, so the first page asks for rows 0 to 11.
				Map<String, Object> parms = new HashMap<String, Object>();
				parms.put("limit", mOffsetLimit);
				parms.put("offset", mOffset);
				parms.put("keyword", message);
				query = message;

				new GetFollowingAsyncTask(true).execute(); // 每次点击搜索都获得该用户所有的followings
															// 用来设置服务器返回的搜索结果的relationship
				new SearchUserAsyncTask("https://www.social-app.example/api/v1/users/search/", null, true)
						.execute(parms);

				// The dialog is created after both tasks are started; their onPostExecute calls
				// come later on the UI thread and cancel this dialog.
				mProgressDialog = new LoadingProgressDialog(mContext);
				mProgressDialog.show(mContext.getResources().getString(
						R.string.msg_loading), false);
			}
		}
	}

	/**
	 * 读取拉取服务器数据的标记位
	 */
	private boolean getFlagFinish() {
		// Returns false when the key is absent, the state after clearFlagFinish; true means one
		// task of the current load has already finished.
		mSharedPreferences = FentanexApplication.getInstance()
				.getSharedPreferences("configuration", Activity.MODE_PRIVATE);
		return mSharedPreferences.getBoolean("people_search_data_result",
				false); // 读取存储的数据

	}

	/**
	 * 写入正在拉取服务器数据
	 */
	private void writeFlagFinish() {
		// commit writes synchronously, so the next getFlagFinish call sees true.
		mSharedPreferences = FentanexApplication.getInstance()
				.getSharedPreferences("configuration", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("people_search_data_result", true);
		editor.commit();
	}

	/**
	 * 清除标记位
	 */
	private void clearFlagFinish() {
		mSharedPreferences = FentanexApplication.getInstance()
				.getSharedPreferences("configuration", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// 删除存储的flag数据，也就是删除writeFlagFinish写入的people_search_data_result
		editor.remove("people_search_data_result");
		editor.commit();
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(final AbsListView view,
				final int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Loads only when scrolling stops with the last adapter row visible, e.g. position
				// 11 of a count of 12.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (mIsFinish) {
						mIsFinish = false;
						// Paging runs a single task, so the flag is set here first; that task then
						// finds it set and completes the load by itself.
						writeFlagFinish();
						// The radio button picks which list continues: recommended users when
						// checked, otherwise the query saved by handlerMessage. Both use mOffset
						// as advanced by earlier pages.
						if (mRadioButton.isChecked()) {
							/** 设置请求的条件 */
							Map<String, Object> parms = new HashMap<String, Object>();
							parms.put("limit", mOffsetLimit);
							parms.put("offset", mOffset);
							// The two-argument constructor leaves isFirstRequest false, so this
							// page is appended to the list.
							new SearchUserAsyncTask("https://www.social-app.example/api/v1/users/self/recommended/",
									mapInfo.get("id").toString()).execute(parms);

							mProgressDialog = new LoadingProgressDialog(mContext);
							mProgressDialog.show(mContext.getResources().getString(
									R.string.msg_loading), false);

						} else {
							/** 设置请求的条件 */
							Map<String, Object> parms = new HashMap<String, Object>();
							parms.put("limit", mOffsetLimit);
							parms.put("offset", mOffset);
							parms.put("keyword", query);
							new SearchUserAsyncTask("https://www.social-app.example/api/v1/users/search/", null)
									.execute(parms);

							mProgressDialog = new LoadingProgressDialog(mContext);
							mProgressDialog.show(mContext.getResources().getString(
									R.string.msg_loading), false);
						}

					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem,
				final int visibleItemCount, final int totalItemCount) {
		}
	};

	/**
	 * 选中radioButton时加载推荐用户
	 */
	CompoundButton.OnCheckedChangeListener onCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(final CompoundButton buttonView,
				final boolean isChecked) {

			// Both checks on the checked state are required; handlerMessage unchecking the button
			// fires this listener too, and it then does nothing.
			if (isChecked && mIsFinish && mRadioButton.isChecked()) {
				mOffset = 0;
				mIsFinish = false;
				/** 设置请求的条件 */
				Map<String, Object> parms = new HashMap<String, Object>();
				parms.put("limit", mOffsetLimit);
				parms.put("offset", mOffset);

				// Followings are reloaded with the recommendations so the relation map matches the
				// new list; the two tasks form one load joined through the flag.
				new GetFollowingAsyncTask(true).execute();
				new SearchUserAsyncTask("https://www.social-app.example/api/v1/users/self/recommended/",
						mapInfo.get("id").toString(), true).execute(parms);

				mProgressDialog = new LoadingProgressDialog(mContext);
				mProgressDialog.show(mContext.getResources().getString(
						R.string.msg_loading), false);
			}

		}
	};

	/**
	 * 下拉刷新和上拉加载
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = // 下拉刷新监听listView
	new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
			// Pull-down only updates the label; it starts no request.
			String label = SystemUtil.getSystemTime();
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		}

		@Override
		public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
			String label = SystemUtil.getSystemTime();
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			mAdapter.notifyDataSetChanged();
			// Same paging path as the scroll listener; a pull-up during a load only updates the
			// label and redraws the rows.
			if (mIsFinish) {
				mIsFinish = false;
				writeFlagFinish();
				if (mRadioButton.isChecked()) {
					/** 设置请求的条件 */
					Map<String, Object> parms = new HashMap<String, Object>();
					parms.put("limit", mOffsetLimit);
					parms.put("offset", mOffset);
					new SearchUserAsyncTask("https://www.social-app.example/api/v1/users/self/recommended/",
							mapInfo.get("id").toString()).execute(parms);

					mProgressDialog = new LoadingProgressDialog(mContext);
					mProgressDialog.show(mContext.getResources().getString(
							R.string.msg_loading), false);
				} else {
					/** 设置请求的条件 */
					Map<String, Object> parms = new HashMap<String, Object>();
					parms.put("limit", mOffsetLimit);
					parms.put("offset", mOffset);
					parms.put("keyword", query);
					new SearchUserAsyncTask("https://www.social-app.example/api/v1/users/search/", null)
							.execute(parms);

					mProgressDialog = new LoadingProgressDialog(mContext);
					mProgressDialog.show(mContext.getResources().getString(
							R.string.msg_loading), false);
				}
			}
		}
	};

	/**
	 * 获取当前登录用户关注人的集合
	 */
	private class GetFollowingAsyncTask extends BaseAsyncTask {
		/**
		 * True for a load that also replaces the user list; the relation map is then cleared
		 * before refilling.
		 */
		private boolean isFirstRequest;

		public GetFollowingAsyncTask(boolean isFirstRequest) {
			this.isFirstRequest = isFirstRequest;
		}

		@Override
		protected HashMap<String, Object> doInBackground(final Object... args) {

			super.onStart("https://www.social-app.example/api/v1/users/{id}/relationship/");
			// The offset/limit map asks for up to mFollowingLimit followings in one page.
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("offset", 0);
			map.put("limit", mFollowingLimit);
			// 用户自己的id和请求的网址拼接起来
			return HttpRequest.getJson("https://www.social-app.example/api/v1/users/{id}/followings/",
					map, UserModel.class, mapInfo.get("id").toString());
		}

		@Override
		protected void onPostExecute(final HashMap<String, Object> result) {
			super.onFinish("https://www.social-app.example/api/v1/users/{id}/relationship/");
			mProgressDialog.cancel();
			// Cleared before the success check, so a failed first load leaves no follow entries.
			if (isFirstRequest) {
				mFollowRelation.clear();
			}
			if ("success".equals(result.get("msg"))) {
				@SuppressWarnings("unchecked")
				List<UserModel> list = (List<UserModel>) result
						.get("obj"); // 返回数据
				// Each followed user becomes one relation keyed by its id; a repeated id
				// overwrites the earlier entry.
				for (UserModel relationUserModel : list) {
					mFollowRelationModel = new FollowRelationModel();
					mFollowRelationModel.setFollowingId(relationUserModel
							.getId());
					mFollowRelationModel.setUserID(mapInfo.get("id")
							.toString());
					mFollowRelation.put(
							mFollowRelationModel.getFollowingId(),
							mFollowRelationModel);
				}
			}
			// Join point: if the search task already finished and set the flag, this task
			// completes the load by redrawing, clearing the flag and allowing new loads. Otherwise
			// it sets the flag and the search task completes the load.
			if (getFlagFinish()) {
				mAdapter.notifyDataSetChanged();
				clearFlagFinish();
				mIsFinish = true;
			} else {
				writeFlagFinish();
			}
			if (!isFirstRequest) {
				mGetFollowingfinish = true;
			} else {
				mGetFollowingfinish = false;
			}
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * AsyncTask获取用户相关的网络数据
	 */
	private class SearchUserAsyncTask extends BaseAsyncTask {

		/**
		 * Search or recommendation endpoint; also passed to onStart and onFinish.
		 */
		private String url;
		/**
		 * Passed as the id argument of HttpRequest.getJson: null for search, the logged-in user's
		 * id for recommendations.
		 */
		private String id;
		private boolean isFirstRequest;

		public SearchUserAsyncTask(String url, String id, boolean isFirstRequest) {
			this.url = url;
			this.id = id;
			this.isFirstRequest = isFirstRequest;
		}

		/**
		 * Paging constructor: isFirstRequest keeps its default false, so results append to
		 * mArrayList.
		 */
		public SearchUserAsyncTask(String url, String id) {
			this.url = url;
			this.id = id;
		}

		@Override
		protected HashMap<String, Object> doInBackground(final Object... args) {

			// args[0] must be the parameter map built by the caller and passed to execute.
			super.onStart(url);
			// 获取用户列表，零个或1个或多个
			return HttpRequest.getJson(url,
					(Map<String, Object>) args[0], UserModel.class, id);
		}

		@Override
		protected void onPostExecute(final HashMap<String, Object> result) {

			super.onFinish(url);
			// 关闭加载的对话框
			mProgressDialog.cancel();

			boolean listChanged = false;
			// A first request replaces the list; later pages append to it. listChanged marks that the
			// adapter must be notified because the list changed or was cleared.
			if (isFirstRequest) {
				mArrayList.clear();
				listChanged = true;
			}

			if ("success".equals(result.get("msg"))) {

				@SuppressWarnings("unchecked")
				List<UserModel> list = (List<UserModel>) result
						.get("obj"); // 返回数据
				for (UserModel usermodel : list) {
					listChanged = true;
					mArrayList.add(usermodel); // 用户的数组

					Map<String, String> map = new HashMap<String, String>(); // 符合条件的
																				// 用户
					map.put("user", mapInfo.get("id").toString());// 当前登录用户的ID
					map.put("following", usermodel.getId());// 符合条件的
				}
				// Advances by the page size even when fewer rows came back: after pages at offset
				// 0 and 12 the next request asks for 24. A failure leaves it unchanged, so the
				// same page is requested again.
				mOffset += mOffsetLimit; // 上拉加载
			} else {
				// A failed paging request changes nothing and shows no toast; a failed first
				// request still redraws the list that was just cleared.
				if (isFirstRequest) {
					listChanged = true;
					Toast.makeText(mContext, ErrorConstant.NO_DATA,
							Toast.LENGTH_SHORT).show();
				}
			}
			// Same join as in GetFollowingAsyncTask. For a paging load the trigger already set the
			// flag, so this branch runs; the adapter is notified only if rows were added or the
			// list was cleared.
			if (getFlagFinish()) {
				mIsFinish = true;
				if (listChanged) {
					mAdapter.notifyDataSetChanged();
				}
				clearFlagFinish();
			} else {
				writeFlagFinish();
			}
			mPullRefreshListView.onRefreshComplete(); // 取消下拉刷新的样式

		}
	}
}
