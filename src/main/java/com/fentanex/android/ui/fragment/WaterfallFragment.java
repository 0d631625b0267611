/*
 * Shows a two-column masonry feed of video cards inside a pull-to-refresh scroll view, paging them
 * from an HTTP endpoint twelve at a time. Lifecycle callbacks use the host intent and the parent
 * activity to decide whether to start the first load. VideoAsyncTask fetches a page off the UI
 * thread, and its onPostExecute hands each VideoModel to addItemToContainer. That method appends a
 * card to the currently shortest column and updates the per-column arrays kept by
 * WaterFallScrollView. onBottom and pull-up move the paging state (mOffset, mDataLoaded) forward,
 * and reset rewinds it and clears the image-path map shared with the scroll view. Touching or
 * long-pressing a card shows a floating date button near the finger, which a delayed handler
 * message hides again.
 */
package com.fentanex.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.fentanex.android.ui.activity.DashboardActivity;
import com.fentanex.android.ui.activity.FindVideoUserActivity;
import com.fentanex.android.ui.activity.LoginActivity;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.ui.activity.ProfilePublicDetailActivity;
import com.fentanex.android.ui.activity.SelectVideoActivity;
import com.fentanex.android.ui.activity.SettingActivity;
import com.fentanex.android.ui.activity.VideoGroupActivity;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.CollectionUtil;
import com.fentanex.android.util.MathUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.PopMenuDialog;
import com.fentanex.android.widget.PullToRefreshWaterFallScrollView;
import com.fentanex.android.widget.WaterFallScrollView;
import com.fentanex.android.widget.support.WaterFallOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves as the touch listener for card views and as the scroll view's listener, receiving
 * onBottom, onTop, onScroll and onAutoScroll.
 */
