/*
 * Plays one video given in the launching Intent as a serialized VideoModel, with a bottom control
 * popup (play/pause, seek bar, played and total time, volume) and a top popup holding a back
 * button that shows the title or a status. onCreate wires views and listeners and hands the path
 * to the VideoView; once the player is prepared, onPreparedListener starts playback and posts
 * message 0, after which mHandler drives the UI: 0 refreshes progress every 100 ms, 1 hides the
 * controls, 5 waits for buffering and 6 hides the loading view. The touch, button, seek-bar and
 * lifecycle callbacks share flags such as isPaused, isControllerShow, isSilent and playedTime.
 * onPause saves the position in playedTime and onResume seeks back to it.
 */
package com.fentanex.android.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.TimeWatch;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.util.NetUtil;
import com.fentanex.android.util.PlayerUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.widget.VideoView;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.concurrent.TimeUnit;

/**
 * 视频播放类
 * 
 */
public class VideoPlayerActivity extends Activity implements OnClickListener {
	private static final String TAG = VideoPlayerActivity.class.getSimpleName();

	private FrameLayout mVideoContainer;
	private PopupWindow mVideoController;
	private View mControlView;

	private VideoView mVideoView;
	
	private ProgressDialog mProgressDialog;
	
	private AudioManager mAudioManager;
	private SeekBar mVolumeSeekBar;
	/**
	 * Stream volume range for STREAM_MUSIC, read in onCreate; currentVolume is also the level
	 * restored when mute is turned off, because updateVolume stores the index even while the
	 * stream itself is held at 0.
	 */
	private int maxVolume = 0;
	private int currentVolume = 0;
	
	private String mVideoPath;
	/**
	 * Playback position in milliseconds: taken from the video_player_position extra, refreshed by
	 * onPause and sought to in onResume and onPrepared.
	 */
	private int playedTime = 0;

	private Activity mContext;
	/**
	 * Last position chosen by dragging the seek bar; message 5 keeps its buffering dialog up until
	 * the buffered range reaches it.
	 */
	private int mUserSeekPosition = 0;

	/**
	 * Buffered range in milliseconds, computed as buffer percentage times duration; e.g. 40% of a
	 * 200000 ms video gives 80000.
	 */
	private int mVideoBufferSize = 0;
	
	/**
	 * When true, onResume skips one position restore and start, then clears the flag.
	 */
	private boolean isChangedVideo = false;
	
	private ImageButton mPlayOrPauseBtn;
	private ImageButton mSoundBtn;
	private SeekBar mSeekBar;
	private TextView mDurationTextView;
	private TextView mPlayedTextView;
	
	private boolean isControllerShow = false;
	/**
	 * Set by a user pause, by completion or by network loss; while true, hideController leaves the
	 * top bar visible and the play button resumes with start().
	 */
	private boolean isPaused = false;
	
	/**
	 * Display size in pixels from getScreenSize; controlHeight is a quarter of the height and
	 * becomes the bottom controller's height.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static int controlHeight = 0;
	/**
	 * Delay in milliseconds before message 1 hides the controller.
	 */
	private static int TIME = 6868;
	private boolean isSilent = false;
	
	private Button mBackBtn;
	private PopupWindow extraWindow ;
	private View extraView = null;
	
	private boolean isFullScreen = false;
	
	private boolean isVideoEnd = false;
	
	private View mLoadingView;
	
	private VideoModel mVideoModel;
	/**
	 * True when NetUtil.checkUrl accepts the video path; only then is the loading view shown,
	 * network loss checked on each tick and PlayerUtil warnings issued.
	 */
	private boolean isOnline = false;
	
	/**
	 * Passed to PlayerUtil.setNetWorkWarning on each progress tick of an online video.
	 */
	private int netCount = 0;
	private PlayerUtil mPlayerUtil;
	
	/**
	 * Started in onCreate when playback is requested; mStart and mStop are its readings at
	 * setVideoPath and at prepare, logged to measure startup time.
	 */
	private TimeWatch watch ;

	private long mStart;


	private long mStop;
	/**
	 * Reports the activity's start and stop to the analytics tracker.
	 */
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
	    mContext = this;
	    // PlayerUtil is given mHandler, the same handler that runs the progress, hide and loading
	    // messages.
	    mPlayerUtil = new PlayerUtil(mContext,mHandler);
	    
