/*
 * Shows the comment list for one video and lets the user post text or video comments.
 * CommentAsyncTask loads comments one page at a time, using mOffset and mLimit, and appends them
 * to mArrayList, which CommentAdapter renders. Pulling down resets and reloads the list, while
 * pulling up or scrolling to the bottom loads the next page. The shared flag mIsFinish lets each
 * listener start a fetch only when none is running. Text comments go through
 * CommentCommitAsyncTask, whose success triggers a reload from offset 0. Video comments are handed
 * to UploadService by post(), and DataReceiver reloads the list when a broadcast reports the
 * uploaded video.
 */
package com.fentanex.android.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.cache.ImageFetcher;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoCommentModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.service.UploadService;
import com.fentanex.android.ui.activity.DashboardActivity;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.ui.activity.RecordActivity;
import com.fentanex.android.ui.activity.SelectVideoActivity;
import com.fentanex.android.ui.activity.SettingActivity;
import com.fentanex.android.ui.adapter.CommentAdapter;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.NetUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.LoadingProgressDialog;
import com.fentanex.android.widget.PopMenuDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentFragment extends Fragment {
	private static final String TAG = CommentFragment.class.getSimpleName();
	/**
	 * Host activity, set in onCreate and set again in onStart.
	 */
	private Activity mContext;
	private ListView mListView;
	private CommentAdapter mCommentAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private EditText mCommentEditText;
	private EditText mCommentVideoText;
	/**
	 * URL template whose {id} placeholder is filled by HttpRequest from the video ID passed
	 * alongside it.
	 */
	private String mUrl;
	private String mVideoID;
	private ImageResizer mImageWorker;
	private int mItemWidth;

	private Button mLoginCancelBtn;
	private Button mLoginOkBtn;

	/**
	 * The same list instance is given to CommentAdapter, so every clear or add must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<VideoCommentModel> mArrayList = new ArrayList<VideoCommentModel>();
	private UserModel mLoginUserModel = new UserModel();

	/**
	 * Start index of the next page. It advances by mLimit after each successful fetch (0, 20, 40)
	 * and goes back to 0 on a full reload.
	 */
	private int mOffset = 0;
	private int mLimit = 20;

	/**
	 * True when no comment fetch is running. Listeners check it and clear it before starting
	 * CommentAsyncTask, and onPostExecute sets it back to true.
	 */
	private boolean mIsFinish = true;

	private ImageButton mImageButtonCommit;
	private ImageButton mImageButtonVideoCommit;

	private LoadingProgressDialog mProgressDialog;

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Paging starts only when scrolling has stopped, the last row is visible and no
				// fetch is running, so a fling to the bottom fires one request.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& mIsFinish) {
					mIsFinish = false;
					new CommentAsyncTask().execute();
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	private ImageView mHeadRefresh;
	private ImageView mBack;
	private ImageView mMore;
	private PopMenuDialog mPopMenuDialog;
	private VideoModel mUploadVideoModel;

	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					SystemUtil.getSystemTime());

			// If a fetch is already running, only the refresh indicator is ended. Otherwise the
			// list is emptied and the first page is reloaded.
			if (!mIsFinish) {
				mPullRefreshListView.onRefreshComplete();
			} else {
				mIsFinish = false;
				// Offset and list are reset together, so the reloaded first page replaces the old
				// rows instead of being appended after them.
				mOffset = 0;
				mArrayList.clear();
				mCommentAdapter.notifyDataSetChanged();
				new CommentAsyncTask().execute();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					SystemUtil.getSystemTime());

			// Pull-up loads the next page at the current offset without clearing. If a fetch is
			// running, nothing starts here, and the running task's onPostExecute ends the
			// indicator.
			if (mIsFinish) {
				mIsFinish = false;
				new CommentAsyncTask().execute();
			}
		}
	};

	private SharedPreferences mSharedPreferences;
	private Editor mEditor;
	private DataReceiver dataReceiver;

	private Dialog mNetDialog;
	private Dialog mCustomDialog;
	private boolean mIsVideoComment;

	/**
	 * Handles every click in the fragment: network-warning dialog buttons, title bar buttons, the
	 * record button and both send buttons.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {

			case R.id.dialog_btn_cancel:
				mNetDialog.dismiss();
				// ComMsg.isNetWorkWaring records the user's choice. Cancel keeps the non-wifi
				// warning on, while OK turns it off and posts at once.
				ComMsg.isNetWorkWaring = true;
				break;

			case R.id.dialog_btn_ok:
				mNetDialog.dismiss();
				ComMsg.isNetWorkWaring = false;

				post();
				break;

			case R.id.ib_back:
				// Back navigation depends on the intent action. For any action other than
				// "com.fentanex.video.me", it returns to SelectVideoActivity with the player
				// position, video and ID. Otherwise it returns to DashboardActivity with extras
				// selecting the profile tab.
				if (!"com.fentanex.video.me".equalsIgnoreCase(action)) {
					intent.setClass(mContext, SelectVideoActivity.class);
					intent.putExtra("video_player_position", mContext.getIntent().getIntExtra(
							"video_player_position", 0));
					intent.putExtra("video", (VideoModel) mContext.getIntent()
							.getSerializableExtra("video"));
					intent.putExtra("video_id", mVideoID);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					mContext.finish();
				} else {
					intent.setClass(mContext, DashboardActivity.class);
					intent.putExtra("id", R.id.tv_profile);
					intent.putExtra("index", 3);
					intent.putExtra("TAG", 1);
					intent.putExtra("video_id", R.id.mylibrary_btn_video);
					intent.putExtra("video_tag", 3);
					startActivity(intent);

					mContext.finish();
				}
				break;

			case R.id.ib_more:
				mPopMenuDialog.showAsDropDown(v);
				break;

			case R.id.comment_video_btn:
				// The draft text is saved under "comment" in shared preferences so onCreateView
				// can restore it when the activity comes back with the comment_video extra.
				mEditor.putString("comment", mCommentEditText.getText().toString());
				mEditor.commit();
				intent.setClass(mContext, RecordActivity.class);
				intent.putExtra("comment_video", true);
				intent.putExtra("video_id", mVideoID);
				intent.putExtra("video", mContext.getIntent()
						.getSerializableExtra("video"));
				startActivity(intent);
				break;

            //video
			case R.id.comment_video_send_btn:
				if (ViewUtil.VerifyFormat(mCommentVideoText, "[\\S\\s]{0,140}",
						ErrorConstant.COMMENT_LEN, true, null)) {
					// NetUtil reports -1 for no network and 1 for wifi. With no network a toast is
					// shown. On any other network, while the warning flag is set, the dialog is
					// shown instead, and its OK button calls post().
					int type = NetUtil.getNetWorkType(mContext);
					// -1: no network available
					if (type == -1) {
						Toast.makeText(mContext, mContext.getString(R.string.http_connect_error),
								Toast.LENGTH_LONG).show();
						break;
					}

					// 1: wifi
					if (type != 1 && ComMsg.isNetWorkWaring) {
						showNetWorkDia();
						break;
					}

					// The saved draft is removed before posting, so it is not restored on the next
					// return from recording.
					mEditor.remove("comment");
					mEditor.commit();

					post();
				}
				break;

			case R.id.dialog_btn_cancel_video:
				mCustomDialog.dismiss();
				break;

            //comment
			case R.id.comment_send_btn:

				// The pattern [\S\s]{0,140} matches any characters, newlines included, so only a
				// length over 140 fails.
				if (ViewUtil.VerifyFormat(mCommentEditText, "[\\S\\s]{0,140}",
						ErrorConstant.COMMENT_LEN, false, ErrorConstant.VIDEO_CONTENT_TEXT)) {

					// Form fields for the text comment. The video ID is sent both as a field and
					// as the value for {id} in the URL.
					HashMap<String, String> model = new HashMap<String, String>();
					model.put("content", mCommentEditText.getText().toString());
					model.put("user_id", mLoginUserModel.getId());
					model.put("video_id", mVideoID);
					new CommentCommitAsyncTask().execute(model);
					// The loading dialog is cancelled in CommentCommitAsyncTask.onPostExecute.
					mProgressDialog = new LoadingProgressDialog(mContext);
					mProgressDialog.show(mContext.getResources()
							.getString(R.string.loading_loading), true);
				}
				break;

			default:
				break;
			}

		}

	};
	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	};
	/**
	 * Intent action of the host activity, read in onCreate and used to choose the back
	 * destination.
	 */
	private String action;

	/**
	 * Popup menu positions: 0 opens DashboardActivity, 1 opens ProfileActivity with authority 1,
	 * and 2 opens SettingActivity. Each one finishes the host activity.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				Intent homeintent = new Intent();
				homeintent.setClass(CommentFragment.this.getActivity(),
						DashboardActivity.class);
				startActivity(homeintent);
				CommentFragment.this.getActivity().finish();
				break;
			case 1:
				Intent intent = new Intent();
				intent.putExtra("authority", 1);
				intent.setClass(CommentFragment.this.getActivity(),
						ProfileActivity.class);
				startActivity(intent);
				CommentFragment.this.getActivity().finish();
				break;
			case 2:
				startActivity(new Intent(CommentFragment.this.getActivity(),
						SettingActivity.class));
				CommentFragment.this.getActivity().finish();
				break;

			default:
				break;
			}

			// Dismissed for every position, including ones that start nothing.
			mPopMenuDialog.dismiss();

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Fragment-----onCreate");
		// Resets the offset so the first fetch begins at the top of the list.
		mOffset = 0;
		mContext = getActivity();
		action = mContext.getIntent().getAction();
		mVideoID = getActivity().getIntent().getStringExtra("id");
		mUploadVideoModel = (VideoModel) getActivity().getIntent().getSerializableExtra(
				"upload_video");
		mUrl = "https://www.fentanex.me/api/v1/videos/{id}/comments/";
		mItemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_width);
		mImageWorker = new ImageFetcher(getActivity(), mItemWidth, mItemWidth);
		mImageWorker.setImageCache(FentanexApplication.getInstance()
				.getImageCache());
		// The first page is requested here. Its result is applied to the list views that
		// onCreateView builds.
		new CommentAsyncTask().execute();
		mProgressDialog = new LoadingProgressDialog(mContext);
		mProgressDialog.show(mContext.getResources()
				.getString(R.string.loading_download), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "Fragment-----onCreateView");
		View view = inflater.inflate(R.layout.comment, container, false);

		mBack = (ImageView) view.findViewById(R.id.ib_back);
		mMore = (ImageView) view.findViewById(R.id.ib_more);
		ArrayList<View> viewItems = new ArrayList<View>();
		viewItems.add(mBack);
		viewItems.add(mMore);

		ArrayList<Integer> drawableIds = new ArrayList<Integer>();
		drawableIds.add(R.drawable.title_back_bg);
		drawableIds.add(R.drawable.title_server_bg);

		ViewUtil.showTitleBar(viewItems, drawableIds);

		TextView title = (TextView) view.findViewById(R.id.tv_tag);
		title.setText(getString(R.string.comment));

		// Logged-in user, whose ID is sent as user_id with every comment.
		mLoginUserModel = BeanUtil.getUserInfoByModel();
		mPopMenuDialog = new PopMenuDialog(getActivity(), ViewUtil.setMenuItemAdapter(), 0);
		mPopMenuDialog.setOnItemClickListener(listener);

		mBack.setOnClickListener(buttonListener);
		mMore.setOnClickListener(buttonListener);

		mCommentAdapter = new CommentAdapter(mArrayList, getActivity(), mImageWorker);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv);

		mPullRefreshListView.setOnRefreshListener(onRefreshListener);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setAdapter(mCommentAdapter);
		// Scroll listener on the inner ListView that drives bottom-of-list paging.
		mListView.setOnScrollListener(onScrollListener);
		mCommentEditText = (EditText) view.findViewById(R.id.comment);
		mCommentEditText.setFocusable(true);
		mCommentEditText.setFocusableInTouchMode(true);
		mCommentEditText.requestFocus();
		mSharedPreferences = mContext.getSharedPreferences("configuration",
				Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();

		mImageButtonCommit = (ImageButton) view.findViewById(R.id.comment_send_btn);
		mImageButtonCommit.setOnClickListener(buttonListener);

		mImageButtonVideoCommit = (ImageButton) view.findViewById(R.id.comment_video_btn);
		mImageButtonVideoCommit.setOnClickListener(buttonListener);
		
		// returning from recording a video comment: restore the typed text
		if (getActivity().getIntent().getBooleanExtra("comment_video", false)) {
			// Registers the receiver that learns when the recorded video comment has finished
			// uploading.
			showCustomDia();
			mIsVideoComment = true;
			mCommentEditText.setText(mSharedPreferences.getString("comment", ""));
			mCommentEditText.setFocusable(true);
			mCommentEditText.setFocusableInTouchMode(true);
			mCommentEditText.requestFocus();
			// ADJUST_RESIZE shrinks the window so the input stays above the keyboard, and
			// ALWAYS_VISIBLE keeps the keyboard open on arrival.
			mContext.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			// show Soft inputMode
			InputMethodManager inputManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(mCommentEditText, 0);

		}
		return view;
	}

	/**
	 * Sends a video comment through UploadService. It does nothing unless the intent carried an
	 * "upload_video" model.
	 */
	private void post() {

		HashMap<String, String> model = new HashMap<String, String>();
		model.put("content", mCommentEditText.getText().toString());
		model.put("user_id", mLoginUserModel.getId());
		model.put("video_id", mVideoID);

		if (mUploadVideoModel != null) {
			model.put("video_path", mUploadVideoModel.getVideoPath());
			model.put("period", mUploadVideoModel.getPeriod());
			model.put("width", String.valueOf(mUploadVideoModel.getImgWidth()));
			model.put("height", String.valueOf(mUploadVideoModel.getImgHeight()));
			model.put("convert_type", String.valueOf(mUploadVideoModel.getConvertype()));
			Log.d(TAG, "convert_type: " + String.valueOf(mUploadVideoModel.getConvertype()));
			// Only the video path goes into the file map, so the service can send it as a file and
			// the other entries as plain fields.
			HashMap<String, Object> files = new HashMap<String, Object>();
			files.put("video_path", model.get("video_path"));
			Intent intent = new Intent();
			// The service receives id 2, the URL template, and the video ID as url_parms for
			// filling {id}.
			intent.putExtra("id", 2);
			intent.putExtra("url", "https://www.fentanex.me/api/v1/videos/{id}/comments/");
			intent.putExtra("url_parms", mVideoID);
			intent.putExtra("model", model);
			intent.putExtra("file", files);
			intent.setClass(mContext, UploadService.class);
			FentanexApplication.getInstance().startService(intent);
			mImageButtonVideoCommit.setClickable(true);

			if (mCustomDialog != null) {
				mCustomDialog.dismiss();
			}
			mProgressDialog = new LoadingProgressDialog(mContext);
			mProgressDialog.show(mContext.getResources().getString(R.string.loading_loading), true);
			// The dialog is cancelled after 1000 ms instead of waiting for the upload, because the
			// upload runs in the service. The list is refreshed later by DataReceiver.
			mImageButtonVideoCommit.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.cancel();
					}
				}
			}, 1000);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}

	}

	/**
	 * A new dialog is built on each call, and its buttons are routed back to buttonListener by
	 * their view IDs.
	 */
	private void showNetWorkDia() {

		mNetDialog = new Dialog(mContext, R.style.mdialog);
		mNetDialog.show();
		Window window = mNetDialog.getWindow();
		mNetDialog.setContentView(R.layout.lay_dialog);

		TextView title_textview = (TextView) window.findViewById(R.id.dialog_title);
		title_textview.setText(mContext.getString(R.string.warning));
		TextView net_warning_content = (TextView) window.findViewById(R.id.dialog_content);
		net_warning_content.setText(mContext.getString(R.string.net_work_warning));

		mLoginCancelBtn = (Button) window.findViewById(R.id.dialog_btn_cancel);
		mLoginOkBtn = (Button) window.findViewById(R.id.dialog_btn_ok);

		mLoginCancelBtn.setOnClickListener(buttonListener);
		mLoginOkBtn.setOnClickListener(buttonListener);
	}

	/**
	 * Listens for the "com.fentanex.android.receiver" broadcast. onDestroy unregisters the
	 * receiver only while mIsVideoComment is true.
	 */
	private void showCustomDia() {

		dataReceiver = new DataReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fentanex.android.receiver");
		mContext.registerReceiver(dataReceiver, intentFilter);
		mIsVideoComment = true;
	}

	/**
	 * Posts a comment. With one parameter, only the field map is sent. With two, the second is
	 * cast to a file map and sent as well.
	 */
	private class CommentCommitAsyncTask extends BaseAsyncTask {
		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart("https://www.fentanex.me/api/v1/videos/{id}/comments/");
			if (params.length == 1) {
				return HttpRequest.postMultiValue("https://www.fentanex.me/api/v1/videos/{id}/comments/",
						params[0], null, mVideoID);
			} else {
				return HttpRequest.postMultiValue("https://www.fentanex.me/api/v1/videos/{id}/comments/",
						params[0], (Map<String, Object>) params[1], mVideoID);
			}
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish("https://www.fentanex.me/api/v1/videos/{id}/comments/");
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
			// On success, both inputs are cleared and the list is reset to offset 0. On failure,
			// the server's fail_msg is shown as a toast.
			if ("success".equals(result.get("msg"))) {
				if (mCommentEditText != null) {
					mCommentEditText.setText("");
				}

				if (mCommentVideoText != null) {
					mCommentVideoText.setText("");
				}

				mArrayList.clear();
				mCommentAdapter.notifyDataSetChanged();

				mOffset = 0;
				// If a page fetch is already running, no reload starts here. The running task then
				// appends its page to the now-empty list.
				if (mIsFinish) {
					mIsFinish = false;
					new CommentAsyncTask().execute();
				}
			} else {
				Toast.makeText(mContext.getApplicationContext(),
						result.get("fail_msg").toString(), Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void onStart() {
		Log.d(TAG, "Fragment-----onStart");
		super.onStart();
		mContext = getActivity();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "Fragment-----onDestroy");
		super.onDestroy();
		
		// Unregisters only when showCustomDia registered the receiver and mIsVideoComment is still
		// set.
		if (mIsVideoComment && dataReceiver != null) {
			mContext.unregisterReceiver(dataReceiver);
		}
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	@Override
	public void onPause() {
		Log.d(TAG, "Fragment-----onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "Fragment-----onResume");
		super.onResume();
	}

	/**
	 * Fetches one page of comments for mVideoID at mOffset and appends it to the shared list.
	 */
	private class CommentAsyncTask extends BaseAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The refresh icon is looked up once in the parent activity. Any exception, such as
			// there being no parent, leaves it null and skips the animation.
			if (mHeadRefresh == null) {
				try {
					mHeadRefresh = (ImageView) mContext.getParent().findViewById(R.id.topHeadRefresh);
				} catch (Exception e) {
					mHeadRefresh = null;
				}
			}

			if (mHeadRefresh != null) {
				mHeadRefresh.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.top_headload));
			}
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(mUrl);
			// Cleared again on the background thread so the flag is false for the whole request,
			// whoever started it.
			mIsFinish = false;
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("offset", mOffset);
			map.put("limit", mLimit);
			// Sends offset and limit as query parameters, and parses the response as
			// VideoCommentModel objects under "obj".
			return HttpRequest.getJson(mUrl, map, VideoCommentModel.class, mVideoID);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(mUrl);
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
			// The pull-to-refresh indicator is ended whether the fetch succeeded or not.
			mPullRefreshListView.onRefreshComplete();
			if ("success".equals(result.get("msg"))) {

				// The offset advances only on success, so a failed page is requested again at the
				// same offset next time.
				mOffset += mLimit;
				List<VideoCommentModel> videoCommentModels = (List<VideoCommentModel>) result
						.get("obj");
				// Each comment is appended, and the adapter is notified after every single
				// addition.
				for (VideoCommentModel model : videoCommentModels) {
					mArrayList.add(model);
					mCommentAdapter.notifyDataSetChanged();
				}
			}
			if (mHeadRefresh != null) {
				mHeadRefresh.clearAnimation();
			}

			// Set back to true even after a failure, so later scrolls or pulls can retry.
			mIsFinish = true;
		}
	}

	/**
	 * Reloads the list when the upload broadcast arrives.
	 */
	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String videoUrl = intent.getStringExtra("comment_video");
			// Acts only when the broadcast carries a non-empty "comment_video" value.
			if (StringUtil.hasText(videoUrl)) {

				if (mCommentEditText != null) {
					mCommentEditText.setText("");
				}

				if (mCommentVideoText != null) {
					mCommentVideoText.setText("");
				}
				// Clearing this flag means onDestroy will no longer unregister this receiver.
				mIsVideoComment = false;
				// Reloads from offset 0 only when no fetch is running. If one is running, the list
				// is not cleared.
				if (mIsFinish) {
					mIsFinish = false;
					mArrayList.clear();
					mCommentAdapter.notifyDataSetChanged();
					mOffset = 0;
					new CommentAsyncTask().execute();
				}

			}
		}
	}
}