public class WaterfallFragment extends Fragment implements View.OnTouchListener,
		RefreshListener, WaterFallScrollView.OnScrollListener {

	private static final String TAG = WaterfallFragment.class.getSimpleName();

	/**
	 * Host activity, captured in onAttach; onCreate relies on it already being set, which holds
	 * because a fragment is attached before it is created.
	 */
	private Activity mContext;
	private WaterFallScrollView mWaterFallScrollView;
	private LinearLayout mWaterfallContainer;
	/** item图片的 上边、下边、左右间距 */
	private int mViewSpacing;
	/** 布局占的列数 */
	private final int mColumnCount = 2;

	private Display mDisplay;
	private TextView mHeadLogo;
	private ImageView mHeadRefresh;
	private ImageView mHeadSearch;
	private ImageView mSetting;

	/**
	 * Pixel width of one column, computed in onCreate; thumbnails are scaled to it.
	 */
	private int mItemWidth;
	private String mVideoThumbUrl = "";
	/**
	 * Taken from the intent's video_id extra and passed unchanged to every page request; it may be
	 * null.
	 */
	private String mParms = "";
	protected ImageResizer mImageWorker;
	private ConcurrentHashMap<String, VideoModel> mVideosHashMap = new ConcurrentHashMap<String, VideoModel>();

	/**
	 * Offset of the last page requested: 0 for the first page, then 12, 24 and so on, because
	 * onBottom and pull-up add mOffsetLimit before each request.
	 */
	private int mOffset = 0;
	private final int mOffsetLimit = 12;
	/**
	 * Gate for onBottom. It is false while a page it started is in flight, and onPostExecute sets
	 * it true whether or not the request succeeded.
	 */
	private boolean mDataLoaded = false;

	private PopMenuDialog mPopMenuDialog;
	private String mAction;
	private PullToRefreshWaterFallScrollView mPullRefreshScrollView;
	private Button mLoginButton;

	private ImageView guideButton1;
	private ImageView guideButton2;
	private ImageView guideButton3;
	private View mGuideView;

	private ViewStub mViewStub;
	private ViewStub mLookAroundViewStub;

	private TextView mShowTextView;
	private Button mShow;
	protected final int SHOW = 0;
	protected final int HIDE = 1;
	/**
	 * Last event seen by either touch listener; show reads its raw Y to place the date button, so
	 * an event must be stored before show runs.
	 */
	private MotionEvent motionEvent;
	private boolean isUnLogin = false;
	String tag = "aaa";

	/**
	 * True until the first load starts; loadInitData clears it so that later onStart or onResume
	 * passes do not reload.
	 */
	private boolean isFirstLoadData = true;
	/**
	 * Set by pull-down so that onPostExecute, not reset, clears the old items, which stay visible
	 * until the new page arrives.
	 */
	private boolean mIsPulledDown = false;
	/**
	 * Read from resources in loadInitData and added to every card's height in addItemToContainer.
	 */
	private int mVideoItemBottomHeight;
	private int mUserImageWidth;
	private ImageResizer mUserImageWorker;

	/**
	 * False while a title-bar refresh runs, so repeated taps are ignored; onPostExecute restores
	 * it only when mHeadRefresh exists.
	 */
	private boolean mRefreshFinish = true;
	/**
	 * Dashboard-hosted counterpart of isFirstLoadData. onStart and onResume both call loadInitData
	 * while it is true, and loadInitData clears it, so only the first of them loads.
	 */
	private boolean mIsHomeFirstLoad = true;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDisplay = mContext.getWindowManager().getDefaultDisplay();
		mViewSpacing = mContext.getResources().getDimensionPixelSize(
				R.dimen.item_view_spacing);
		Point point = new Point();
		point.x = mDisplay.getWidth();
		point.y = mDisplay.getHeight();
		// Leaves one spacing before, between and after the two columns. A 720 px display with 10
		// px spacing gives (720 - 10 * 3) / 2 = 345 px per column, and integer division drops any
		// odd pixel.
		mItemWidth = (point.x - mViewSpacing * (mColumnCount + 1)) / mColumnCount;
		mUserImageWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.user_icon_width);

		mContext.getIntent().getBooleanExtra("visiable", true);
		mAction = mContext.getIntent().getAction();
		mVideoThumbUrl = mContext.getIntent().getStringExtra("url");
		mParms = mContext.getIntent().getStringExtra("video_id");

		// Falls back to a fixed default feed address when the url extra is null or
		// StringUtil.hasText rejects it.
		if (mVideoThumbUrl == null || !StringUtil.hasText(mVideoThumbUrl)) {
			mVideoThumbUrl = "http://videos.example/api/v1/videos/popular/";
		}

		// The two workers share the application's image cache but are sized differently: one for
		// column-wide thumbnails, one for user icons.
		mImageWorker = new ImageFetcher(mContext, mItemWidth);
		mUserImageWorker = new ImageFetcher(mContext, mUserImageWidth);

		mImageWorker.setImageCache(FentanexApplication.getInstance()
				.getImageCache());
		mUserImageWorker.setImageCache(FentanexApplication.getInstance()
				.getImageCache());

	}

	/**
	 * 要展示的标题是否可用
	 */
	private boolean showTitleBar() {

		// The home action gets no title bar. Any other action gets one, including null, because
		// equalsIgnoreCase on a literal returns false for null.
		return !"com.fentanex.video.home".equalsIgnoreCase(mAction);
	}

	/**
	 * 展示标题可用的View
	 */
	private void initTitleBar(View v) {
		// Inflating a ViewStub removes it from the hierarchy, so this can run only once per view;
		// onCreateView calls it at most once.
		View titleView = mViewStub.inflate();
		mSetting = (ImageView) titleView
				.findViewById(R.id.head_lift);
		// Unlike its siblings, the refresh icon is looked up in the whole fragment view, not in
		// the inflated title.
		mHeadRefresh = (ImageView) v.findViewById(R.id.head_right);
		mHeadSearch = (ImageView) titleView
				.findViewById(R.id.head_search);
		// Both lists are built in the same order (setting, search, refresh), so each view sits at
		// the same index as its drawable.
		ArrayList<View> titleViews = new ArrayList<View>();
		titleViews.add(mSetting);
		titleViews.add(mHeadSearch);
		titleViews.add(mHeadRefresh);
		ArrayList<Integer> drawableIds = new ArrayList<Integer>();
		drawableIds.add(R.drawable.title_set);
		drawableIds.add(R.drawable.head_icon_search);
		drawableIds.add(R.drawable.head_icon_refresh);
		ViewUtil.showTitleBar(titleViews, drawableIds);
		mHeadLogo = (TextView) titleView
				.findViewById(R.id.head_logo);
		mSetting.setOnClickListener(clickListener);

		// Visitors who are not logged in lose the menu and search entries.
		if (isUnLogin) {
			mSetting.setVisibility(View.GONE);
			mHeadSearch.setVisibility(View.GONE);
		}

		mHeadSearch.setOnClickListener(clickListener);
		mHeadRefresh.setOnClickListener(clickListener);

		mPopMenuDialog = new PopMenuDialog(getActivity(),
				ViewUtil.setMenuItemAdapter(), 0);
		mPopMenuDialog.setOnItemClickListener(listener);

		// This is the only caller, so the guide overlay and login button are set up only for
		// layouts that have a title bar.
		configLookAroundView(v);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = null;
		// Returning null leaves the fragment without a view.
		if (container == null) {
			return null;
		}
		// Chooses the dashboard layout for the home action and the plain layout otherwise; both
		// must contain every id looked up below.
		if ("com.fentanex.video.home".equalsIgnoreCase(mContext.getIntent()
				.getAction())) {
			v = inflater.inflate(R.layout.activity_waterfall_dashboard_layout,
					container, false);
		} else {
			v = inflater.inflate(R.layout.activity_waterfall_layout, container,
					false);
		}
		mViewStub = (ViewStub) v
				.findViewById(R.id.waterfall_viewstub1);
		// 未登录访问
		if (!HttpRequest.isLogin()) {
			isUnLogin = true;
		}

		if (showTitleBar()) {
			initTitleBar(v);
		}

		mShow = (Button) v.findViewById(R.id.show);
		mShowTextView = (TextView) v.findViewById(R.id.waterfall_roll_title);
		mShowTextView.setVisibility(View.GONE);
		mShowTextView.setOnClickListener(clickListener);

		mPullRefreshScrollView = (PullToRefreshWaterFallScrollView) v
				.findViewById(R.id.home_scroll);
		mWaterFallScrollView = mPullRefreshScrollView.getRefreshableView();

		// The scroll view reuses this fragment's image worker and model map, so both must already
		// exist from onCreate; clearing the map in reset is seen there too.
		mWaterFallScrollView.mImageWorker = this.mImageWorker;
		mWaterFallScrollView.mVideosHashMap = this.mVideosHashMap;
		mWaterFallScrollView.setOnTouchListener(this.onTouchListener);

		mWaterfallContainer = (LinearLayout) v
				.findViewById(R.id.main_scroll_layout);

		mWaterFallScrollView.setOnScrollListener(this);

		// addItemToContainer later indexes the scroll view's per-column arrays by column number,
		// so they are expected to hold mColumnCount entries.
		WaterFallOption waterfallOptions = new WaterFallOption(
				mWaterfallContainer, mItemWidth, mColumnCount, mViewSpacing);

		mWaterFallScrollView.commitWaterFall(waterfallOptions,
				mWaterFallScrollView);

		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mPullRefreshScrollView
				.getLayoutParams();

		// On a public profile the list reaches the bottom edge. Elsewhere its bottom margin equals
		// the home bottom bar's height, leaving room for the bar.
		if (mContext.getIntent().getBooleanExtra("public_profile", false)) {
			mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, 0);
		} else {
			mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin,
					ComMsg.HOME_BOTTOM_BAR_HEIGHT);
		}
		mPullRefreshScrollView.setOnRefreshListener(onRefreshListener);
		return v;
	}

	private void configLookAroundView(View v) {
		mLookAroundViewStub = (ViewStub) v
				.findViewById(R.id.waterfall_viewstub2);
		SharedPreferences configuration = FentanexApplication.getInstance()
				.getSharedPreferences("configuration",
						Context.MODE_PRIVATE);

		mLoginButton = (Button) v.findViewById(R.id.logined);
		mLoginButton.setOnClickListener(clickListener);
		// The guide overlay appears only on the first run. The flag is written false and committed
		// before the overlay is inflated, so leaving the screen early does not bring it back.
		if (configuration.getBoolean("first_lookaround", true)) {
			SharedPreferences.Editor configDataEditor = configuration.edit();
			configDataEditor.putBoolean("first_lookaround", false);
			configDataEditor.commit();
			mHeadSearch.setVisibility(View.GONE);
			mHeadLogo.setVisibility(View.GONE);

			mGuideView = mLookAroundViewStub.inflate();

			guideButton1 = (ImageView) mGuideView.findViewById(R.id.enje_button);
			guideButton2 = (ImageView) mGuideView
					.findViewById(R.id.futureignup_img);
			guideButton3 = (ImageView) mGuideView.findViewById(R.id.signup_img);
			RelativeLayout guideLayout = (RelativeLayout) mGuideView
					.findViewById(R.id.view_guide_item);
			mGuideView.setVisibility(View.VISIBLE);
			mLoginButton.setVisibility(View.VISIBLE);
			guideLayout.setOnClickListener(clickListener);
			guideButton2.setOnClickListener(clickListener);
			guideButton1.setOnClickListener(clickListener);
			guideButton3.setOnClickListener(clickListener);
		}

		// getString returns the default when no id is stored, and that default ends with itself. A
		// missing id therefore takes the else branch: the menu is disabled, search and logo are
		// hidden and the login button is shown. Any stored value not ending with that text counts
		// as logged in.
		if (!configuration.getString("current_user_id",
				"current_user_id").endsWith("current_user_id")) {
			mSetting.setClickable(true);
			mHeadLogo.setVisibility(View.VISIBLE);
			mLoginButton.setVisibility(View.GONE);
		} else {
			mSetting.setClickable(false);
			mHeadSearch.setVisibility(View.GONE);
			mHeadLogo.setVisibility(View.GONE);
			mLoginButton.setVisibility(View.VISIBLE);
		}
	}

	private PullToRefreshBase.OnRefreshListener2<WaterFallScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<WaterFallScrollView>() {

		// Marks the pull so reset keeps the old items in place; onPostExecute clears them just
		// before adding the new page.
		public void onPullDownToRefresh(
				PullToRefreshBase<WaterFallScrollView> refreshView) {
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					SystemUtil.getSystemTime());

			mIsPulledDown = true;
			reset();

		}

		// Works like onBottom but does not check mDataLoaded. After the first page at offset 0, it
		// requests offset 12.
		public void onPullUpToRefresh(
				PullToRefreshBase<WaterFallScrollView> refreshView) {
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					SystemUtil.getSystemTime());
			// 更新数据
			Map<String, Integer> parms = new HashMap<String, Integer>();
			mOffset += mOffsetLimit;
			parms.put("limit", mOffsetLimit);
			parms.put("offset", mOffset);
			new VideoAsyncTask().execute(parms);

		}
	};

	@Override
	public void onBottom() {
		// Advances one page and closes the gate until onPostExecute reopens it, so repeated bottom
		// events while a page loads add no requests.
		if (mDataLoaded) {
			Map<String, Integer> parms = new HashMap<String, Integer>();
			mOffset += mOffsetLimit;
			parms.put("limit", mOffsetLimit);
			parms.put("offset", mOffset);
			new VideoAsyncTask().execute(parms);
			mDataLoaded = false;
		}
	}

	@Override
	public void onTop() {
		// Reaching the top hides the scroll-to-top label.
		mShowTextView.setVisibility(View.GONE);
	}

	@Override
	public void onScroll() {
		// Brings the date button back during scrolling only once show has given it text.
		if (StringUtil.hasText(mShow.getText().toString())) {
			mShow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAutoScroll(int l, int t, int oldl, int oldt) {

	}

	/**
	 * 保存父Activity的Handler并重新加载数据
	 */
	public void handlerMessage(Handler handler) {
		// Stores the handler that receives message 1001 after each load, hides the date button,
		// then reloads from the first page.
		this.mVideoGroupHandler = handler;
		mShow.setVisibility(View.GONE);
		reset();

	}

	private void loadData() {
		// Decides whether to load the first page from the current and real indexes that the parent
		// activity exposes, recognizing the parent by its simple class name. For any other parent
		// both stay 0, so the index == real branch loads on the first call.
		int index = 0;
		int real = 0;

		if (null != getActivity().getParent()) {
			if (ProfilePublicDetailActivity.class.getSimpleName()
					.equalsIgnoreCase(
							getActivity().getParent().getClass()
									.getSimpleName())) {
				index = ((ProfilePublicDetailActivity) getActivity()
						.getParent()).getCurrentIndex();
				real = ((ProfilePublicDetailActivity) getActivity().getParent())
						.getRealIndex();
				// Under a public-profile parent, a real index other than -1 or 0 only clears the
				// indexes; otherwise a load happens only when the current index is 3.
				if ((-1 != real && 0 != real)) {
					((ProfilePublicDetailActivity) getActivity().getParent())
							.clearIndex();
				} else {
					if (3 == index) {
						loadInitData();
					}
				}
			} else {
				if (VideoGroupActivity.class.getSimpleName()
						.equalsIgnoreCase(
								getActivity().getParent().getClass()
										.getSimpleName())) {
					index = ((VideoGroupActivity) getActivity().getParent())
							.getCurrentIndex();
					real = ((VideoGroupActivity) getActivity().getParent())
							.getRealIndex();
				}

				// With a group parent, current 2 and real 2 load now and clear the indexes.
				// Current 2 and real 0 fall to the branch below and load only if nothing has
				// loaded yet.
				if ((index == real) && isFirstLoadData && null != mContext) {
					if (VideoGroupActivity.class.getSimpleName().equalsIgnoreCase(
							getActivity().getParent().getClass().getSimpleName())) {
						((VideoGroupActivity) getActivity().getParent())
								.clearIndex();
					}

					isFirstLoadData = false;
					loadInitData();

				} else {
					if (3 == real
							&& VideoGroupActivity.class.getSimpleName()
									.equalsIgnoreCase(
											getActivity().getParent().getClass()
													.getSimpleName())) {
						((VideoGroupActivity) getActivity().getParent())
								.clearIndex();
					}
					if (((-1 == real) || (0 == real)) && index != real
							&& isFirstLoadData) {
						loadInitData();
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Clears the early-exit flag that onPause set on the image worker.
		mImageWorker.setExitTasksEarly(false);

		// Under the dashboard, loading happens once, guarded by mIsHomeFirstLoad. Elsewhere, an
		// intent without a url extra loads once, and one with a url leaves the decision to
		// loadData.
		if (null != mContext
				&& DashboardActivity.class.getSimpleName()
						.equalsIgnoreCase(
								mContext.getParent().getClass()
										.getSimpleName())) {
			if (mIsHomeFirstLoad) {
				loadInitData();
			}
		} else {
			if (null == mContext.getIntent().getStringExtra("url")) {
				if (isFirstLoadData) {
					loadInitData();
				}
			} else {
				loadData();
			}
			// Publishes the intent's group child id (default 0) in a shared static field every
			// time this fragment resumes outside the dashboard.
			ComMsg.VIDEO_GROUP_CHILD_ID = mContext.getIntent().getIntExtra(
					"video_group_child", 0);
		}
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		// Sets the image worker's early-exit flag while paused; onResume clears it.
		mImageWorker.setExitTasksEarly(true);
	}

	public void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
		int index = 0;
		if (null != mContext
				&& DashboardActivity.class.getSimpleName()
						.equalsIgnoreCase(
								mContext.getParent().getClass()
										.getSimpleName())) {
			if (mIsHomeFirstLoad) {
				loadInitData();
			}
		} else {
			// Outside the dashboard, onStart loads early only when mVideoThumbUrl ends with the
			// fixed following-videos address, nothing has loaded yet and a parent exists. A
			// profile parent's current index or a group parent's real index must then be 0.
			if (StringUtil
					.endsWithIgnoreCase(mVideoThumbUrl,
							"http://www.videofeed.example/api/v1/users/{id}/videos/following/")
					&& isFirstLoadData && null != getActivity().getParent()) {
				if (ProfilePublicDetailActivity.class.getSimpleName()
						.equalsIgnoreCase(
								getActivity().getParent().getClass()
										.getSimpleName())) {
					index = ((ProfilePublicDetailActivity) getActivity()
							.getParent()).getCurrentIndex();
				} else if (VideoGroupActivity.class.getSimpleName()
						.equalsIgnoreCase(
								getActivity().getParent().getClass()
										.getSimpleName())) {
					index = ((VideoGroupActivity) getActivity().getParent())
							.getRealIndex();
				}
				if (0 == index) {
					isFirstLoadData = false;
					loadInitData();

				}
			}
		}
	}

	private void loadInitData() {
		// Clears both first-load flags before the request starts, so the onStart/onResume pair
		// cannot start two tasks. The request uses the current mOffset, which is 0 unless paging
		// already happened.
		isFirstLoadData = false;
		mIsHomeFirstLoad = false;
		Map<String, Integer> parms = new HashMap<String, Integer>();
		parms.put("limit", mOffsetLimit);
		parms.put("offset", mOffset);
		Log.d(TAG, "Start VideoAsyncTask");
		new VideoAsyncTask().execute(parms);
		// The bottom height is read here, after the task starts but before onPostExecute can run
		// on the UI thread. addItemToContainer relies on it being set by the first load.
		mVideoItemBottomHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.video_item_bottom_height);
	}

	/**
	 * 设置当前Activity的上下文
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
	}

	/**
	 * 将视频item加入最短的一列
	 */
	private void addItemToContainer(VideoModel videoModel) {
		// Builds one card from the model, sizes its thumbnail and user icon, wires its listeners
		// and appends it to the shortest column. It then records the new column height and the
		// card's row in the scroll view's arrays.
		VideoViewHolder mVideoViewHolder = new VideoViewHolder();
		// The index returned by MathUtil.GetMinValue selects both the height slot and the column
		// layout used below.
		int shortestColumnIndex = MathUtil
				.GetMinValue(mWaterFallScrollView.mColumnHeight);

		mVideoViewHolder.itemView = LayoutInflater.from(mContext).inflate(
				R.layout.waterfall_item_layout, null);
		mVideoViewHolder.mRelativeItemUser = (RelativeLayout) mVideoViewHolder.itemView
				.findViewById(R.id.relative_item_user);
		mVideoViewHolder.mVideoLength = (TextView) mVideoViewHolder.itemView
				.findViewById(R.id.video_length);

		// 设置item view的上下左右间距
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Cards in a column are separated by a bottom margin of mViewSpacing, and viewHeight
		// counts that spacing once per card.
		layoutParams.setMargins(0, 0, 0, mViewSpacing);
		mVideoViewHolder.itemView.setPadding(0, 0, 0, 0);
		mVideoViewHolder.itemView.setLayoutParams(layoutParams);

		Log.d(TAG,
				String.format(
						"videoModel.getImgWidth() = %d, videoModel.getImgHeighth() = %d",
						videoModel.getImgWidth(), videoModel.getImgHeight()));
		mVideoViewHolder.mImageView = (ImageView) mVideoViewHolder.itemView .findViewById(R.id.video_image);

		// The scaled size sets the ImageView size and the load request size, and its height
		// becomes part of the card height.
		Point scaledSizePoint = BitmapUtil
				.getScaledSize(mItemWidth, videoModel.getImgWidth(),
						videoModel.getImgHeight());
		Log.d(TAG,
				String.format(
						"scaledSizePoint.x = %d, scaledSizePoint.y = %d",
						scaledSizePoint.x, scaledSizePoint.y));
		mVideoViewHolder.mImageView.getLayoutParams().width = scaledSizePoint.x;
		mVideoViewHolder.mImageView.getLayoutParams().height = scaledSizePoint.y;

		mImageWorker.loadImage(videoModel.getImgPathMiddle(),
				mVideoViewHolder.mImageView, scaledSizePoint);

		// 一行item  的高度
		int viewHeight = mViewSpacing + mVideoItemBottomHeight
				+ scaledSizePoint.y;

		mVideoViewHolder.mUserImageView = (ImageView) mVideoViewHolder.itemView
				.findViewById(R.id.user_icon);

		// User icons are square, user_icon_width on each side, the same dimension that
		// mUserImageWorker was sized with.
		int size = mContext.getResources().getDimensionPixelSize(
				R.dimen.user_icon_width);
		Point userImageSize = new Point(size, size);

		mVideoViewHolder.mUserImageView.getLayoutParams().width = userImageSize.x;
		mVideoViewHolder.mUserImageView.getLayoutParams().height = userImageSize.y;

		mUserImageWorker.loadImage(videoModel.getAccountPath(),
				mVideoViewHolder.mUserImageView, userImageSize);

		mVideoViewHolder.mVideoTitle = (TextView) mVideoViewHolder.itemView
				.findViewById(R.id.video_title);
		mVideoViewHolder.mDay = (TextView) mVideoViewHolder.itemView
				.findViewById(R.id.video_day);
		mVideoViewHolder.mDay.setText(StringUtil.paraseDate(
				videoModel.getCreateDate(), true));
		mVideoViewHolder.mReplyNum = (TextView) mVideoViewHolder.itemView
				.findViewById(R.id.reply_num);
		mVideoViewHolder.mLikeNum = (TextView) mVideoViewHolder.itemView
				.findViewById(R.id.like_num);
		mVideoViewHolder.mVideoUser = (TextView) mVideoViewHolder.itemView
				.findViewById(R.id.video_user);
		mVideoViewHolder.mUserTitle = (TextView) mVideoViewHolder.itemView
				.findViewById(R.id.user_title);
		mVideoViewHolder.mVideoUser.setText(videoModel.getUserName());

		mVideoViewHolder.mReplyNum.setText(String.valueOf(videoModel
				.getComments()));
		mVideoViewHolder.mLikeNum.setText(String.valueOf(videoModel.getLikes()));
		mVideoViewHolder.mUserTitle.setText((videoModel.getUserTitle()));
		mVideoViewHolder.mVideoLength.setText(StringUtil.showTime(videoModel
				.getPeriod()));
		mVideoViewHolder.mVideoModel = videoModel;
		// The card view's tag is the holder, while the clickable user area and image carry the
		// model itself, which clickListener and show read back through getTag.
		mVideoViewHolder.itemView.setTag(mVideoViewHolder);
		mVideoViewHolder.mRelativeItemUser.setTag(videoModel);
		mVideoViewHolder.mImageView.setTag(videoModel);
		mVideoViewHolder.mImageView.setTag(R.id.tag_first,
				mVideoViewHolder.mImageView);
		mVideoViewHolder.mRelativeItemUser.setOnClickListener(clickListener);
		// The user area and card use the fragment's own onTouch and the image uses the field
		// listener; both return false, so clicks and long presses still fire.
		mVideoViewHolder.mRelativeItemUser.setOnTouchListener(this);
		mVideoViewHolder.mImageView.setOnClickListener(clickListener);
		mVideoViewHolder.itemView.setOnTouchListener(this);
		mVideoViewHolder.mImageView.setOnTouchListener(onTouchListener);
		mVideoViewHolder.mImageView.setOnLongClickListener(onLongClickListener);
		mVideoViewHolder.mRelativeItemUser.setOnLongClickListener(onLongClickListener);
		mVideoViewHolder.itemView.setOnLongClickListener(onLongClickListener);
		mVideoViewHolder.mImageView.setVisibility(View.VISIBLE);
		mVideoViewHolder.mVideoTitle.setText(videoModel.getTitle());

		// 插入到最短一列的最小位置
		mWaterFallScrollView.mWaterfallItems.get(shortestColumnIndex)
				.addView(mVideoViewHolder.itemView);

		// Adds the card's height, spacing + bottom strip + scaled image height. For example, 10 +
		// 60 + 400 = 470 raises a column from 900 to 1370.
		mWaterFallScrollView.mColumnHeight[shortestColumnIndex] =
				mWaterFallScrollView.mColumnHeight[shortestColumnIndex] + viewHeight;
		// Stores the column height after this card under its row number, then moves mLineIndex one
		// past it, so mBottomIndex and columnPosition both get the new card's row. A column's
		// third card gets row 2 and leaves mLineIndex at 3.
		mWaterFallScrollView.mPinMark[shortestColumnIndex]
				.put(mWaterFallScrollView.mLineIndex[shortestColumnIndex]++,
						mWaterFallScrollView.mColumnHeight[shortestColumnIndex]);
		mWaterFallScrollView.mBottomIndex[shortestColumnIndex] =
				mWaterFallScrollView.mLineIndex[shortestColumnIndex] - 1;

		videoModel.columnIndex = shortestColumnIndex;
		videoModel.columnPosition = mWaterFallScrollView.mLineIndex[shortestColumnIndex] - 1;
		// After addView the new card is the column layout's last child, so childCount - 1 is its
		// position there.
		int lastRowAtInsertColumn = mWaterFallScrollView.mWaterfallItems.get(shortestColumnIndex).getChildCount() - 1;
		videoModel.addItemLocation(shortestColumnIndex, lastRowAtInsertColumn);
	}

	private void show(View v) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The button sits 40 px above the finger's raw screen Y; a raw Y of 500 gives a top margin
		// of 460. Without a title bar, the new_title and one_dp_height dimensions are subtracted
		// as well.
		if (!showTitleBar()) {
			params.setMargins(
					0,
					(int) ((motionEvent.getRawY() - 40)
							- mContext.getResources().getDimension(
									R.dimen.new_title) - mContext
							.getResources().getDimension(
									R.dimen.one_dp_height)), 0, 0);
		} else {
			params.setMargins(0, (int) motionEvent.getRawY() - 40, 0, 0);
		}
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mShow.setLayoutParams(params);

		// A view whose tag holds no model hides the button instead of showing a date.
		VideoModel video = (VideoModel) v.getTag();
		if (null == video) {
			mShow.setVisibility(View.GONE);
		} else {

			// When SystemUtil.isZhLanguage is true the formatted date is shown alone; otherwise "
			// ago" is appended.
			if (SystemUtil.isZhLanguage()) {
				mShow.setText(StringUtil.paraseDate(video.getCreateDate(),
						true));
			} else {
				mShow.setText(new StringBuilder().append(
						StringUtil.paraseDate(video.getCreateDate(), true))
						.append(" ago").toString());
			}
			mShow.setVisibility(View.VISIBLE);
		}
	};

	View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Places the button using the last event stored by the touch listeners; returning
			// false leaves the long press unconsumed.
			show(v);
			return false;
		}
	};

	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Stores the event first so show can use its position. DOWN and MOVE keep the button
			// following the finger, while UP and CANCEL queue a hide.
			motionEvent = event;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				show(v);
				break;
			case MotionEvent.ACTION_UP:
				// The date popup is hidden three seconds after the finger lifts. Earlier queued
				// HIDE messages are not removed, so they may fire sooner.
				mHandler.sendEmptyMessageDelayed(HIDE, 3000);
				break;
			case MotionEvent.ACTION_MOVE:
				motionEvent = event;
				show(v);
				break;
			case MotionEvent.ACTION_CANCEL:
				mHandler.sendEmptyMessageDelayed(HIDE, 3000);
				break;
			}

			return false;
		}
	};

	private void onClickGuideView() {
		mGuideView.setVisibility(View.GONE);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.head_search:
				intent.setClass(mContext, FindVideoUserActivity.class);
				startActivity(intent);
				break;
			case R.id.head_lift:
				mPopMenuDialog.showAsDropDown(v);
				break;
			case R.id.head_right:
				// Starts at most one title-bar refresh until onPostExecute re-enables it.
				if (mRefreshFinish) {
					mRefreshFinish = false;
					reset();
				}
				break;
			case R.id.relative_item_user:
				// Only logged-in users can open a profile, for which a UserModel is rebuilt from
				// the card model's user fields.
				if (!isUnLogin) {
					VideoModel video = (VideoModel) v.getTag();
					UserModel user = new UserModel();
					user.setId(video.getUserId());
					user.setName(video.getUserName());
					user.setTitle(video.getUserTitle());
					intent.putExtra("user", user);
					intent.setClass(mContext, ProfileActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.video_image:
				// The image's tag is the VideoModel, passed on as a Serializable extra.
				intent.putExtra("video", (Serializable) v.getTag());
				intent.setClass(mContext, SelectVideoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case R.id.logined:
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				// After starting login, the host activity is finished, so going back does not
				// return here.
				mContext.finish();
				break;
			case R.id.waterfall_roll_title:
				mShowTextView.setVisibility(View.GONE);
				mWaterFallScrollView.scrollTo(0, 0);
				mShowTextView.setVisibility(View.GONE);
				break;
			case R.id.futureignup_img:
				onClickGuideView();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				mContext.finish();
				break;
			case R.id.signup_img:
				onClickGuideView();
				break;
			case R.id.enje_button:
				onClickGuideView();
				break;
			case R.id.view_guide_item:
				onClickGuideView();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Position 0 only dismisses; 1 opens the profile with authority 1; 2 opens settings. The
	 * dialog is dismissed after every choice, twice for position 0.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
			case 0:
				mPopMenuDialog.dismiss();
				break;
			case 1:
				Intent intent = new Intent();
				intent.putExtra("authority", 1);
				intent.setClass(mContext, ProfileActivity.class);
				startActivity(intent);
				break;
			case 2:
				startActivity(new Intent(mContext, SettingActivity.class));
				break;
			default:
				break;
			}
			mPopMenuDialog.dismiss();
		}
	};

	/**
	 * Each instance fetches one page, using the limit/offset map given to execute, and applies the
	 * result on the UI thread.
	 */
	private class VideoAsyncTask extends BaseAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Layouts without their own title bar look for the refresh icon in the parent
			// activity. Any failure, such as a missing parent, leaves it null and skips the
			// animation.
			if (mHeadRefresh == null) {
				try {
					mHeadRefresh = (ImageView) mContext.getParent()
							.findViewById(R.id.head_right);
				} catch (Exception e) {
					mHeadRefresh = null;
				}
			}
			if (mHeadRefresh != null) {
				mHeadRefresh.setImageResource(R.drawable.refresh);
				mHeadRefresh.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.refresh_animation));
			}
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(mVideoThumbUrl);
			// Sends the paging map, the feed address and mParms; onPostExecute reads the returned
			// map by its msg and obj keys.
			return HttpRequest.getJson(mVideoThumbUrl,
					(Map<String, Integer>) params[0], VideoModel.class, mParms);

		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(mVideoThumbUrl);

			// Set before the result is checked, so even a failed page reopens onBottom.
			mDataLoaded = true;
			// For a pull-down, the old items are cleared only now, right before the new page is
			// added.
			if (mIsPulledDown) {
				mWaterFallScrollView.refresh();
				mIsPulledDown = false;
			}

			// Only a non-empty result whose msg equals success is used; anything else adds nothing
			// but still completes the refresh below.
			if (!CollectionUtil.isEmpty(result)
					&& "success".equals(result.get("msg"))) {
				// A reply without a list adds nothing, and still ends the refresh below.
				if (result.get("obj") == null) {
					Log.d(TAG, "onPostExecute RequestMsg.OBJ is empty.");
				} else {

					List<VideoModel> list = (List<VideoModel>) result
							.get("obj");
					for (VideoModel videoModel : list) {

						// Items without a middle image path are skipped, since that path is both
						// the map key and the thumbnail address.
						if (videoModel.getImgPathMiddle() != null) {
							mVideosHashMap.put(videoModel.getImgPathMiddle(),
									videoModel);
							addItemToContainer(videoModel);
							Log.d("videoModel.getImg_path()", videoModel.getImgPathMiddle());
						} else {
							Log.e(TAG, "videoModel.getImgPathMiddle() null:  "+ videoModel.getId());
						}
					}
				}

			} 
			// Ends the pull indicator after every load. When the icon exists, title-bar refresh is
			// re-enabled and the static drawable restored.
			mPullRefreshScrollView.onRefreshComplete();
			if (mHeadRefresh != null) {
				mRefreshFinish = true;
				mHeadRefresh.clearAnimation();
				mHeadRefresh.setImageResource(R.drawable.head_icon_refresh);
			}
		
			// Sends message 1001 to the parent's handler after every completed load, successful or
			// not, once handlerMessage has supplied one.
			if (null != mVideoGroupHandler) {
				mVideoGroupHandler.sendEmptyMessage(1001);
			}
		}
	}

	/**
	 * Holds the views and model of one card; addItemToContainer fills it and stores it as the card
	 * view's tag.
	 */
	public static class VideoViewHolder {
		public ImageView mImageView;
		public ImageView mUserImageView;
		public View itemView;
		public TextView mVideoUser;
		public TextView mVideoTitle;
		public TextView mVideoLength;
		public TextView mDay;
		public TextView mReplyNum;
		public TextView mLikeNum;
		public TextView mUserTitle;
		public VideoModel mVideoModel;
		public RelativeLayout mRelativeItemUser;
	}

	/**
	 * SHOW reveals the scroll-to-top label and HIDE hides the date button. Messages run on the
	 * looper of the thread that constructs the fragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW:
				mShowTextView.setVisibility(View.VISIBLE);
				break;
			case HIDE:
				mShow.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Same handling as the onTouchListener field; used for the user area and the whole card.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		motionEvent = event;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			show(v);
			break;
		case MotionEvent.ACTION_UP:
			mHandler.sendEmptyMessageDelayed(HIDE, 3000);
			break;
		case MotionEvent.ACTION_MOVE:
			motionEvent = event;
			show(v);
			break;
		case MotionEvent.ACTION_CANCEL:
			mHandler.sendEmptyMessageDelayed(HIDE, 3000);
			break;
		}

		return false;
	}

	/**
	 * Rewinds paging to offset 0, closes the onBottom gate and starts the first-page request.
	 * Without a pull-down the old items are cleared at once; with one, onPostExecute clears them.
	 * When called on the UI thread, the map is cleared before onPostExecute can run, so the new
	 * items land in an empty map.
	 */
	private void reset() {

		mOffset = 0;
		mDataLoaded = false;
		Map<String, Integer> parms = new HashMap<String, Integer>();
		parms.put("limit", mOffsetLimit);
		parms.put("offset", mOffset);
		new VideoAsyncTask().execute(parms);
		if (!mIsPulledDown) {
			mWaterFallScrollView.refresh();
		}

		mVideosHashMap.clear();
	}

	/**
	 * Null until handlerMessage sets it; VideoAsyncTask messages it only when present.
	 */
	private Handler mVideoGroupHandler;
}