	    Intent intent = mContext.getIntent();
	    mVideoModel = (VideoModel) intent.getSerializableExtra("video");
	    playedTime = mContext.getIntent().getIntExtra("video_player_position", 0);

	    if (mVideoModel != null){
	    	mVideoPath = mVideoModel.getVideoPath();
	    	if(NetUtil.checkUrl(mVideoPath)){
	    		isOnline = true;
	    	}
	    	Log.d(TAG, mVideoPath);
	    	// Orientation follows the model's image dimensions: taller than wide forces portrait,
	    	// anything else, a square included, forces landscape.
	    	if (mVideoModel.getImgHeight() > mVideoModel.getImgWidth()){
	    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
	    }
	    
        setContentView(R.layout.video_player);

        mVideoContainer = (FrameLayout) findViewById(R.id.video_view_container);

	    // The controller layouts are inflated without a parent and shown in PopupWindows, so their
	    // views are found through mControlView and extraView, not the activity.
	    mControlView = getLayoutInflater().inflate(R.layout.video_player_controller, null);
	    mVideoController = new PopupWindow(mControlView);

	    mDurationTextView = (TextView) mControlView.findViewById(R.id.duration_text_view);
	    mPlayedTextView = (TextView) mControlView.findViewById(R.id.played_text_view);
	    mVolumeSeekBar = (SeekBar) mControlView.findViewById(R.id.sound_seekbar);
	    mPlayOrPauseBtn = (ImageButton) mControlView.findViewById(R.id.play_or_pause_button);
	    mSoundBtn =  (ImageButton) mControlView.findViewById(R.id.sound_button);

	    mVideoView = (VideoView) findViewById(R.id.custom_video_viewer);
        
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The volume bar spans 0..maxVolume, so its progress is a stream volume index that
        // updateVolume can apply directly.
        mVolumeSeekBar.setMax(maxVolume);
        mVolumeSeekBar.setProgress(currentVolume);
        
        mSeekBar = (SeekBar) mControlView.findViewById(R.id.seekbar);
        
        // the top description part -----------------------
        extraView = getLayoutInflater().inflate(R.layout.video_player_extral_controller, null);
        extraWindow = new PopupWindow(extraView);
        mBackBtn = (Button)extraView.findViewById(R.id.back_button);
	    
        //Progress Bar -------------------
        mLoadingView = findViewById(R.id.listitem_videos_layout_loading);
        // The title appears both on the loading overlay and as the back button's text.
        if (mVideoModel != null && mVideoModel.getTitle() != null){
        	TextView videoTitle = (TextView) mLoadingView.findViewById(R.id.listitem_videos_title_textview);
        	videoTitle.setText(mVideoModel.getTitle());
        	mBackBtn.setText(mVideoModel.getTitle());
        }
        
        //VideoView --------------
        mVideoView.setOnErrorListener(onErrorListener);
        mVideoView.setOnVideoSizeListener(onVideoSizeListener);
        mVideoView.setOnPreparedListener(onPreparedListener);
        mVideoView.setOnCompletionListener(onCompletionListener);
        mVideoView.setOnInfoListener(mInfoListener);
        
        mPlayOrPauseBtn.setOnClickListener(onButtonClickListener);
        mSoundBtn.setOnClickListener(onButtonClickListener);

        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
	    mVolumeSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    
	    mBackBtn.setOnClickListener(onButtonClickListener);

        // Playback is only set up when there is a path and PlayerUtil reports usable network;
        // otherwise the player stays idle showing the paused icon.
        if (mVideoPath != null && mPlayerUtil.checkNetWorkStatus()) {
            // Stops any earlier playback before the new path is loaded.
            mVideoView.stopPlayback();
            mVideoView.setVideoPath(mVideoPath);
            //compute the time
            watch = TimeWatch.start();
            mStart = watch.time(TimeUnit.MILLISECONDS);
            Log.d(TimeWatch.TAG, "video player  begin time:" + mStart);
            
            if(isOnline){
            	mLoadingView.setVisibility(View.VISIBLE);
            }
            // Message 6 polls every 500 ms until the video is playing with progress past 0, then
            // hides the loading view.
            mHandler.sendEmptyMessage(6);
            // In this class the play drawable marks the playing state and the pause drawable the
            // paused state.
            mPlayOrPauseBtn.setImageResource(R.drawable.video_player_play_button);
        } else {
        	mPlayOrPauseBtn.setImageResource(R.drawable.video_player_pause_button);
        }
        
        getScreenSize();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event){
	    return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Sizes go into static fields, so every instance shares the latest values; they follow the
	 * orientation in effect when this runs.
	 */
	private void getScreenSize(){
		Display display = getWindowManager().getDefaultDisplay();
	    screenHeight = display.getHeight();
	    screenWidth = display.getWidth();
	    controlHeight = screenHeight / 4;
	}
	
	/**
	 * 隐藏提示栏
	 */
	private void hideController() {
		// Dismisses the bottom controller; the top bar stays up while paused so the paused or
		// replay text remains visible.
		if (mVideoController.isShowing()) {
	    	mVideoController.dismiss();
	        isControllerShow = false;
	    }
	    
	    if (!isPaused) {
	        if (extraWindow.isShowing()) {
	            extraWindow.dismiss();
	        }
	    }
	}
	
	/**
	 * 隐藏提示栏
	 */
    private void hideControllerDelay() {
        // Queues message 1 after TIME ms; cancelDelayHide removes every pending message 1.
        mHandler.sendEmptyMessageDelayed(1, TIME);
    }

    /**
     * 显示提示栏
     */
    private void showController() {
        // Each popup is shown only if not already visible: the bottom one is screenWidth by
        // controlHeight at the container's bottom, the top one is 60 px high at its top.
        if (!mVideoController.isShowing()) {
            mVideoController.showAtLocation(mVideoContainer, Gravity.BOTTOM, 0, 0);
            mVideoController.update(0, 0, screenWidth, controlHeight);
            isControllerShow = true;
        }
        
        if (!extraWindow.isShowing()) {
            extraWindow.showAtLocation(mVideoContainer, Gravity.TOP, 0, 0);

            if (isFullScreen) {
            	extraWindow.update(0, 0, screenWidth, 60);
            } else {
            	extraWindow.update(0, 0, screenWidth, 60);
            }
        }        
	}
	
    /**
     * 取消延迟隐藏控制器事件
     */
    private void cancelDelayHide() {
        mHandler.removeMessages(1);
    }

    /**
     * Mode 3 stretches the video over the whole screen and hides the status bar; mode 4 fits the
     * video inside the screen keeping its aspect ratio; other modes do nothing.
     */
    private void setVideoScale(int mode) {
    	int width = mVideoView.getVideoWidth();
		int height = mVideoView.getVideoHeight();
        switch (mode) {
        // full screen 
	        case 3:
	        	Log.d(TAG, "screenWidth: " + screenWidth + " screenHeight: " + screenHeight);
	            mVideoView.setVideoScale(screenWidth, screenHeight);
	            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	            break;
	        case 4:
	            int mWidth = screenWidth;
	            int mHeight = screenHeight;
	            if (width > 0 && height > 0) {
	                // Aspect ratios are compared by cross-multiplying: a 640x480 video on 1280x720
	                // gives 460800 < 614400, so the width shrinks to 720*640/480 = 960 and the
	                // result is 960x720. Equal ratios or an unknown video size keep the full
	                // screen size.
	                if (width * mHeight > mWidth * height) {
	                    mHeight = mWidth * height / width;
	                } else if (width * mHeight < mWidth * height) {
	                    mWidth = mHeight * width / height;
	                }
	            }
	            mVideoView.setVideoScale(mWidth, mHeight);
	            break;
       }
    }
    
    /**
     * 更新系统音量
     * @param index
     */
    private void updateVolume(int index) {
        // While muted the stream is set to 0 but currentVolume still takes index, so turning mute
        // off can restore the chosen level.
        if (mAudioManager != null) {
            if (isSilent) {
            	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else {
            	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            }
            currentVolume = index;
        }
    }
    
	/**
	 * Activity-level click handler; the controller buttons are registered with
	 * onButtonClickListener instead.
	 */
	@Override
	public void onClick(View v) {
		mVideoView.pause();
		cancelDelayHide();
	}
	
	@Override
	protected void onPause() {
		Log.d("on pause", "msg");
		// The position is saved before pausing so onResume and onPrepared can seek back to it.
		playedTime = mVideoView.getCurrentPosition();
		mVideoView.pause();
		mPlayOrPauseBtn.setImageResource(R.drawable.video_player_pause_button);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Seeks back to the position saved in onPause and restarts playback.
		if (!isChangedVideo){
			mVideoView.seekTo(playedTime);
			mVideoView.start();
		} else {
			isChangedVideo = false;
		}
		
		// The auto-hide timer is only armed when playback actually started.
		if (mVideoView.isPlaying()){
			mPlayOrPauseBtn.setImageResource(R.drawable.video_player_play_button);
			hideControllerDelay();
		}
		
		super.onResume();
	}
	
    @Override
    protected void onDestroy() {
        // Both popups are dismissed together when the bottom controller is showing, since an open
        // PopupWindow must not outlive its activity's window.
        if (mVideoController.isShowing()) {
            mVideoController.dismiss();
            extraWindow.dismiss();
        }
        
        // Pending progress, auto-hide, buffering and loading messages are removed so that they do
        // not run after destruction.
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mHandler.removeMessages(5);
        mHandler.removeMessages(6);
        
        // Playback is stopped if running, then the VideoView's player is released.
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        mVideoView.releaseMediaPlayer();
        
        super.onDestroy();
    }


    /**
     * 设置标题栏
     * @param status
     */
    private void setHeadControlStatus(int status) {
        // Status codes: 3 for completion (replay text), 0 for paused, 1 for playing with the title
        // restored; any other value only refreshes the popups.
        switch(status) {
       		case 3:
	            mBackBtn.setText(mContext.getResources().getString(R.string.display_replay));
	            break;
	        case 0:
	        	mBackBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_actionbar_back_btn), null, null, null);
	            mBackBtn.setText(getResources().getString(R.string.video_status_paused));
	            break;
	        case 1:
	            mBackBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_actionbar_back_btn), null, null, null);
	            if (mVideoModel != null && mVideoModel.getTitle() != null){
	            	mBackBtn.setText(mVideoModel.getTitle());
	            }
	            break;
    	}
        
        // The top bar is dismissed and then shown again through showController, so it reappears
        // along with the bottom controller.
        if (extraWindow.isShowing()) {
            extraWindow.dismiss();
        }
        
        showController();
	}	

    
	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            // Only logs two error kinds and returns false, reporting the error as not handled.
            if (framework_err == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                Log.d(TAG, "Media Error, Server Died " + impl_err);
            } else if (framework_err == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                Log.d(TAG, "Media Error, Error Unknown " + impl_err);
            }
            return false;
       }
    };

    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Informational events are only logged; playback state is left alone.
            if (what == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING) {
                Log.d(TAG, "Media Info, Media Info Bad Interleaving " + extra);
            } else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
                Log.d(TAG, "Media Info, Media Info Not Seekable " + extra);
            } else if (what == MediaPlayer.MEDIA_INFO_UNKNOWN) {
                Log.d(TAG, "Media Info, Media Info Unknown " + extra);
            } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
                Log.d(TAG, "MediaInfo, Media Info Video Track Lagging " + extra);
            } else if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
                Log.v(TAG, "MediaInfo, Media Info Metadata Update " + extra);
            }
            return false;
       }
    };
    
	private VideoView.OnVideoSizeListener onVideoSizeListener = new VideoView.OnVideoSizeListener() {
        @Override
        public void onVideoSizeChanged() {
        	// Re-fits the video, keeping its aspect ratio, whenever its size changes.
        	setVideoScale(4);
        }
    };
    
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            // On prepare the video is fitted, flags reset, the seek bar scaled to the duration in
            // ms, and playback started from playedTime.
            setVideoScale(4);
            
            isFullScreen = false;
            isVideoEnd = false;
            final int videoDuration = mVideoView.getDuration();
            mSeekBar.setMax(videoDuration);
            
            // Duration is shown as mm:ss: 125000 ms gives total 125, minutes 2, seconds 5, so
            // 02:05; minutes wrap at 60, so hours are not shown.
            final int total = videoDuration / 1000;
            final int minutes = (total / 60) % 60; 
            final int seconds = total % 60;
            mDurationTextView.setText(String.format("%02d:%02d", minutes, seconds));
               
            if(playedTime > 0) {
            	mVideoView.seekTo(playedTime);
            }
            mVideoView.start();
            mPlayOrPauseBtn.setImageResource(R.drawable.video_player_play_button);
            // Starts the 100 ms progress loop in mHandler.
            mHandler.sendEmptyMessage(0);
            
            //compute the time
            mStop = watch.time(TimeUnit.MILLISECONDS);
            Log.d(TimeWatch.TAG, "video player over time:"+mStop);
        }
    };
    
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
        	// isPaused is set so the next tap on the play button resumes with start(), and the
        	// header switches to the replay text.
        	mPlayOrPauseBtn.setImageResource(R.drawable.video_player_pause_button);
            isPaused = true;
            isVideoEnd = true;
            setHeadControlStatus(3);
        }
    };   
	// 对Button进行事件监听
	private OnClickListener onButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// back_button finishes the activity; play_or_pause_button toggles playback only while
			// the internet is available, otherwise it shows a toast; sound_button toggles mute.
			switch (v.getId()) {
				case R.id.back_button:
					finish();
				break;
				case R.id.play_or_pause_button:
					if (NetUtil.isInternetAvailable(mContext)){
						cancelDelayHide();
				        // Resuming reposts message 0, since the progress loop stops itself on
				        // network loss or past the end.
				        if (isPaused) {
				        	mVideoView.start();
				        	mPlayOrPauseBtn.setImageResource(R.drawable.video_player_play_button);
				        	mHandler.sendEmptyMessage(0);
				        	setHeadControlStatus(1);
				        	isPaused = false;
				        } else {
				        	mVideoView.pause();
				        	mPlayOrPauseBtn.setImageResource(R.drawable.video_player_pause_button);
				        	setHeadControlStatus(0);
				        	isPaused = true;
				        }
				        hideControllerDelay();
					}else {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.video_not_available), Toast.LENGTH_SHORT).show();
					}
						
				break;
				case R.id.sound_button:
					// The icon and volume bar follow the state being switched to; the flag flips
					// afterwards, and updateVolume then sets the stream to 0 or back to
					// currentVolume.
					if (isSilent) {
			             mSoundBtn.setImageResource(R.drawable.video_player_sound_icon);
			             mVolumeSeekBar.setProgress(currentVolume);
			        } else {
			             mSoundBtn.setImageResource(R.drawable.video_player_mute_icon);
			             mVolumeSeekBar.setProgress(0);
			        }
			        isSilent = !isSilent;
			        updateVolume(currentVolume);

			        cancelDelayHide();
			        hideControllerDelay();
				break;
			}
		}
	};
	
	private OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        	// Only user drags act: the video bar's progress is a position in ms, the volume bar's
        	// a stream volume index.
        	if (fromUser){
        		 switch(seekbar.getId()) {
        		 	case R.id.seekbar:
        		 		mUserSeekPosition = progress;
	        			// The buffered range is recorded for message 5; the seek is issued whether
	        			// or not the target is already buffered.
	        			mVideoBufferSize = (int) ((mVideoView.getBufferPercentage() / 100.0) * mVideoView.getDuration());
	        			Log.i("buffSize", "" + mVideoBufferSize);
	                	if(progress <= mVideoBufferSize) {
	                		mVideoView.seekTo(progress);
	                	} else {
	                		mVideoView.seekTo(progress); 
	                	}
	                	break;
        		 	case R.id.sound_seekbar:
        		 		updateVolume(progress);
        		 		break;
        		 }
        	}
        	  
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekbar) {
        	// Auto-hide is suspended while the user drags either bar and re-armed for TIME ms on
        	// release.
        	mHandler.removeMessages(1);
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekbar) {
        	mHandler.sendEmptyMessageDelayed(1, TIME);
        }
    };		
	
	private Handler mHandler = new Handler() { 
        @Override
        public void handleMessage(Message msg) {
        	// Message codes: 0 progress tick, 1 hide controller, 5 buffering wait, 6 loading-view
        	// poll.
        	switch(msg.what) {
	        	case 0:
	                // An online video pauses when the network is gone and less than 5000 ms is
	                // buffered ahead of the position; returning here ends the loop until play is
	                // pressed again.
	                if (isOnline && !NetUtil.isInternetAvailable(mContext) && (mSeekBar.getSecondaryProgress()-mSeekBar.getProgress())<5000) {	                	
	                	mVideoView.pause(); 
						mPlayOrPauseBtn.setImageResource(R.drawable.video_player_pause_button);
						setHeadControlStatus(0);
						isPaused = true;
	                   return;
	                }
		            // While the position is within the duration the bar and played time are
		            // refreshed and the tick reposts itself every 100 ms; past the end the played
		            // text is set to the duration text and the loop stops.
		            if (mVideoView.getCurrentPosition() <= mVideoView.getDuration()){
		                final int position = mVideoView.getCurrentPosition();
		            	mSeekBar.setProgress(position);
		            	mVideoBufferSize = (int) ((mVideoView.getBufferPercentage() / 100.0) * mVideoView.getDuration());
		            	
		            	int second = position / 1000;
		                final int minutes = (second / 60) % 60; 
		                final int seconds = second % 60;
		                mPlayedTextView.setText(String.format("%02d:%02d", minutes, seconds));
                    	
		                // update the secondary to bind the progressbar
                        if (second >= 1 && mVideoBufferSize != mVideoView.getDuration()){
		                	// Reached only after the first second and while the buffer does not
		                	// yet cover the whole duration.
		                	mSeekBar.setSecondaryProgress(mVideoBufferSize);
		                }
                        
                        if (isOnline){
                        	mPlayerUtil.setNetWorkWarning(netCount, mVideoView, mSeekBar);
                        }
		            	this.sendEmptyMessageDelayed(0, 100);
		            } else {
		            	// The text is copied only when it does not already end with the duration
		            	// text, so the view is not invalidated on every pass.
		            	if (!StringUtil.endsWithIgnoreCase(mPlayedTextView.getText().toString(), mDurationTextView.getText().toString())) {
		            		mPlayedTextView.setText(mDurationTextView.getText());
		            		mControlView.invalidate();
		            	}
		            		
		                this.removeMessages(0);
		            }
	        		break;
	        	case 1:
                    hideController();
	        		break;
	        	case 5:
	        		// Every 2000 ms, while the buffered range is below mUserSeekPosition, a
	        		// progress dialog is shown; once the buffer reaches it playback starts and the
	        		// dialog is cancelled.
	        		mVideoBufferSize = (int) ((mVideoView.getBufferPercentage() / 100.0) * mVideoView.getDuration());
	        		if (mVideoBufferSize < mUserSeekPosition){
	        			mProgressDialog = new ProgressDialog(mContext);
	        			mProgressDialog.setIndeterminate(true);
	        			mProgressDialog.setCancelable(true);
	        			mProgressDialog.show();
	        			mProgressDialog.setContentView(R.layout.video_buffer_progress);
	        			this.sendEmptyMessageDelayed(5, 2000);
	        		} else {
	        			mVideoView.start();
	        			this.removeMessages(5);
	        			mProgressDialog.cancel();
	        		}
	        		break;
	        	case 6: 
	        		if (mVideoView.isPlaying() && mSeekBar.getProgress() > 0){
	        			mHandler.removeMessages(6);
	        			mLoadingView.setVisibility(View.GONE);
	        		} else {
	        			mHandler.sendEmptyMessageDelayed(6, 500);
	        		}
	        		
	        		break;
        	}
            super.handleMessage(msg);
        }
	};
	
    /**
     * Gesture callbacks run on touches passed from onTouchEvent; the double-tap flag flips after
     * scaling, so isFullScreen then names the mode just applied.
     */
    private GestureDetector mGestureDetector = new GestureDetector(
			new SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
                    if (isFullScreen) {
                    	setVideoScale(4);
                    } else {
                        setVideoScale(3);
                    }
                    isFullScreen = !isFullScreen;
                    Log.d(TAG, "onDoubleTap");
                    if (isControllerShow) {
                        showController();
                    }
					return true;
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (!isControllerShow) {
                        showController();
                        hideControllerDelay();
                    } else {
                        cancelDelayHide();
                        hideController();
                    }
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
                    // Long press toggles playback without the network check of the play button;
                    // pausing keeps the controller up, resuming schedules its hide.
                    if (isPaused) {
                    	mVideoView.start();
                    	mPlayOrPauseBtn.setImageResource(R.drawable.video_player_play_button);
                    	cancelDelayHide();
                        hideControllerDelay();
                    	
                    } else {
                    	mVideoView.pause();
                    	mPlayOrPauseBtn.setImageResource(R.drawable.video_player_pause_button);
                    	cancelDelayHide();
                        showController();
                    }
                    isPaused = !isPaused;
				}
			});
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are handled here rather than by the system: the stream level is re-read,
        // stepped by one, applied only inside 0..maxVolume and mirrored on the volume bar;
        // returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            	currentVolume++;
                if (currentVolume <= maxVolume) {
                    updateVolume(currentVolume);
                }
            } else {
                currentVolume--;
                if (currentVolume >= 0) {
                    updateVolume(currentVolume);
                }
            }
            mVolumeSeekBar.setProgress(currentVolume);
            return true;
        }
        // Back finishes the activity and still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }    
}
