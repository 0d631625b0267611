/*
 * Records video from the camera with a countdown, zoom, flash, color-effect and camera-switch
 * controls, then hands the result to the next screen. onCreate opens the camera through
 * getCameraInstance, puts a RecordSurfaceView in the preview frame and wires the listeners. A
 * capture click sends message 3 to mHandler, which prepares and starts a MediaRecorder on the
 * unlocked camera and then posts message 0 once a second to count mVideoRecordTime down from 180.
 * Stopping by the capture button, by reaching zero or by onPause goes through setRecordData, which
 * fills mVideoModel and starts the next activity. Confirming the cancel dialog goes through
 * clearRecordData, which deletes the recorded files instead. The flow shares isRecording, count,
 * mVideoRecordTime and the static ComMsg.mVideoThumbs map.
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.OnZoomChangeListener;
import android.hardware.Camera.Parameters;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.fentanex.android.R;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.adapter.FilterAdapter;
import com.fentanex.android.util.FileUtil;
import com.fentanex.android.util.RecordUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.RecordSurfaceView;
import com.fentanex.android.widget.ScrollViewContainer;
import com.fentanex.android.widget.VerticalSeekBar;
import com.fentanex.android.widget.support.CameraManager;
import com.fentanex.android.widget.support.JpegPreviewCallback;
import com.fentanex.android.widget.support.VideoRecordingProfile;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class RecordActivity extends FragmentActivity {

	private static final String TAG = RecordActivity.class.getSimpleName();

	// record
	private ImageButton mCaptureBtn;
	private ImageButton mCameraChangeBtn;
	private ImageButton mBackBtn;
	private ImageButton mSelectBtn;
	private ImageButton mFlashButton;
	private Camera mCamera;
	private TextView mZoomTextView;
	private TextView mCaptureTime;
	private RecordSurfaceView mCameraSurfaceView;
	private FrameLayout mCameraPreview;
	private SeekBar mRecordProgressBar;
	private VerticalSeekBar mZoomSeekBar;
	private RelativeLayout mZoomControlsContainer;
	private VideoModel mVideoModel = new VideoModel();
	private JpegPreviewCallback mJpegPreviewCallback = new JpegPreviewCallback();

	private Button mCameraFilterBtn;
	private ScrollViewContainer mFilterGallery;

	/**
	 * min and sec are the minutes and seconds of mVideoRecordTime, recomputed on each tick for the
	 * time label.
	 */
	private int min;
	private int sec;
	private Activity mContext;
	/**
	 * Set once the user stops a recording with the capture button; later capture clicks then only
	 * disable the button.
	 */
	private boolean isRecordButtonClick = false;
	private boolean isFilterShow = false;
	/**
	 * Creation time in milliseconds; capture clicks within 2000 ms of it are ignored.
	 */
	private long time;
	private int mMaxZoom;
	private int mZoomValue;
	private boolean isShowControl = false;
	private boolean isRecording = false;
	/**
	 * Total length in seconds; minus the remaining mVideoRecordTime it gives the elapsed time,
	 * e.g. 180 - 150 = 30 seconds.
	 */
	private int mMaxRecordTime = 180;
	/**
	 * Remaining seconds, decremented by each message-0 tick and used as the progress bar value.
	 */
	private int mVideoRecordTime = 180;
	/**
	 * Number of one-second ticks so far. Stopping needs at least 5 and discarding needs at least
	 * 2.
	 */
	private int count = 0;
	private TextView mRecordWarning;
	private AnimationDrawable mRecordButtonAnimation;
	private MediaRecorder mMediaRecorder;
	private RecordUtil mRecordUtil;
	/**
	 * May be replaced by whatever id CameraManager reports after each open in getCameraInstance.
	 */
	private int mCameraId = CameraInfo.CAMERA_FACING_BACK;
	private Dialog mCustomDialog;
	private Button mLoginCancelBtn;
	private Button mLoginOkBtn;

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
		/** 
		 * 录制视频时保持屏幕常亮
		 *  */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mContext = this;
		mRecordUtil = new RecordUtil(mContext);
		time = System.currentTimeMillis();
		setContentView(R.layout.activity_record_video);
		mRecordWarning = (TextView) findViewById(R.id.wrring_msg);
		mCaptureBtn = (ImageButton) findViewById(R.id.capture_image_button);
		mCaptureTime = (TextView) findViewById(R.id.capture_time);
		mCameraChangeBtn = (ImageButton) findViewById(R.id.camera_change_button);
		mFlashButton = (ImageButton) findViewById(R.id.video_flash_setting);
		mSelectBtn = (ImageButton) findViewById(R.id.local_select_button);
		mBackBtn = (ImageButton) findViewById(R.id.video_back_button);
		mRecordProgressBar = (SeekBar) findViewById(R.id.record_progress_bar);
		mZoomSeekBar = (VerticalSeekBar) findViewById(R.id.zoom_seek_bar);
		mZoomTextView = (TextView) findViewById(R.id.zoom_vale_text_view);
		mZoomControlsContainer = (RelativeLayout) findViewById(R.id.zoom_controls_container);
		mCameraPreview = (FrameLayout) findViewById(R.id.camera_preview);

		View filterView = findViewById(R.id.filter_view);
		mFilterGallery = (ScrollViewContainer) filterView.findViewById(R.id.scroll_view_container);
		mCameraFilterBtn = (Button) filterView.findViewById(R.id.camera_filter_button);

		mRecordUtil.initAnimation();

		// When the camera fails to open, the surface view and the capture, zoom and switch
		// listeners are not set up. mCameraSurfaceView then stays null, which onResume checks.
		mCamera = getCameraInstance();
		if (mCamera == null) {
			ViewUtil.showToast(mContext, Gravity.CENTER, R.string.record_open_error);
		} else {
			mCameraSurfaceView = new RecordSurfaceView(this, mCamera);
			mCameraPreview.addView(mCameraSurfaceView);
			showFilterControl();
			mCameraSurfaceView.setOnClickListener(mPreviewClickListener);
			mCaptureBtn.setOnClickListener(capture_listener);
			mZoomSeekBar.setOnSeekBarChangeListener(seekbarChangeListener);
			mCameraChangeBtn.setOnClickListener(mButtonOnClickListener);
		}
		// The bar starts full (180 of 180) and shrinks as the tick lowers mVideoRecordTime.
		mRecordProgressBar.setMax(mVideoRecordTime);
		mRecordProgressBar.setProgress(mVideoRecordTime);
		mBackBtn.setOnClickListener(mButtonOnClickListener);
		mSelectBtn.setOnClickListener(mButtonOnClickListener);
		mFlashButton.setOnClickListener(mButtonOnClickListener);
		mCameraFilterBtn.setOnClickListener(mButtonOnClickListener);
		mRecordUtil.initImageCache();
		// Starts each creation with an empty thumbnail map; setRecordData reads its key 0 as the
		// cover image.
		ComMsg.mVideoThumbs = new HashMap<Integer, String>();
	}

	/**
	 * 显示相机所有控制
	 */
	private void showControl() {
		// 判断打开的摄像头是否支持Zoom
		if (CameraManager.isSupportZoom(mCamera)) {
			mZoomControlsContainer.setVisibility(View.VISIBLE);
			mZoomControlsContainer.setFocusable(true);
		} else {
			mZoomControlsContainer.setVisibility(View.GONE);
		}
		// 是否是多个摄像头，多个时 显示切换摄像头按钮
		if (!isRecording && !CameraManager.isSingleOrNoCamera()) {
			mCameraChangeBtn.setVisibility(View.VISIBLE);
		}
		// 是否支持闪光灯
		if (CameraManager.isSupportFlash(mCamera, mCameraId)) {
			mFlashButton.setVisibility(View.VISIBLE);
		} else {
			mFlashButton.setVisibility(View.GONE);
		}
		// Read by mPreviewClickListener to decide whether a preview tap shows or hides the
		// controls.
		isShowControl = true;
	}

	/**
	 * 隐藏所有控制
	 */
	private void hideControl() {
		mZoomControlsContainer.setVisibility(View.GONE);
		mCameraChangeBtn.setVisibility(View.GONE);
		mFlashButton.setVisibility(View.GONE);
		isShowControl = false;
	}

	/**
	 * 显示视频滤镜控制
	 */
	private void showFilterControl() {
		// Cleared first so repeated calls from onResume and the camera switch do not stack
		// adapters.
		mFilterGallery.removeAllViews();
		if (mCamera != null) {
			List<String> filterStrings = CameraManager.getSupportedColorEffects(mCamera);
			// Without supported color effects, both the filter button and the gallery are hidden.
			if (filterStrings != null && filterStrings.size() > 0) {
				mCameraFilterBtn.setVisibility(View.VISIBLE);
				mFilterGallery.setAdapter(new FilterAdapter(filterStrings, mContext, mCamera));
			} else {
				mCameraFilterBtn.setVisibility(View.GONE);
				mFilterGallery.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 清除录制数据
	 */
	private void clearRecordData() {
		isRecording = false;
		// Same shutdown order as setRecordData: stop the recorder, cancel pending ticks, stop
		// thumbnail capture, then release the recorder, which relocks the camera.
		mMediaRecorder.stop();
		mHandler.removeMessages(0);
		mJpegPreviewCallback.setRecordFlag(false);
		releaseMediaRecorder();
		mCustomDialog.dismiss();
		// Deletes the recorded video and every thumbnail file listed in ComMsg.mVideoThumbs.
		FileUtil.deleteFile(mRecordUtil.getRecordVideoPath());
		FileUtil.deleteVideoFiles(ComMsg.mVideoThumbs);
		// The "comment_video" extra decides the exit. If set, this screen just finishes; otherwise
		// it opens DashboardActivity, forwarding TAG, id and index, each defaulting to 0.
		if (getIntent().getBooleanExtra("comment_video", false)) {
			finish();
		} else {
			Intent mIntent = new Intent(mContext, DashboardActivity.class);
			mIntent.putExtra("TAG", mContext.getIntent().getIntExtra("TAG", 0));
			mIntent.putExtra("id", mContext.getIntent().getIntExtra("id", 0));
			mIntent.putExtra("index", mContext.getIntent().getIntExtra("index", 0));
			startActivity(mIntent);
			finish();
		}
	}

	/**
	 * 结束录制，保存视频信息并跳转到下一个界面
	 */
	private void setRecordData() {
		isRecording = false;
		mMediaRecorder.stop();
		mHandler.removeMessages(0);
		mJpegPreviewCallback.setRecordFlag(false);
		releaseMediaRecorder();
		mVideoModel.setVideoPath(mRecordUtil.getRecordVideoPath());
		mVideoModel.setImgHeight(ComMsg.CATCH_THUMBNAILS_HEIGHT);
		mVideoModel.setImgWidth(ComMsg.CATCH_THUMBNAILS_WIDTH);
		mVideoModel.localSetThumbsTempCount(mJpegPreviewCallback.getCurrentThumbNum());
		// Period comes from elapsed seconds; with 150 remaining it is built from 180 - 150 = 30.
		mVideoModel.setPeriod(StringUtil.setRecordTime(mMaxRecordTime - mVideoRecordTime));

		// When the preview callback captured no thumbnails, a frame is taken from the video file
		// itself, with a bundled drawable used if that returns null.
		if (mJpegPreviewCallback.getCurrentThumbNum() == 0) {
			Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(mVideoModel.getVideoPath(), Thumbnails.MINI_KIND);
			if (thumbnail == null) {
				thumbnail = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.no_thumbnails_img);
			}
			// For convertype 1 or 3, the larger side becomes the height. A 320x240 frame gives
			// height 320 and width 240; other types keep the frame's own sizes.
			if (mVideoModel.getConvertype() == 1 || mVideoModel.getConvertype() == 3) {
				mVideoModel.setImgHeight(Math.max(thumbnail.getHeight(), thumbnail.getWidth()));
				mVideoModel.setImgWidth(Math.min(thumbnail.getHeight(), thumbnail.getWidth()));
			} else {
				mVideoModel.setImgHeight(thumbnail.getHeight());
				mVideoModel.setImgWidth(thumbnail.getWidth());
			}
			// Name built from a prefix and SystemUtil.getRecordTime(), stored under key 0 and
			// cached with the bitmap so the next line reads it back.
			String imgpath = "fentanex" + SystemUtil.getRecordTime() + ".jpg";
			ComMsg.mVideoThumbs.put(0, imgpath);
			mRecordUtil.getImageCache().addBitmapToCache(ComMsg.mVideoThumbs.get(0), thumbnail);
		}
		mVideoModel.setImgPath(ComMsg.mVideoThumbs.get(0));
		Log.d(TAG, mVideoModel.getConvertype() + "");
		Bundle mBundle = new Bundle();
		Intent intent = new Intent();
		// Comment-video recordings go to VideoPreviewActivity with the original "video" extra;
		// others go to UploadVideoInfoActivity with TAG, id and index forwarded.
		if (getIntent().getBooleanExtra("comment_video", false)) {
			intent.setClass(mContext, VideoPreviewActivity.class);
			intent.putExtra("video", mContext.getIntent().getSerializableExtra("video"));
		} else {
			intent.setClass(mContext, UploadVideoInfoActivity.class);
			intent.putExtra("TAG", mContext.getIntent().getIntExtra("TAG", 0));
			intent.putExtra("id", mContext.getIntent().getIntExtra("id", 0));
			intent.putExtra("index", mContext.getIntent().getIntExtra("index", 0));
		}
		mBundle.putSerializable("upload_video", mVideoModel);
		// Both destinations also receive the comment flag and the "video_id" string from the
		// incoming intent.
		intent.putExtra("comment_video", getIntent().getBooleanExtra("comment_video", false));
		intent.putExtra("video_id",getIntent().getStringExtra("video_id"));
		intent.putExtras(mBundle);
		startActivity(intent);
		finish();
	}

	/**
	 * 配置 MediaRecorder，成功时返回 true
	 */
	private boolean prepareMediaRecorder() {
		boolean prepared = true;
		mJpegPreviewCallback.setThumbDir(mRecordUtil.getVideoThumbsPath());
		mJpegPreviewCallback.setThumbsImageCache(mRecordUtil.getImageCache());
		// A leftover recorder is reset before a new one replaces the field.
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
		}
		mMediaRecorder = new MediaRecorder();
		// MediaRecorder can only drive the camera after unlock; releaseMediaRecorder relocks it.
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);
		// MediaRecorder requires the audio and video sources to be set before the profile
		// configures format and encoders.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		VideoRecordingProfile recordingProfile = new VideoRecordingProfile(mCameraId);
		recordingProfile.configureMediaRecorder(mMediaRecorder);
		// The output path is derived from the profile's file format and read back for
		// setOutputFile and later for setRecordData.
		mRecordUtil.setRecordVidePath(recordingProfile.getOutPutFileFormat());
		mMediaRecorder.setOutputFile(mRecordUtil.getRecordVideoPath());
		// Limits the file to 23,000,000 bytes.
		mMediaRecorder.setMaxFileSize(23000000);
		mMediaRecorder.setPreviewDisplay(mCameraSurfaceView.getHolder().getSurface());
		// Both branches register the orientation listener for mCameraId and use its current
		// orientation as the orientation hint; only the log order differs.
		if (mCameraId == CameraManager.getBackCameraId()) {
			mJpegPreviewCallback.setOrientationEventListener(mContext, mCameraId);
			Log.d(TAG, "mJpegPreviewCallback.getCurrentOrientation(): " + mJpegPreviewCallback.getCurrentOrientation());
			mMediaRecorder.setOrientationHint(mJpegPreviewCallback.getCurrentOrientation());
		} else {
			mJpegPreviewCallback.setOrientationEventListener(mContext, mCameraId);
			mMediaRecorder.setOrientationHint(mJpegPreviewCallback.getCurrentOrientation());
			Log.d(TAG, "mJpegPreviewCallback.getCurrentOrientation(): " + mJpegPreviewCallback.getCurrentOrientation());
		}
		// Stored so setRecordData can choose how to assign thumbnail height and width.
		mVideoModel.setConvertype(mJpegPreviewCallback.getVideoCovertype());
		// If prepare throws either exception, the recorder is released, the camera is relocked and
		// false is returned; handler case 3 then shows a toast.
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			releaseMediaRecorder();
			prepared = false;
			Log.e(TAG, e.toString());
		} catch (IOException e) {
			releaseMediaRecorder();
			prepared = false;
			Log.e(TAG, e.toString());
		}
		return prepared;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A recording in progress is saved and handed over rather than left running while paused.
		if (isRecording) {
			setRecordData();
		}
		releaseCamera();
		// This flag tells onResume to reopen the camera. mCameraSurfaceView is null if the camera
		// failed to open in onCreate, and then onResume opens none.
		CameraManager.setCameraPause(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is reopened only when the pause flag is set and a preview view exists from
		// onCreate.
		if (CameraManager.isCameraPause()) {
			if (CameraManager.getCameraCount() > 0 && mCameraSurfaceView != null) {
				mCamera = getCameraInstance();
				mCameraSurfaceView.initCameraPreview(mCamera);
				// If still marked as recording, the recording is reported as out of storage and
				// the flag is cleared.
				if (isRecording) {
					ViewUtil.showToast(mContext, Gravity.CENTER, R.string.out_of_storage);
					isRecording = false;
				}
				showFilterControl();
			}
		}
	}

	/**
	 * Builds a yes/no dialog. Both buttons go to mButtonOnClickListener by id: yes discards the
	 * recording, no dismisses the dialog.
	 */
	private void showCustomDialog() {
		mCustomDialog = new Dialog(this, R.style.StyledDialog);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.login_custom_dialog, null);
		TextView dialogTitle = (TextView) dialogView.findViewById(R.id.custon_dialog_title);
		dialogTitle.setText(mContext.getResources().getString(R.string.tips));
		TextView dialogDes = (TextView) dialogView.findViewById(R.id.custon_dialog_des);
		dialogDes.setText(mContext.getResources().getString(R.string.cancel_record_videos));
		mLoginCancelBtn = (Button) dialogView.findViewById(R.id.login_custom_cancel_button);
		mLoginOkBtn = (Button) dialogView.findViewById(R.id.login_custom_ok_button);
		mLoginCancelBtn.setText(mContext.getResources().getString(R.string.no));
		mLoginOkBtn.setText(mContext.getResources().getString(R.string.yes));
		mLoginCancelBtn.setOnClickListener(mButtonOnClickListener);
		mLoginOkBtn.setOnClickListener(mButtonOnClickListener);
		mCustomDialog.show();
		mCustomDialog.setContentView(dialogView);
	}

	/**
	 * 获取相机实例
	 */
	private Camera getCameraInstance() {
		// The camera manager may open a different camera than requested, so mCameraId is taken
		// from it afterward.
		Camera c = CameraManager.getCameraInstance(mCameraId);
		mCameraId = CameraManager.getCameraId();
		if (c != null) {
			// The zoom seek bar range is set to 0..max zoom of the opened camera.
			mMaxZoom = c.getParameters().getMaxZoom();
			mZoomSeekBar.setMax(mMaxZoom);
			c.setZoomChangeListener(onZoomChangeListener);
			// 判断camera是否支持闪光灯
			if (c.getParameters().getFlashMode() == null) {
				mFlashButton.setVisibility(View.GONE);
			}
			// The previous orientation listener is disabled before a new one is registered, so
			// only the current camera's listener runs.
			if (mJpegPreviewCallback.getOrientationEventListener() != null) {
				mJpegPreviewCallback.getOrientationEventListener().disable();
			}
			// 注册方向监听器
			mJpegPreviewCallback.setOrientationEventListener(mContext, mCameraId);
		}
		return c;
	}

	/**
	 * Does nothing when no recorder exists, so a failed prepare followed by another release does
	 * not touch the camera.
	 */
	private void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			/**
			 * 与 prepareMediaRecorder 中的 unlock 成对出现，
			 * 重新加锁并连接相机
			 */
			mCamera.lock();
			try {
				// Reconnect reacquires the camera for this process after MediaRecorder used it.
				mCamera.reconnect();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	/**
	 * Guarded by the null check and nulling mCamera, so onPause followed by onDestroy releases
	 * only once.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			if (mJpegPreviewCallback.getOrientationEventListener() != null) {
				mJpegPreviewCallback.getOrientationEventListener().disable();
			}
			CameraManager.releaseCamera();
			mCamera = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while recording asks for confirmation; otherwise it exits the same way as the back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isRecording) {
				showCustomDialog();
			} else {
				if (getIntent().getBooleanExtra("comment_video", false)) {
					finish();
				} else {
					Intent mIntent = new Intent(mContext, DashboardActivity.class);
					mIntent.putExtra("TAG", mContext.getIntent().getIntExtra("TAG", 0));
					mIntent.putExtra("id", mContext.getIntent().getIntExtra("id", 0));
					mIntent.putExtra("index", mContext.getIntent().getIntExtra("index", 0));
					startActivity(mIntent);
					finish();
				}

			}
		}
		// Returns false for every key and never calls super.onKeyDown.
		return false;
	}

	private View.OnClickListener mPreviewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A preview tap toggles the zoom, flash and switch controls, only while a camera is
			// open.
			if (mCamera != null) { // 判断相机是否打开
				if (!isShowControl) {
					showControl();
				} else {
					hideControl();
				}
			}
		}
	};

	/**
	 * 处理录制计时、缩放和开始录制
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Tick: the next tick is queued before anything else, so the chain runs once a second
			// until removeMessages(0) in setRecordData or clearRecordData ends it.
			case 0:
				mHandler.sendEmptyMessageDelayed(0, 1000);
				mVideoRecordTime--;
				// At zero, setRecordData stops recording and removes the tick just queued above.
				if (mVideoRecordTime <= 0) {
					setRecordData();
				}
				// With 125 seconds remaining, min is 2 and sec is 5, shown through timeFormat.
				min = mVideoRecordTime / 60;
				sec = mVideoRecordTime % 60;
				mCaptureTime.setText(mRecordUtil.timeFormat(min) + ":" + mRecordUtil.timeFormat(sec));
				mRecordProgressBar.setProgress(mVideoRecordTime);
				// The current second is passed to the preview callback.
				mJpegPreviewCallback.setSecond(sec);
				count++;
				break;
			// Zoom: applies the value from the seek bar to the camera parameters.
			case 2:
				if (CameraManager.isSupportZoom(mCamera)) {
					DecimalFormat df = new DecimalFormat("#0.0");
					Parameters mParameters = mCamera.getParameters();
					mZoomValue = msg.getData().getInt("zoomValue");
					mParameters.setZoom(mZoomValue);
					mCamera.setParameters(mParameters);
					/** 倍率加 1，目的是不显示 0 倍的状态 **/
					mZoomTextView.setText(String.valueOf(df.format((float) mZoomValue / mMaxZoom + 1)) + "X");
				}
				break;
			// Start: recording begins only if prepareMediaRecorder succeeds.
			case 3:
				if (prepareMediaRecorder()) {
					try {
						mMediaRecorder.start();
						min = mVideoRecordTime / 60;
						sec = mVideoRecordTime % 60;
						// Thumbnail numbering restarts at 0 for each recording.
						mJpegPreviewCallback.setCurrentThumbNum(0);
						mCaptureTime.setVisibility(View.VISIBLE);
						mRecordProgressBar.setVisibility(View.VISIBLE);
						// First tick is one second after start, so count reaches 5 after about
						// five seconds.
						mHandler.sendEmptyMessageDelayed(0, 1000);
						// The preview callback gets frames while the record flag is true and
						// captures thumbnails from them.
						mCamera.setPreviewCallback(mJpegPreviewCallback);
						mJpegPreviewCallback.setRecordFlag(true);
						isRecording = true;
						mCaptureBtn.setBackgroundResource(R.anim.pause_animation);
						mRecordButtonAnimation = (AnimationDrawable) mCaptureBtn.getBackground();
						mRecordButtonAnimation.start();
						mRecordWarning.setVisibility(View.GONE);
						mCameraChangeBtn.setVisibility(View.GONE);
						mZoomControlsContainer.setVisibility(View.GONE);
						mFlashButton.setVisibility(View.GONE);
						// Before Ice Cream Sandwich, the filter controls are also hidden while
						// recording.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							mCameraFilterBtn.setVisibility(View.GONE);
							mFilterGallery.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						ViewUtil.showToast(mContext, Gravity.CENTER, R.string.record_open_exception);
					}
				} else {
					ViewUtil.showToast(mContext, Gravity.CENTER, R.string.record_open_exception);
				}
			}
		};
	};
	/*
	 * Zoom 变化监听，仅输出日志
	 */
	private OnZoomChangeListener onZoomChangeListener = new OnZoomChangeListener() {
		@Override
		public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
			Log.i("OnZoomChangeListener", "OnZoomChangeListener");
		}
	};

	/*
	 * 
	 * 拖动Zoom中的区域中不断被执行
	 */
	private OnSeekBarChangeListener seekbarChangeListener = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.i("onProgressChanged", "onProgressChanged:  " + progress);
			Message mMessage = new Message();
			mMessage.getData().putInt("zoomValue", progress);
			mMessage.what = 2;
			mHandler.sendMessage(mMessage);
		}
	};

	private View.OnClickListener capture_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing happens without usable storage, a running preview and 2 seconds since
			// creation.
			if (FileUtil.checkStorage(mContext)) {
				if (mCameraSurfaceView.isCameraPreview() && (System.currentTimeMillis() - time) > 2000) {
					if (isRecording) {
						// Stopping is refused until at least 5 ticks have passed.
						if (count >= 5) {
							isRecordButtonClick = true;
							setRecordData();
						} else {
							ViewUtil.showToast(mContext, Gravity.CENTER, R.string.record_time_too_short);
						}
					} else if (isRecordButtonClick) {
						mCaptureBtn.setClickable(false);
					} else {
						// 重置缩略图尺寸后开始录制
						ComMsg.CATCH_THUMBNAILS_HEIGHT = 0;
						ComMsg.CATCH_THUMBNAILS_WIDTH = 0;
						// Recording is started asynchronously through handler message 3.
						if (mCamera != null) {
							mHandler.sendEmptyMessage(3);
						}
					}
				}
			}
		}
	};

	View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Toggles between the back and front camera ids. If the new camera fails to open,
			// break skips the control refresh below.
			case R.id.camera_change_button:
				if (!isRecording) {
					if (mCameraId == CameraManager.getBackCameraId()) {
						mCameraChangeBtn.setImageResource(R.drawable.camera_toggle_front_button);
						mCameraId = CameraManager.getFrontCameraId();
						mCamera = getCameraInstance();
						if (mCamera == null) {
							ViewUtil.showToast(mContext, Gravity.CENTER, R.string.record_open_error);
							break;
						}
						mCameraSurfaceView.switchCamera(mCamera);
					} else {
						mCameraChangeBtn.setImageResource(R.drawable.camera_toggle_back_button);
						mCameraId = CameraManager.getBackCameraId();
						mCamera = getCameraInstance();
						if (mCamera == null) {
							ViewUtil.showToast(mContext, Gravity.CENTER, R.string.record_open_error);
							break;
						}
						mCameraSurfaceView.switchCamera(mCamera);
					} // else
				} // if(!isRecording){
				// Runs even while recording; showControl then leaves the switch button hidden but
				// may show zoom and flash.
				showFilterControl();
				showControl();
				break;
			case R.id.camera_filter_button:
				if (!isFilterShow) {
					Animation mFilterAnimation = AnimationUtils.loadAnimation(mContext, R.anim.filter_show_animation);
					mFilterGallery.setVisibility(View.VISIBLE);
					mFilterGallery.startAnimation(mFilterAnimation);
					isFilterShow = true;
				} else {
					mFilterGallery.setVisibility(View.GONE);
					isFilterShow = false;
				}
				break;
			case R.id.video_flash_setting:
				mFlashButton.setBackgroundDrawable(null);
				if (mCamera == null) {
					ViewUtil.showToast(mContext, Gravity.CENTER, R.string.record_open_error);
					break;
				}
				Parameters params = mCamera.getParameters();
				String flashMode = params.getFlashMode();
				String flashModeValue = null;
				// Only toggles between off and torch; other modes stay as they are, though
				// setParameters is still called.
				if (flashMode == null) {
					ViewUtil.showToast(mContext, Gravity.CENTER, R.string.no_camera_flash);
				} else if (flashMode.equals(Parameters.FLASH_MODE_OFF)) {
					mFlashButton.setImageResource(R.drawable.flash_on_button);
					flashModeValue = Parameters.FLASH_MODE_TORCH;
				} else if (flashMode.equals(Parameters.FLASH_MODE_TORCH)) {
					mFlashButton.setImageResource(R.drawable.flash_off_button);
					flashModeValue = Parameters.FLASH_MODE_OFF;
				}
				if (flashModeValue != null) {
					params.setFlashMode(flashModeValue);
				}
				mCamera.setParameters(params);
				break;
			case R.id.local_select_button:
				// Opens local video selection without finishing this screen.
				Intent intent = new Intent(mContext, SelectLocalVideoActivity.class);
				startActivity(intent);
				break;
			case R.id.video_back_button:
				if (!isRecording) {
					if (getIntent().getBooleanExtra("comment_video", false)) {
						finish();
					} else {
						Intent mIntent = new Intent(mContext, DashboardActivity.class);
						mIntent.putExtra("TAG", mContext.getIntent().getIntExtra("TAG", 0));
						mIntent.putExtra("id", mContext.getIntent().getIntExtra("id", 0));
						mIntent.putExtra("index", mContext.getIntent().getIntExtra("index", 0));
						startActivity(mIntent);
						finish();
					}
				} else {
					showCustomDialog();
				}
				break;
			case R.id.login_custom_ok_button:
				// Discard needs at least 2 ticks; before that, yes leaves the dialog open and does
				// nothing.
				if (count >= 2) {
					clearRecordData();
				}
				break;
			case R.id.login_custom_cancel_button:
				mCustomDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
}
