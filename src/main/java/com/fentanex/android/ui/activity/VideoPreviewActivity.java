/*
 * Previews a recorded video before it is uploaded or attached as a comment. onCreate finds a
 * thumbnail (cache first, then a frame taken from the video, then a placeholder), sizes it to fit
 * above the bottom controls and wires every listener. A tap toggles a popup controller with
 * elapsed time, total time and a seek bar. mHandler drives it: message 0 polls playback progress
 * and message 1 hides the controller after TIME milliseconds. Dismissing the popup either loads
 * the video path, while mFirstFlag is set, or resumes from mControlPosition. Confirming posts a
 * comment through a provider insert and UploadService, or forwards the model to
 * UploadVideoInfoActivity; cancel or back deletes the recording and returns to RecordActivity.
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.cache.ImageCache;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.provider.VideoInfoProvider;
import com.fentanex.android.service.UploadService;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.FileUtil;
import com.fentanex.android.util.NetUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.LoadingProgressDialog;
import com.fentanex.android.widget.VideoView;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;

public class VideoPreviewActivity extends FragmentActivity {
	private static final String TAG = VideoPreviewActivity.class
			.getSimpleName();
	/**
	 * Filled by getScreenSize on each call; being static, the values are shared by every instance
	 * of this activity.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	/**
	 * Both are set in getScreenSize (48 and screen width minus 10) and used by showController to
	 * size the popup.
	 */
	private int controlHeight = 0;
	private int controlWidth = 0;
	
	/**
	 * Read by hideControllerDelay and onStopTrackingTouch as the delay for message 1.
	 */
	private static int TIME = 6868; // 播放控制栏的超时时间
	private PopupWindow mVideoController; // 控制栏
	private TextView mPlayedTextView;
	private TextView mDurationTextView;
	private SeekBar mSeekBar;
	private VideoView mVideoView;
	private View mControlView;
	private View mPreviewBackground;
	private ImageView mPreViewPlayBtn;
	/**
	 * Playback position saved when a tap opens the controller; the popup's dismiss listener seeks
	 * back to it.
	 */
	private int mControlPosition = 0;
	private ImageButton mRecordOkBtn;
	private ImageButton mRecordCancelBtn;
	private ImageView mPreviewThumb;

	private EditText mCommentEditText;
	private Button mLoginOkBtn;
	private Button mLoginCancelBtn;
	private Dialog mCustomDialog;
	private boolean isControllerShow = false;

	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;

	private Activity mContext;
	private VideoModel mVideoModel;
	/**
	 * Stays true until the video path has been loaded, either by the first popup dismiss or by the
	 * play button.
	 */
	private boolean mFirstFlag = true;
	private Bitmap mThumbBitmap = null;

	/**
	 * Set once doComment passes its checks and calls post; it blocks a second post and tells the
	 * record_right handler whether to move on.
	 */
	private boolean mPostStatus = false;
	private LoadingProgressDialog mProgressDialog;
	/**
	 * Written by calculateScaledSize and used both for the thumbnail's layout size and for the
	 * video scale in setVideoScale.
	 */
	private Point scaledSize = new Point();
	/**
	 * Sum of the measured heights of the bottom layer and the preview controls; it is subtracted
	 * from the usable height and used as the popup's vertical offset.
	 */
	private int bottomHeight;
	private ImageCache mImageCache;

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FentanexApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_record_preview);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				"video_thumbs", false);
		// memCacheSize is a static field, so this sets it for all params objects before the cache
		// is created; this instance then turns its memory cache off.
		ImageCache.ImageCacheParams.memCacheSize = SystemUtil
				.getMemoryClass(this) / 64;
		cacheParams.memoryCacheEnabled = false;
		mImageCache = ImageCache.findOrCreateCache(this, cacheParams);

		mContext = VideoPreviewActivity.this;
		// The rest of onCreate reads this model without a null check once the thumbnail fallback
		// runs.
		mVideoModel = (VideoModel) mContext.getIntent().getSerializableExtra(
				"upload_video");

		mPreviewThumb = (ImageView) findViewById(R.id.record_preview_thumb);
		mPreViewPlayBtn = (ImageView) findViewById(R.id.record_preview_play);
		mRecordOkBtn = (ImageButton) findViewById(R.id.record_right);
		mRecordCancelBtn = (ImageButton) findViewById(R.id.record_cancel);
		mPreviewBackground = findViewById(R.id.record_preview_bg);
		mCommentEditText = (EditText) findViewById(R.id.comment_et);
		mCommentEditText.setOnClickListener(mButtonClickListener);

		mVideoView = (VideoView) findViewById(R.id.player_layer);
		mControlView = getLayoutInflater().inflate(
				R.layout.view_video_controler, null);
		mVideoController = new PopupWindow(mControlView);
		mVideoController.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mVideoController.setOnDismissListener(mPopDismissListener);

		mDurationTextView = (TextView) mControlView
				.findViewById(R.id.duration_tv);
		mPlayedTextView = (TextView) mControlView.findViewById(R.id.played_tv);
		// 初始化SeekBar控件
		mSeekBar = (SeekBar) mControlView.findViewById(R.id.play_seek);

		// Create the video thumbnail
		if (mVideoModel != null && mVideoModel.getImgPath() != null) {
			this.mThumbBitmap = mImageCache.getBitmapFromCache(
					mVideoModel.getImgPath(), mVideoModel.getImgWidth(),
					mVideoModel.getImgHeight());
		}
		// When there is no cached thumbnail, a MINI_KIND frame is taken from the video, or the
		// placeholder image when that fails. Its size is written back to the model, so
		// calculateScaledSize and post() see the real dimensions.
		// This branch also runs when mVideoModel is null, so a missing "upload_video" extra throws
		// here.
		if (mThumbBitmap == null) {
			mThumbBitmap = ThumbnailUtils.createVideoThumbnail(
					mVideoModel.getVideoPath(), MediaStore.Images.Thumbnails.MINI_KIND);
			if (mThumbBitmap == null) {
				mThumbBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_thumbnails_img);
			}
			mImageCache.addBitmapToCache(mVideoModel.getImgPath(), mThumbBitmap);
			mVideoModel.setImgHeight(mThumbBitmap.getHeight());
			mVideoModel.setImgWidth(mThumbBitmap.getWidth());
		}

		// Must run after the thumbnail fallback, because it reads the image dimensions that the
		// fallback writes into the model.
		calculateScaledSize();
		mPreviewThumb.getLayoutParams().width = scaledSize.x;
		mPreviewThumb.getLayoutParams().height = scaledSize.y;
		mPreviewThumb.setImageBitmap(mThumbBitmap);

		setVideoViewListener();
		mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

		mRecordOkBtn.setOnClickListener(mButtonClickListener);
		mRecordCancelBtn.setOnClickListener(mButtonClickListener);
		mPreViewPlayBtn.setOnClickListener(mButtonClickListener);

		// The "comment" key keeps the draft text between visits; it is removed after a comment is
		// posted.
		mSharedPreferences = mContext.getSharedPreferences(
				"configuration", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		mCommentEditText.setText(mSharedPreferences.getString(
				"comment", ""));
	}

	/**
	 * Compute the video thum size.
	 */
	private void calculateScaledSize() {

		RelativeLayout bottomLayer = (RelativeLayout) findViewById(R.id.bottom_layer);
		RelativeLayout previewCtrl = (RelativeLayout) findViewById(R.id.preview_ctrl);
		getScreenSize();
		// A 0 measure spec is MeasureSpec.UNSPECIFIED, so each layout reports the height it wants
		// before any layout pass has run.
		bottomLayer.measure(0, 0);
		previewCtrl.measure(0, 0);
		bottomHeight = bottomLayer.getMeasuredHeight()
				+ previewCtrl.getMeasuredHeight();

		int videoWidth = mVideoModel.getImgWidth(); // Video real width
		int videoHeight = mVideoModel.getImgHeight();// Video real height
		// Available area is the full width and the screen height minus the controls, e.g. 720x1280
		// with bottomHeight 300 gives 720x980.
		int mWidth = screenWidth;
		int mHeight = screenHeight - bottomHeight;

		// Taller-than-wide images are fitted to the available height; square and wide ones are
		// fitted to the screen width, so mWidth is only used on that path.
		if (videoWidth < videoHeight) {
			// Portrait Mode
			scaledSize = BitmapUtil.getScaledHeightSize(mHeight, videoWidth,
					videoHeight);
		} else {
			// Landscape model
			scaledSize = BitmapUtil.getScaledSize(mWidth, videoWidth,
					videoHeight);
		}

	}

	// 点击视屏画面弹出或收起控制条
	public boolean onTouchEvent(MotionEvent event) {

		// Only ACTION_UP toggles the controller, and every touch event is consumed by returning
		// true.
		if (event.getAction() == MotionEvent.ACTION_UP) {

			if (!isControllerShow) {
				// Pause first and keep the position so that dismissing the popup resumes from the
				// same frame.
				mControlPosition = mVideoView.getCurrentPosition();
				mVideoView.pause();
				isControllerShow = true;
				mPreViewPlayBtn.setVisibility(View.VISIBLE);
				// 处理键盘事件
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(),
						0);

				showController();
				hideControllerDelay();
			} else {
				// Dismissing the popup also runs mPopDismissListener, which restarts playback from
				// mControlPosition.
				hideController();
				mHandler.removeMessages(1);// 取消隐藏MediaController的消息
			}

		}
		return true;
	}

	/**
	 * 为VideoView各种监听器
	 */
	private void setVideoViewListener() {

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Playback stops and a non-cancelable alert is shown; its OK button only stops
				// playback again.
				mVideoView.stopPlayback();
				new AlertDialog.Builder(mContext)
						.setTitle("Sorry")
						.setMessage(
								mContext.getResources().getString(
										R.string.video_play_error))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mVideoView.stopPlayback();

									}
								}).setCancelable(false).show();
				return false;
			}
		});
		/**
		 * videoview 尺寸发生改变回调接口
		 */
		mVideoView.setOnVideoSizeListener(new VideoView.OnVideoSizeListener() {
			public void onVideoSizeChanged() {
				// Any size change re-applies the size from calculateScaledSize so the video
				// matches the thumbnail area.
				setVideoScale(3);
			}
		});
		/**
		 * 准备播放完成监听器
		 */
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				setVideoScale(3);
				int duration = mVideoView.getDuration();
				Log.d("onCompletion", "" + duration);
				// The seek bar max is in milliseconds, so the progress values posted by mHandler
				// use the same unit.
				mSeekBar.setMax(duration);
				// 根据毫秒，把总播放时长转换成分秒
				duration = duration / 1000;
				// Hours are dropped: 125000 ms gives 125 s, shown as "02:05", and 3725 s also
				// shows "02:05".
				int minute = (duration % 3600) / 60;
				int second = duration % 60;
				minute %= 60;
				mDurationTextView.setText(String.format("%02d:%02d", minute,
						second));

				// Playback starts only after preparation, and message 0 then starts the progress
				// polling loop.
				mVideoView.start();
				// 开始更新播放进度
				mHandler.sendEmptyMessage(0);
			}
		});

		/**
		 * 视屏播放完成监听器
		 */
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// After the end the play button is shown again so record_preview_play can reload
				// and replay the video.
				mPreviewThumb.setVisibility(View.GONE);
				mPreViewPlayBtn.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Update video info.
	 */
	private void doComment() {
		// Posting only proceeds when ViewUtil.VerifyFormat accepts the text against a pattern of 0
		// to 140 characters of any kind.
		if (ViewUtil.VerifyFormat(this.mCommentEditText, "[\\S\\s]{0,140}",
				ErrorConstant.COMMENT_LEN, true, null)) {
			// A network type of -1 is treated as no connection; mPostStatus stays false, so the
			// record_right handler stays on this screen.
			if (NetUtil.getNetWorkType(mContext) == -1) {
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.net_error),
						Toast.LENGTH_LONG).show();

			} else {
				if (!mPostStatus) {
					mPostStatus = true;
					post();
				}

			}
		}

	}

	/**
	 * Post comment to profile server.
	 */
	private void post() {

		// With no model, nothing is stored or sent.
		if (mVideoModel != null) {
			/**
			 * Insert video info to select viodeinfo table.
			 */
			ContentValues videoInfo = new ContentValues();
			videoInfo.put("content", mCommentEditText
					.getText().toString());
			videoInfo.put("period",
					mVideoModel.getPeriod());
			videoInfo.put("video_id", this.getIntent()
					.getStringExtra("video_id"));
			videoInfo.put("video_path",
					mVideoModel.getVideoPath());
			videoInfo.put("user_id",
					BeanUtil.getUserInfoByMap().get("id").toString());
			videoInfo
					.put("height", mVideoModel.getImgHeight());
			videoInfo.put("width", mVideoModel.getImgWidth());
			videoInfo.put("type", 2);
			videoInfo.put("convert_type",
					mVideoModel.getConvertype());
			mContext.getContentResolver().insert(
					VideoInfoProvider.CONTENT_URI_VIDEOINFO, videoInfo);
			// Create Upload Video Model info
			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("content", mCommentEditText
					.getText().toString());
			requestParams.put("user_id", BeanUtil
					.getUserInfoByModel().getId());
			requestParams.put("video_id", this.getIntent()
					.getStringExtra("video_id"));
			requestParams.put("convert_type", String
					.valueOf(mVideoModel.getConvertype()));
			Log.d(TAG, "convert_type: "
					+ String.valueOf(mVideoModel.getConvertype()));
			requestParams.put("video_path",
					mVideoModel.getVideoPath());
			requestParams.put("period",
					mVideoModel.getPeriod());
			requestParams.put("width",
					String.valueOf(mVideoModel.getImgWidth()));
			requestParams.put("height",
					String.valueOf(mVideoModel.getImgHeight()));
			// The file map carries the path of the video to send, beside the text fields in
			// requestParams.
			HashMap<String, Object> file = new HashMap<String, Object>();
			file.put("video_path",
					requestParams.get("video_path"));
			// Create Upload Service Intent
			Intent intent = new Intent();
			// "url" is a template with an {id} placeholder, and "url_parms" carries the video id
			// beside it.
			intent.putExtra("id", 2);
			intent.putExtra("url", "https://www.clipshare.example/api/v1/videos/{id}/comments/");
			intent.putExtra("url_parms", this.getIntent()
					.getStringExtra("video_id"));
			intent.putExtra("model", requestParams);
			intent.putExtra("file", file);
			intent.putExtra("user_id", BeanUtil.getUserInfoByModel().getId());
			intent.setClass(mContext, UploadService.class);
			FentanexApplication.getInstance().startService(intent);

			// Closes the discard dialog if it was opened before confirming.
			if (this.mCustomDialog != null) {
				this.mCustomDialog.dismiss();
			}

			// 弹出进度提示框，定义为全局变量，以便在其他地方进行控制
			mProgressDialog = new LoadingProgressDialog(mContext);
			mProgressDialog.show(
					mContext.getResources().getString(R.string.loading_data),
					true);

			mProgressDialog.cancel();

		}

	}

	/**
	 * Saved in onPause and restored in onResume so playback continues where it stopped.
	 */
	private int playedTime;

	@Override
	protected void onPause() {
		playedTime = mVideoView.getCurrentPosition();
		mVideoView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mVideoView.seekTo(playedTime);
		mVideoView.start();
		// The hide timer is only armed if playback actually restarted.
		if (mVideoView.isPlaying()) {
			hideControllerDelay();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here also runs mPopDismissListener before the messages and player are torn
		// down.
		if (mVideoController.isShowing()) {
			mVideoController.dismiss();
		}

		// Both message types are removed so the handler stops polling and hiding once the player
		// is released.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1); // 把定时隐藏MediaController的消息也取消掉
		if (mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
		}
		mVideoView.releaseMediaPlayer();

		super.onDestroy();
	}

	private android.widget.PopupWindow.OnDismissListener mPopDismissListener = new android.widget.PopupWindow.OnDismissListener() {

		// The first dismiss after creation only loads the video path, unless the play button
		// loaded it; playback then begins in onPrepared. Later dismissals resume from the position
		// saved when the controller was opened.
		@Override
		public void onDismiss() {
			if (mFirstFlag) {
				mPreviewThumb.setVisibility(View.GONE);
				mVideoView.setVideoPath(mVideoModel.getVideoPath());
				mFirstFlag = false;
			} else {
				mVideoView.seekTo(mControlPosition);
				mVideoView.start();
			}
			cancelDelayHide();
			mPreviewBackground.setVisibility(View.GONE);
			mPreViewPlayBtn.setVisibility(View.GONE);
			isControllerShow = false;
		}
	};
	/**
	 * 获取设备屏幕宽高
	 */
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		// Full display size in pixels; calculateScaledSize subtracts the bottom controls from the
		// height.
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		controlHeight = 48;
		controlWidth = screenWidth - 10;
	}

	/**
	 * 隐藏MediaController
	 */
	private void hideController() {
		// Does nothing when the popup is already closed, so calling it twice is harmless.
		if (mVideoController.isShowing()) {
			mVideoController.dismiss();
			mPreViewPlayBtn.setVisibility(View.GONE);
			isControllerShow = false;
		}
	}

	/**
	 * 延迟隐藏播放控制栏
	 */
	private void hideControllerDelay() {
		mHandler.sendEmptyMessageDelayed(1, TIME);
	}

	/**
	 * 取消延迟隐藏MediaController的消息
	 */
	private void cancelDelayHide() {
		// Called from onDismiss so a pending hide cannot fire after the controller has already
		// closed.
		mHandler.removeMessages(1);
	}

	/**
	 * 显示MediaController
	 */
	private void showController() {
		mVideoController.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// It is shown at the bottom, then moved up: bottomHeight 300 and controlHeight 48 put it
		// 348 pixels from the bottom, screenWidth minus 10 wide.
		mVideoController.showAtLocation(mVideoView, Gravity.BOTTOM, 0, 0);
		mVideoController.update(0, bottomHeight + this.controlHeight,
				controlWidth, controlHeight);
	}

	/**
	 * 设置视频大小
	 * 
	 * @param mode
	 */
	private void setVideoScale(int mode) {

		switch (mode) {

		// 3 is the only handled scale mode; it applies the size from calculateScaledSize. Other
		// values do nothing.
		case 3:
			mVideoView.setVideoScale(scaledSize.x, scaledSize.y);
			break;

		}

	}

	/**
	 * 显示dialog.
	 */
	private void showCustomDialog() {
		// 设置 conmment layout
		this.mCustomDialog = new Dialog(this, R.style.floag_dialog);
		final LayoutInflater inflater = LayoutInflater.from(this);
		final View layoutCommentDialog = inflater.inflate(
				R.layout.view_dialog_comment, null);
		// 弹框标题和描述
		TextView textTitleTv = (TextView) layoutCommentDialog
				.findViewById(R.id.title_tv);
		textTitleTv.setText(mContext.getResources().getString(
				R.string.dialog_comment_title));
		TextView textDescTv = (TextView) layoutCommentDialog
				.findViewById(R.id.desc_tv);
		textDescTv.setText(mContext.getResources().getString(
				R.string.dialog_comment_desc));
		mLoginCancelBtn = (Button) layoutCommentDialog
				.findViewById(R.id.btn_cancel);
		mLoginOkBtn = (Button) layoutCommentDialog.findViewById(R.id.btn_ok);
		mLoginCancelBtn.setText(mContext.getResources().getString(
				R.string.btn_cancel));
		mLoginOkBtn.setText(mContext.getResources().getString(R.string.btn_ok));
		mLoginCancelBtn.setOnClickListener(mButtonClickListener);
		mLoginOkBtn.setOnClickListener(mButtonClickListener);
		// 显示弹框
		mCustomDialog.show();
		mCustomDialog.setContentView(layoutCommentDialog);
	}

	/**
	 * Clear the video thumbnail and record data, initialize all data.
	 */
	private void clearRecordData() {

		/**
		 * Release be used data then jump to record view.
		 */
		mVideoView.releaseMediaPlayer();
		FileUtil.deleteVideoFiles(ComMsg.mVideoThumbs);
		FileUtil.deleteFile(mVideoModel.getVideoPath());
		if (mCustomDialog != null && mCustomDialog.isShowing()) {
			mCustomDialog.dismiss();
		}
		// Go back to the record page.
		Intent intent = new Intent(mContext, RecordActivity.class);
		intent.putExtra("comment_video",
				getIntent().getBooleanExtra("comment_video", false));
		intent.putExtra("video_id", this.getIntent().getStringExtra("video_id"));
		intent.putExtra("video",
				mContext.getIntent().getSerializableExtra("video"));
		startActivity(intent);
		VideoPreviewActivity.this.finish();

	}

	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_ok:
				clearRecordData();
				break;
			case R.id.btn_cancel:
				mCustomDialog.dismiss();
				break;
			case R.id.record_cancel:
				showCustomDialog();

				break;
			case R.id.record_right:
				// The comment_video extra chooses between posting a comment and going on to the
				// upload info page.
				if (getIntent().getBooleanExtra("comment_video", false)) {
					doComment();
					// If validation or the network check failed, mPostStatus is still false and
					// the user stays here to retry.
					if (!mPostStatus) break;
					mEditor.remove("comment");
					mEditor.commit();
					Intent toCommentintent = new Intent(mContext,
							CommentActivity.class);
					toCommentintent.putExtra("id", getIntent()
							.getStringExtra("video_id"));
					toCommentintent.putExtra("comment_video", true);
					toCommentintent.putExtra("video", mContext.getIntent()
							.getSerializableExtra("video"));
					toCommentintent.putExtra("upload_video", mVideoModel);
					// CLEAR_TOP returns to an existing CommentActivity in the task and clears the
					// activities above it.
					toCommentintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(toCommentintent);
					VideoPreviewActivity.this.finish();
				} else {
					// Go to the upload video information page.
					if (mThumbBitmap == null) {
						mImageCache.addBitmapToCache(mVideoModel.getImgPath(),
								mThumbBitmap);
					}
					Intent intent = new Intent(mContext,
							UploadVideoInfoActivity.class);
					Bundle bundle = new Bundle();
					// The model carries the thumbnail dimensions written in onCreate when the
					// fallback thumbnail was made.
					bundle.putSerializable("upload_video", mVideoModel);
					intent.putExtras(bundle);
					startActivity(intent);
					VideoPreviewActivity.this.finish();
				}
				break;
			case R.id.record_preview_play:
				mPreViewPlayBtn.setVisibility(View.GONE);
				mPreviewThumb.setVisibility(View.GONE);
				mPreviewBackground.setVisibility(View.GONE);
				// Loading the path here stops any current playback, and clearing mFirstFlag makes
				// later popup dismissals resume instead of reloading.
				if (mVideoModel.getVideoPath() != null) {
					mVideoView.stopPlayback();
					mVideoView.setVideoPath(mVideoModel.getVideoPath());
					mFirstFlag = false;
				}
				break;
			case R.id.comment_et:
				// 处理键盘事件
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The controller is hidden only when the keyboard was actually shown for the
				// comment field.
				if (imm.showSoftInput(mCommentEditText, 0)) {
					hideController();
					mHandler.removeMessages(1);// 取消隐藏MediaController的消息
				}
				break;

			}
		}
	};

	/**
	 * 播放进度条滑动监听器
	 */
	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekbar, int nPos, boolean fromUser) {
			// Only user drags seek; the handler's setProgress calls pass fromUser as false, so
			// they never trigger a seek.
			if (fromUser) {
				mVideoView.seekTo(nPos);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// 开始拖动进度条时，取消隐藏MediaController的消息
			mHandler.removeMessages(1);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 停止拖动进度条时，重新启动隐藏MediaController的消息
			mHandler.sendEmptyMessageDelayed(1,
					TIME);
		}

	};

	/**
	 * Back key event listener.
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always clears the recording and returns to the record page; other keys return
		// false, so they are reported as unhandled.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearRecordData();
			result = true;
		}
		return result;
	}

	/**
	 * Message 0 updates progress and re-posts itself; message 1 hides the controller.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int position = mVideoView.getCurrentPosition();
			switch (msg.what) {
			case 0:
				// While the position is within the duration, the bar and the text are updated and
				// message 0 is re-posted at once, e.g. 65400 ms shows "01:05"; past the end,
				// playback pauses and the loop stops.
				if (position <= mVideoView.getDuration()) {
					mSeekBar.setProgress(position);
					mSeekBar.setSecondaryProgress(0);
					position = position / 1000;
					int minute = (position % 3600) / 60;
					int second = position % 60;
					{
						minute %= 60;
						mPlayedTextView.setText(String.format("%02d:%02d",
								minute, second));
					}
					mHandler.sendEmptyMessage(0);
				} else {
					mVideoView.pause();
				}
				break;
			case 1:

				hideController();
				break;
			}
			super.handleMessage(msg);
		}

	};

}
