/*
 * Shows one video's detail page: an inline player with a thumbnail, the uploader's details, like,
 * follow, comment, share and report actions, and a full-screen mode whose controls live in two
 * popup windows. onCreate reads the VideoModel, the start position and the play flag from the
 * launching Intent, wires views and listeners, starts background tasks for like state and video
 * details, sets the video path and posts message 8 to toggle playback. The Handler mHandler is the
 * hub: click listeners, touches and player callbacks post numbered messages to it, and it polls
 * the player every 500 ms (message 0) to move the seek bar and time label. Flags such as mIsPlay,
 * playedTime, isFullScreen and isControllerShow are shared by the listeners, the lifecycle methods
 * and setVideoScale, which switches between the default layout and full screen. The inner
 * AsyncTask classes call the HTTP API and update buttons when they finish.
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.api.PlayRecordAsyncTask;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.constant.Constant;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.FollowRelationModel;
import com.fentanex.android.model.LikeRelationModel;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.oauthv1.other.FacebookWebOAuthActivity;
import com.fentanex.android.oauthv1.other.LinkedinWebOAuthActivity;
import com.fentanex.android.oauthv1.other.TwitterWebOAuthActivity;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.NetUtil;
import com.fentanex.android.util.OtherOauthUtil;
import com.fentanex.android.util.PlayerUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.VideoInfoUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.PopMenuDialog;
import com.fentanex.android.widget.VideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.linkedin.api.LinkedIn;
import org.springframework.social.twitter.api.Twitter;

/**
 * SelectVideoActivity is the video play page
 * 
 */
public class SelectVideoActivity extends Activity implements OnTouchListener {
	private static final String TAG = SelectVideoActivity.class.getSimpleName();
	// Activity context
	private Activity mContext;

	// ActionBar
	private ImageView mBack;
	// Like , follow... button

	private Button mFollowBtn;

	private Button mLike;
	private Button mReply;
	private ImageButton mShareBtn;
	// down video user information
	private RelativeLayout aboutLayout;
	// top video thumb
	private ImageView mVideoPhoto;
	// user photo
	private ImageView mUserPhoto;
	// set button

	private ImageView mSetting;
	private ImageView mEdit;

	// play button
	private Button mPlay;

	// set up linked data
	private TextView mUserName;
	private TextView mTitle;
	private TextView mDescription;
	private TextView mVideoTitle;

	/**
	 * Action bar view; hidden with the title, control bar, user info and bottom bar when full
	 * screen starts, and shown again when it ends.
	 */
	private View head;

	/**
	 * Video being shown, first read from the Intent and later replaced by setShow when fresh
	 * details arrive; many click handlers read its ids.
	 */
	private VideoModel mVideoModel;
	/**
	 * Uploader passed to ProfileActivity; seeded from the video's user id and name in onCreate,
	 * and replaced wholesale when message 13 delivers a loaded UserModel.
	 */
	private UserModel mUserModel = new UserModel();
	/**
	 * Signed-in user from BeanUtil; a null id skips the like check and the settings menu setup in
	 * onCreate.
	 */
	private UserModel mLoginUserModel;
	/**
	 * Settings drop-down menu; created only when the signed-in user has an id, so a settings click
	 * before that would find it null.
	 */
	private PopMenuDialog mPopMenuDialog;

	/**
	 * Custom VideoView that also reports whether its MediaPlayer is prepared and can release it in
	 * onDestroy.
	 */
	private VideoView mVideoView;
	/**
	 * True when no follow or unfollow request is running; cleared before a task starts and set
	 * again in its onPostExecute, so repeated taps are ignored meanwhile.
	 */
	private boolean mIsFollowFinish = true;
	/**
	 * Same guard for like requests; restored by message 11, which the like tasks send back through
	 * mHandler.
	 */
	private boolean mIsLikeFinish = true;
	/**
	 * Set in onCreate when HttpRequest.isLogin() is false; like, comment, edit and report then
	 * show the login dialog instead.
	 */
	private boolean isUnLogin = false;

	/**
	 * Each of these dialogs is built anew every time it is shown, so a field always points to the
	 * latest one.
	 */
	private Dialog mCustomDialog;
	private Dialog mReportDialog;
	private Dialog mShareVideoDialog;

	private Button mLoginCancelBtn;
	private Button mLoginOkBtn;

	/**
	 * Whether playback is wanted; onPrepared starts the player only when this is already true, and
	 * playVideo uses it to choose between playing and pausing.
	 */
	private boolean mIsPlay = false;
	/**
	 * Inline control bar holding the small pause and full-screen buttons, visible only outside
	 * full screen.
	 */
	private View mControlView;
	/**
	 * Full-screen controller layout, inflated in initFullScreenView; it also holds mSeekBar and
	 * the time labels, so the message 0 poll updates it even outside full screen.
	 */
	private View mFullControlView;

	private ImageButton mPause;
	private ImageButton mFullScreen;

	// user photo size
	private int mItemWidth;
	// full screen layout touch auto hide time
	private static int TIME = 6868;

	/**
	 * Fill-parent, centred parameters for the border and container in full screen; built once on
	 * the first switch and reused afterwards.
	 */
	private LayoutParams fullVideoContainerParams;
	/**
	 * Layout parameters captured in onCreate before any full-screen switch, so backToDefaultScreen
	 * can put the border and container back exactly.
	 */
	private LayoutParams oldBorderLParams;
	private LayoutParams oldVideoContainerLParams;
	
	/**
	 * The video view's own LayoutParams object, resized to mFullPoint on the first full-screen
	 * switch and reused on later ones.
	 */
	private LayoutParams fullVideoViewParams;
	/**
	 * Loader for the uploader photo; mVideoWorker below loads the large video thumbnail at screen
	 * width.
	 */
	private ImageResizer mImageWorker;
	private ImageResizer mVideoWorker;
	/**
	 * Total and elapsed time labels in the full-screen controller; elapsed text is written as
	 * mm:ss by message 0.
	 */
	private TextView mDurationTextView;
	private TextView mPlayedTextView;

	/**
	 * Playback seek bar in milliseconds: progress is the playhead, secondary progress the buffered
	 * end.
	 */
	private SeekBar mSeekBar;

	/**
	 * Spring Social connection store for the share targets; the three API handles below are read
	 * from it.
	 */
	private ConnectionRepository mConnectionRepository;

	/**
	 * API handles for sharing, filled only when the matching account is connected; the post tasks
	 * in the OK handler receive them.
	 */
	private Facebook mFacebook;
	private Twitter mTwitter;
	private LinkedIn mLinkedin;

	/**
	 * Shared helper built with mHandler; it sizes images, manages volume, shows and hides the
	 * controller popups and drives the seek bar.
	 */
	private PlayerUtil mPlayerUtil;

	/**
	 * Created by message 5 while the buffer is behind a user seek, and cancelled once enough is
	 * buffered.
	 */
	private ProgressDialog mProgressDialog;

	private ImageButton mSoundBtn;

	private ImageButton mPlayOrPauseBtn;
	
	/**
	 * Volume slider in the full-screen controller, ranged 0 to maxVolume.
	 */
	private SeekBar mVolumeSeekBar;
	/**
	 * Makes sure PlayRecordAsyncTask runs at most once per activity instance; both onPrepared and
	 * playVideo check and set it.
	 */
	private boolean mIsRecord;
	
	// full screen full / default
	private ImageButton mFullControlFullBtn;
	
	/**
	 * Button in the top popup showing the video title; a click forces portrait and leaves full
	 * screen.
	 */
	private Button mBackBtn;
	
	// save the like status
	private boolean isLike;
	/**
	 * Like total handed to the like tasks; message 11 replaces it with the count they return.
	 */
	private int count;
   
	boolean[] selected = new boolean[3];
	// report dialog check boxes
	private CheckBox mCheckbox1;
	/**
	 * Report dialog boxes; getReport turns the checked ones into the values 1, 2 and 3.
	 */
	private CheckBox mCheckbox2;
	private CheckBox mCheckbox3;

	/**
	 * Share dialog boxes; ticking one either uses an existing connection or starts that service's
	 * OAuth screen.
	 */
	private CheckBox mFacebookCheckBox;

	private CheckBox mTwitterCheckBox;

	private CheckBox mLinkedinCheckBox;

	/**
	 * Editable share text, prefilled with the share description string each time the dialog opens.
	 */
	private ViewUtil.MyEditText mShareText;
	// Video player recording time
	private int playedTime = 0;
	/**
	 * System volume range and last read level; currentVolume is the level restored when sound is
	 * turned back on.
	 */
	private int maxVolume = 0;
	private int currentVolume = 0;
	/**
	 * Position in ms the user last dragged the seek bar to; message 5 waits until the buffer
	 * reaches it.
	 */
	private int mUserSeekPosition = 0;
	
	private ImageButton mShowMoreBtn;

	/**
	 * Popup holding the report entry; its click closes it and opens the report dialog.
	 */
	private PopMenuDialog mShowMoreController;
	private TextView mReport;

	/**
	 * Loading overlay shown while the player prepares, hidden by message 12 or 6 once playback is
	 * under way.
	 */
	private View mLoadingView;

	/**
	 * Top popup with the title and back button, shown and hidden with mFullVideoController.
	 */
	private PopupWindow extraWindow;

	//buffer size
	private int mVideoBufferSize =0;
	/**
	 * Border around the player; its background and layout change when full screen starts and ends.
	 */
	private RelativeLayout mVideoBorder;
	// video container
	private RelativeLayout videoContainer;

	/**
	 * User info block and like/comment bar, both hidden in full screen.
	 */
	private RelativeLayout userinfoView;
	private LinearLayout bottomBarView;

	/**
	 * Popup window hosting mFullControlView at the bottom of the full-screen view.
	 */
	private PopupWindow mFullVideoController;
	// full screen touch layout view show or hide
	private boolean isControllerShow = false;
	// sound button
	private boolean isSilent = false;
	/**
	 * Content view of extraWindow, inflated once in initFullScreenView.
	 */
	private View extraView = null;

	/**
	 * Width used to scale the video thumbnail; starts as the screen width and is narrowed to the
	 * thumbnail width for portrait videos.
	 */
	private int mVideoItemWidth;

	/**
	 * Changed only inside setVideoScale(3); the player callbacks, handler, touch and back-key code
	 * all branch on it.
	 */
	private boolean isFullScreen = false;
	/**
	 * Default thumbnail size computed in onCreate; its shape picks landscape or portrait for full
	 * screen and it sizes the video when full screen ends.
	 */
	private Point mDefaultPoint = new Point();
	/**
	 * Full-screen video size from PlayerUtil, computed once on the first switch.
	 */
	private Point mFullPoint;

	/**
	 * Set when playback completes and cleared when the player is prepared again; keeps the
	 * thumbnail showing for a finished video.
	 */
	private boolean isVideoEnd = false;
	/**
	 * Set when the back key leaves full screen; the next back press in the default view then skips
	 * the explicit finish() and only clears this flag.
	 */
	private boolean isFullToDefault = false;
	/**
	 * Set by onErrorListener; the next playVideo clears it and sets the video path again so the
	 * player prepares afresh.
	 */
	private boolean isPlayerError = false;
	private int netCount = 0;

	/**
	 * Player callbacks run on the main thread and share the flags above with the click and
	 * lifecycle code.
	 */
	private OnPreparedListener onPreparedListener = new OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// A fresh preparation means the video is not at its end any more.
			isVideoEnd = false;
			// In full screen only the play/pause icon changes; the default view resizes the video
			// to mDefaultPoint through setVideoScale(4).
			if (isFullScreen) {
				mPlayOrPauseBtn.setImageResource(R.drawable.btn_play_controller);
			} else {
				setVideoScale(4);
			}
			// Counts the play once, even if playVideo has not yet run when preparation finishes.
			if (!mIsRecord) {
				new PlayRecordAsyncTask(mVideoModel.getId()).execute();
				mIsRecord = true;
			}
			//init progress time
			mPlayerUtil.initProgressSeekbar(mHandler,mVideoView,mSeekBar,mDurationTextView);
			// Resumes from a saved position, such as the Intent's video_player_position or the one
			// stored by onPause; 0 means start from the beginning.
			if(playedTime > 0){
				mVideoView.seekTo(playedTime);
			}
			
			// Preparing alone does not start the video; it plays only if a play toggle has already
			// set mIsPlay.
			if (mIsPlay) {
				mVideoView.start();
			}
		}
	};

	private OnCompletionListener onCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// In full screen the stop icon and head status 3 are shown; in the default view the
			// play button and thumbnail come back over the player.
			if (isFullScreen) {
				mPlayOrPauseBtn.setImageResource(R.drawable.btn_stop_controller);
				setHeadControlStatus(3);
			} else {
				// Cleared so onResume and onPrepared will not seek back to the end of a finished
				// video.
				playedTime = 0;
				mPlay.setVisibility(View.VISIBLE);
				mPause.setImageResource(R.drawable.btn_stop_controller);
				mVideoPhoto.setVisibility(View.VISIBLE);
			}
			// Both views end with playback stopped and isVideoEnd set, which setVideoFullScreen
			// and setVideoThumbShow read.
			mIsPlay = false;
			isVideoEnd = true;
		}
	};

	private OnErrorListener onErrorListener = new OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// The player is stopped and the saved position dropped, so the next play starts from
			// the beginning with a fresh path.
			mVideoView.stopPlayback();
			playedTime = 0;
			isPlayerError = true;
			// An error while in full screen drops back to the default view.
			if (isFullScreen) {
				setVideoScale(3);
			}
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				Log.d(TAG, "Media Error, Server Died " + extra);
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				Log.d(TAG, "Media Error, Error Unknown " + extra);
				break;
			}
			// Returns false, reporting the error as not handled.
			return false;
		}
	};

	/**
	 * All handler work runs on the main thread, so the flags and views it touches need no locking.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// update the play progress
			case 0:
				// When offline with less than 5000 ms buffered ahead, playback pauses and the poll
				// stops by returning before it re-posts; e.g. progress 20000 and secondary 23000
				// give 3000 and pause.
				if (!NetUtil.isInternetAvailable(mContext) && (mSeekBar.getSecondaryProgress() - mSeekBar.getProgress() < 5000)) {
					Log.d("mSeekBar",""+(mSeekBar.getSecondaryProgress()-mSeekBar.getProgress()));
					mVideoView.pause();
					
					mIsPlay = false;
					if (isFullScreen) {
						setVideoScale(3);
					} else {
						setVideoThumbShow();
					}
					return;
				}

				// Positions are in ms; once the playhead passes the duration the else branch ends
				// the poll.
				if (mVideoView.getCurrentPosition() <= mVideoView.getDuration()) {
				
					int currentPosition = mVideoView.getCurrentPosition();
					mSeekBar.setProgress(currentPosition);
					
					// Buffered end in ms from the buffer percentage; e.g. 40 percent of a 120000
					// ms video gives 48000.
					mVideoBufferSize = (int) (mVideoView.getBufferPercentage() / 100.0 * mVideoView.getDuration());

					// Converts to whole seconds and then mm:ss; e.g. 125400 ms is 125 s and shows
					// 02:05, and minutes wrap at 60, so 3725 s also shows 02:05.
					currentPosition = currentPosition / 1000;
					
					int seconds = currentPosition%60;
					int minutes = currentPosition/60;
					minutes = minutes%60;
				
					mPlayedTextView.setText(String.format("%02d:%02d",minutes,seconds));
					// The buffer mark is updated only after the first second and only while the
					// buffer has not reached the full duration.
					if (currentPosition >= 1) {
						if (mVideoBufferSize != mVideoView.getDuration()) {
							mSeekBar.setSecondaryProgress(mVideoBufferSize);
						}
					}
					mPlayerUtil.setNetWorkWarning(netCount,mVideoView,mSeekBar);
					// Re-posting every 500 ms keeps the poll running for as long as the position
					// stays within the duration.
					sendEmptyMessageDelayed(0, 500);
				} else {
					// At the end the elapsed label is set to the total text once, unless it
					// already ends with it, and the pending poll is removed.
					if(!StringUtil.endsWithIgnoreCase(mPlayedTextView.getText().toString(), mDurationTextView.getText().toString())){
						//end
						mPlayedTextView.setText(mDurationTextView.getText());
						mFullControlView.invalidate();
					}
					removeMessages(0);
				}
				
				break;
			// wait until the buffer reaches the seek position
			case 5:
				// Rechecks the buffer against the seek target; while behind, a progress dialog is
				// shown and the check repeats after 2000 ms, otherwise playback starts and the
				// dialog is cancelled.
				mVideoBufferSize = (int) (mVideoView.getBufferPercentage() / 100.0 * mVideoView.getDuration());
				if (mVideoBufferSize< mUserSeekPosition) {
					mProgressDialog = new ProgressDialog(mContext);
					mProgressDialog.setIndeterminate(true);
					
					mProgressDialog.setCancelable(true);
					mProgressDialog.show();
					mProgressDialog.setContentView(R.layout.video_progress);
					
					mHandler.sendEmptyMessageDelayed(5, 2000);
				} else {
					mVideoView.start();
					mHandler.removeMessages(5);
					mProgressDialog.cancel();
				}
				break;
			

			// hide the full screen controller
			case 3:
			// Messages 3 and 7 both hide the full-screen popups; hideController returns the new
			// shown flag.
			case 7:
				isControllerShow = mPlayerUtil.hideController(extraWindow,mFullVideoController,isControllerShow);
				break;
			// play or pause the video
			case 8:
				// Message 8 is the single play/pause toggle used by the play button, the inline
				// pause button, touches, onResume and onCreate.
				playVideo();
				break;
			
			// user information loaded
			case 13:
				// Message 13 carries the loaded uploader under the key usermodel and replaces the
				// seeded model.
				mUserModel = (UserModel) msg.getData().getSerializable("usermodel");
				break;
			// share finished
			case 10:
				// Message 10 comes from the share post tasks: its text is toasted and the share
				// dialog is closed if still showing.
				Toast.makeText(mContext, msg.getData().getString("share_text"), Toast.LENGTH_SHORT).show();
				if (mShareVideoDialog != null && mShareVideoDialog.isShowing()) {
					mShareVideoDialog.cancel();
				}
				break;
			// like status changed
			case 11:
				// Message 11 comes from the like tasks with the new like state and count, and
				// releases the like guard.
				isLike = msg.getData().getBoolean("like");
				count = msg.getData().getInt("count");
				mIsLikeFinish = true;
				break;
			// hide the loading view once the video plays
			case 12:
				// Message 12 polls every 500 ms until the player is playing, then hides the
				// loading overlay and stops.
				if(mVideoView.isPlaying()){
					mHandler.removeMessages(12);
					mLoadingView.setVisibility(View.GONE);
				}else{
					mHandler.sendEmptyMessageDelayed(12, 500);
				}
				break;
			// hide the loading view once the progress moves
			case 6:
				// Message 6 is a faster 100 ms poll that also waits for the seek bar progress to
				// move past 0 before hiding the overlay.
				if(mVideoView.isPlaying() && mSeekBar.getProgress()> 0){
					mHandler.removeMessages(6);
					mLoadingView.setVisibility(View.GONE);
				}else{
					mHandler.sendEmptyMessageDelayed(6, 100);
				}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	// ListItem Click Listener In Popupwindow
	private OnItemClickListener listener = new OnItemClickListener() {
		// Menu positions 0, 1 and 2 open the dashboard, the signed-in user's own profile with
		// authority 1, and settings; the menu is dismissed after any position.
		@Override
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			switch (position) {
			case 0:
				Intent intent = new Intent();
				// followers position is 0
				intent.setClass(mContext, DashboardActivity.class);
				startActivity(intent);
				break;
			case 1:
				Intent profileIntent = new Intent();
				// self channel position is 1
				profileIntent.putExtra("authority", 1);
				profileIntent.setClass(mContext, ProfileActivity.class);
				startActivity(profileIntent);
				break;
			case 2:
				// Skip to setting page
				startActivity(new Intent(mContext, SettingActivity.class));
				break;
			default:
				break;
			}
			mPopMenuDialog.dismiss();
		}
	};

	// Like , follow , comment , play .. onClick
	private OnClickListener clickListener = new OnClickListener() {
		// Dispatches by view id for the page buttons and for buttons inside the login, report and
		// share dialogs, which all register this listener.
		public void onClick(View v) {
			switch (v.getId()) {
			// The play button posts message 8 instead of calling playVideo directly, so every
			// toggle runs through the handler.
			case R.id.about_play_btn:
				mHandler.sendEmptyMessage(8);
				break;
			case R.id.login_dialog_cancel_btn:
				mCustomDialog.cancel();
				break;
			case R.id.login_dialog_ok_btn:
				mCustomDialog.cancel();
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				startActivity(loginIntent);
				break;
			case R.id.select_video_show_more_btn:
				// Signed-out users get the login dialog; signed-in users get the report dialog
				// straight away.
				if (isUnLogin) {
					showCustomDia();
				} else {
					showReportDialog();
				}
				break;
			case R.id.select_video_settings_img:
				mPopMenuDialog.showAsDropDown(v);
				break;

			// back button
			case R.id.select_video_back_img:
				mContext.finish();
				break;
			
			case R.id.select_video_select_video_top_edit_img:
				// Editing is offered only to a signed-in viewer whose id matches the uploader's,
				// compared case-insensitively; isUnLogin is checked first.
				if (!isUnLogin && mVideoModel.getUserId()
						.equalsIgnoreCase(mLoginUserModel.getId())) {
					Intent intent = new Intent();
					intent.putExtra("id", mVideoModel.getId());
					intent.putExtra("upload_video", mVideoModel);
					intent.setClass(mContext, VideoInfoEditActivity.class);
					startActivity(intent);
				}
				break;
			// like button click event
			case R.id.select_video_like_btn:
				// The guard is cleared before a like or unlike task starts and restored by message
				// 11; e.g. with isLike true and count 5, UnLikeAsyncTask runs with those values.
				if (!isUnLogin) {
					if (mIsLikeFinish) {
						mIsLikeFinish = false;
						if (isLike) {
							// if like delete data
							new VideoInfoUtil.UnLikeAsyncTask(mContext, mLike, mHandler,
									mLoginUserModel, mVideoModel, count, isLike).execute();
						} else if (!isLike) {
							// add the like information
							new VideoInfoUtil.LikeAsyncTask(mContext, mLike, mHandler,
									mLoginUserModel, mVideoModel, count, isLike).execute();
						}else{
							mIsLikeFinish = true;
						}
					}
				} else {
					showCustomDia();
				}
				break;

			// follow button click event
			case R.id.select_video_follow_btn:
				// The action follows the button text: FOLLOW starts a follow, UNFOLLOW an
				// unfollow, and any other text just releases the guard.
				if (mIsFollowFinish) {
					mIsFollowFinish = false;
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_id", mLoginUserModel.getId());
					map.put("following_id", mVideoModel.getUserId());
					// if operation is follow
					if (ComMsg.FOLLOW.equals(mFollowBtn.getText().toString())) {
						new FollowAsyncTask().execute(map);
					} else if (ComMsg.UNFOLLOW.equals(mFollowBtn.getText()
							.toString())) {
						// if operation is unfollow
						new UnfollowAsyncTask().execute(map);
					}else{
						mIsFollowFinish = true;
					}

				}
				break;
			// click the personal image
			case R.id.select_video_photo_iv:
				// Passes follow_status 0 when the button reads FOLLOW, otherwise 1; request code 9
				// lets onActivityResult update the button from the profile's answer.
				if (mUserModel != null) {
					Intent profile = new Intent();
					if (mFollowBtn.getText().equals(ComMsg.FOLLOW)) {
						profile.putExtra("follow_status", 0);
					} else {
						profile.putExtra("follow_status", 1);
					}
					profile.putExtra("user", mUserModel);
					profile.putExtra("About", true);
					profile.setClass(mContext, ProfileActivity.class);
					startActivityForResult(profile, 9);
				}
				break;

			case R.id.select_video_share_btn:
				showShareDialog();
				break;

			// Report entry in the show-more popup closes that popup before opening the report
			// dialog.
			case R.id.select_video_show_more_report:
				mShowMoreController.dismiss();
				showReportDialog();
				break;
			case R.id.select_video_comment_btn:
				// The comment screen gets the video and the current player position in ms.
				if (!isUnLogin) {
					Intent intent = new Intent();
	            	intent.putExtra("id", mVideoModel.getId());
					intent.putExtra("video_player_position", mVideoView.getCurrentPosition());
					intent.putExtra("video",  mVideoModel);
					intent.setClass(SelectVideoActivity.this, CommentActivity.class);
					startActivity(intent);
				} else {
					showCustomDia();
				}
				break;
			// dismiss the Report dialog
			case R.id.select_video_report_dialog_cancel_btn:
				mReportDialog.dismiss();
				break;
			case R.id.select_video_report_dialog_report_btn:
				// Sends the signed-in user, the video and the checked reasons, e.g. 1,3; the
				// dialog closes without waiting for the answer.
				Map<String, String> report = new HashMap<String, String>();
				report.put("user_id", mLoginUserModel.getId());
				report.put("video_id", mVideoModel.getId());
				report.put("content", getReport());
				new ReportAsyncTask().execute(report);
				mReportDialog.dismiss();
				break;
			// cancel the share dialog
			case R.id.share_dialog_cancel:
				mShareVideoDialog.cancel();
				break;
			// facebook checkbox's click event
			case R.id.fb_checkbox:
				// Ticking the box uses an existing Facebook connection; without one it is unticked
				// and OAuth opens with request code 1, and onActivityResult ticks it again on
				// return.
				if (mFacebookCheckBox.isChecked()) {
					if (OtherOauthUtil.isFacebookConnected(mConnectionRepository)) {
						mFacebook = OtherOauthUtil.getConnectionRepository()
								.findPrimaryConnection(Facebook.class).getApi();
						
					} else {
						mFacebookCheckBox.setChecked(false);
						OtherOauthUtil.skipToFacebookWebOauth(mContext, FacebookWebOAuthActivity.class, 1);
					}
				}
				break;
			// Same flow for Twitter with request code 2.
			case R.id.tt_checkbox:
				if (mTwitterCheckBox.isChecked()) {
					if (OtherOauthUtil.isTwitterConnected(mConnectionRepository)) {
						mTwitter = OtherOauthUtil.getConnectionRepository()
								.findPrimaryConnection(Twitter.class).getApi();
						
					} else {
						mTwitterCheckBox.setChecked(false);
						OtherOauthUtil.skipToTwitterWebOauth(mContext, TwitterWebOAuthActivity.class, 2);
						
					}
				}
				break;
			// Same flow for LinkedIn with request code 3.
			case R.id.linkedin_checkbox:
				if (mLinkedinCheckBox.isChecked()) {
					if (OtherOauthUtil.isLinkedinConnected(mConnectionRepository)) {
						mLinkedin = OtherOauthUtil
								.getConnectionRepository()
								.findPrimaryConnection(LinkedIn.class).getApi();
						
					} else {
						mLinkedinCheckBox.setChecked(false);
						OtherOauthUtil.skipToLinkedinWebOauth(mContext, LinkedinWebOAuthActivity.class, 3);
					}
				}
				break;

			case R.id.ok_btn:
				// Posting needs non-empty text and at least one ticked service; each ticked
				// service gets its own task, and each reports back through message 10.
				if (StringUtil.hasLength(mShareText.getText())) {
					if (mFacebookCheckBox.isChecked()
							|| mLinkedinCheckBox.isChecked()
							|| mTwitterCheckBox.isChecked()) {
						if (mFacebookCheckBox.isChecked()) {
							// post facebook share message
							new OtherOauthUtil.FacebookPostTweetTask(mShareText.getText(),
									mFacebook, mHandler).execute();
						}
						if (mTwitterCheckBox.isChecked()) {
							new OtherOauthUtil.TwitterPostTweetTask(mShareText.getText(),
									mTwitter, mHandler).execute();
						}
						if (mLinkedinCheckBox.isChecked()) {
							new OtherOauthUtil.LinkedinPostTweetTask(mLinkedin,
									mShareText.getText(), mHandler).execute();
						}
					} else {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.please_choose_share_way),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// The inline pause button shares message 8 with the play button.
			case R.id.video_player_control_pause_btn:
				// handler pause bth click event
		        mHandler.sendEmptyMessage(8);
				break;
			// The full-screen button toggles full screen through setVideoScale(3); the same id
			// inside the full controller also lands here.
			case R.id.select_video_pause_full_btn:
				setVideoScale(3);
				break;
			}
		}
	};

	
	// full screen back, pause and sound button click events

	private OnClickListener onButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Handles the buttons inside the two full-screen popups.
			switch (v.getId()) {
			
			case R.id.select_video_show_status_full_btn:
				// Forces portrait first, then leaves full screen.
				mContext.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setVideoScale(3);
				break;
			case R.id.select_full_video_pause_btn:
				// handler pause bth click event
				mPlayerUtil.cancelDelayHide();// cancel the auto hide
				// If the player is not prepared, message 8 takes playVideo's loading path; if
				// prepared, the thumbnail is hidden and playback starts directly. Either way the
				// poll restarts with message 0.
				if (!mIsPlay) {
					if(!mVideoView.isMediaPlayerPrepared()){
						Log.d(TAG,"video player preparing");
						mHandler.sendEmptyMessage(8);
					}else{
						mPlayerUtil.setVideoThumb(View.GONE,mPlay,mVideoPhoto);
						mVideoView.start();
					}
					mPlayOrPauseBtn.setImageResource(R.drawable.btn_play_controller);
					mHandler.sendEmptyMessage(0);
					setHeadControlStatus(1);
					mIsPlay = true;
					
				} else {
					// Pausing shows the stop icon and head status 0; the saved position is not
					// updated here.
					mVideoView.pause();
					mPlayOrPauseBtn.setImageResource(R.drawable.btn_stop_controller);
					setHeadControlStatus(0);
					mIsPlay = false;
				}
				// The auto-hide timer is cancelled before the action and armed again afterwards,
				// so any click keeps the controller visible for a full delay.
				mPlayerUtil.hideControllerDelay();// auto hide the view after a delay
				break;
				
			case R.id.select_full_video_sound_btn:
				// sound button click event
				if (isSilent) {
					mSoundBtn.setImageResource(R.drawable.btn_full_sound_on);
					mVolumeSeekBar.setProgress(currentVolume);
				} else {
					mSoundBtn.setImageResource(R.drawable.btn_full_sound_off);
					mVolumeSeekBar.setProgress(0);
				}
				isSilent = !isSilent;
				mPlayerUtil.updateVolume(currentVolume,isSilent);
				mPlayerUtil.cancelDelayHide();// cancel the auto hide
				mPlayerUtil.hideControllerDelay();// auto hide the view after a delay
				break;
				

			default:
				break;
			}

		}
	};
	
	private OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Ending a drag arms the controller hide after TIME ms; starting one removes any
			// pending hide so it stays visible meanwhile.
			mHandler.sendEmptyMessageDelayed(7, TIME);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mHandler.removeMessages(7);
		}

		@Override
		public void onProgressChanged(SeekBar seekbar, int progress,boolean fromUser) {
			// Only user drags act: the playback bar seeks in ms and records the target, and the
			// volume bar sets the level.
			if (fromUser) {
				switch (seekbar.getId()) {
				case R.id.select_video_top_seekbar_web:
					mUserSeekPosition = progress;
					mVideoBufferSize = (int) (mVideoView.getBufferPercentage() / 100.0 * mVideoView.getDuration());
					
					mVideoView.seekTo(progress);
					break;
				case R.id.select_video_top_seekbar_phone:
					mPlayerUtil.updateVolume(progress, isSilent);
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: mPlayerUtil needs mHandler, and the Intent's VideoModel must be present
		// because its user id is read straight away.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_video_page);
		
		FentanexApplication.getInstance().addActivity(this);
		mContext = this;
		mPlayerUtil = new PlayerUtil(mContext,mHandler);
		OtherOauthUtil.initConnection(mContext);
		// receive intent's seekable and model information
		playedTime = mContext.getIntent().getIntExtra("video_player_position",0);
		mIsPlay = mContext.getIntent().getBooleanExtra("video_player_status",
				false);
		mVideoModel = (VideoModel) mContext.getIntent()
				.getSerializableExtra("video");
		// The uploader model starts with id and name from the video until message 13 supplies the
		// full user.
		mUserModel.setId(mVideoModel.getUserId());
		mUserModel.setName(mVideoModel.getUserName());
		mConnectionRepository = OtherOauthUtil.getConnectionRepository();

		mItemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.item_user_photo_width);
		
		mVideoItemWidth = ViewUtil.getScreenWidth(mContext);
		mImageWorker = mPlayerUtil.getImageWorker(mItemWidth);
		mVideoWorker = mPlayerUtil.getVideoWorker(mVideoItemWidth);
		// isUnLogin is fixed here for the life of the activity.
		if (!HttpRequest.isLogin()) {
			isUnLogin = true;
		}
		//set top
		head = findViewById(R.id.select_video_actionbar);
		mBack = (ImageView)head.findViewById(R.id.select_video_back_img);
		mSetting = (ImageView)head.findViewById(R.id.select_video_settings_img);
		mEdit = (ImageView)head.findViewById(R.id.select_video_select_video_top_edit_img);
		mFollowBtn = (Button)head.findViewById(R.id.select_video_follow_btn);
		ViewUtil.initSelectVideoHeadView(mContext,mBack,mSetting,mEdit,mFollowBtn);
		
		mShareBtn = (ImageButton) findViewById(R.id.select_video_share_btn);
		mShowMoreBtn = (ImageButton) findViewById(R.id.select_video_show_more_btn);
		mLike = (Button) findViewById(R.id.select_video_like_btn);
		mReply = (Button) findViewById(R.id.select_video_comment_btn);
		mLoadingView = findViewById(R.id.select_video_progress_rl);
		mPlay = (Button) findViewById(R.id.about_play_btn);
		mUserPhoto = (ImageView) findViewById(R.id.select_video_photo_iv);
		mVideoPhoto = (ImageView) findViewById(R.id.select_video_play_photo_thumb);
		// The photo view stores itself as a tag under tag_first.
		mUserPhoto.setTag(R.id.tag_first, mUserPhoto);
		mVideoView = (VideoView) findViewById(R.id.select_video_player_surfaceview);
		mControlView = findViewById(R.id.select_video_control_rl);
		mPause = (ImageButton) mControlView.findViewById(R.id.video_player_control_pause_btn);
		mPause.setImageResource(R.drawable.btn_stop_controller);
		mFullScreen = (ImageButton) mControlView.findViewById(R.id.select_video_pause_full_btn);

		mShowMoreController = new PopMenuDialog(mContext,
				0);
		mReport = (TextView) mShowMoreController.getView().findViewById(
				R.id.select_video_show_more_report);
		mReport.setOnClickListener(clickListener);

		mUserName = (TextView) findViewById(R.id.select_video_username);
		mTitle = (TextView) findViewById(R.id.select_video_title);
		mDescription = (TextView) findViewById(R.id.select_video_area_describe);
		mVideoTitle = (TextView) findViewById(R.id.select_video_img_guide);
		// Null fields of the video model are cleared through BeanUtil before its values are shown.
		BeanUtil.removeNUllOfJavaBean(mVideoModel);
		
		userinfoView = (RelativeLayout)findViewById(R.id.select_video_about);
		bottomBarView = (LinearLayout)findViewById(R.id.select_video_about_like_community);
		// The thumbnail size depends on the info and bottom bars and the video model; the
		// container height matches it, so the player area keeps the thumbnail's height.
		Point thumbPoint =ViewUtil.getSelectVideoItemSize(userinfoView,bottomBarView,mContext,mVideoModel,mVideoItemWidth);
		mDefaultPoint.x = mVideoPhoto.getLayoutParams().width = thumbPoint.x;
		mDefaultPoint.y = mVideoPhoto.getLayoutParams().height = thumbPoint.y;
		
		videoContainer = (RelativeLayout)findViewById(R.id.select_video_player_rl);
		mVideoBorder = (RelativeLayout)findViewById(R.id.select_video_player_broader_rl);
		aboutLayout = (RelativeLayout)findViewById(R.id.select_video_about);
		videoContainer.getLayoutParams().height = thumbPoint.y;
		
		// A taller-than-wide thumbnail makes the width used for scaling equal the thumbnail width;
		// e.g. 400 by 600 sets it to 400.
		if(mDefaultPoint.y > mDefaultPoint.x){
			//portrait
			mVideoItemWidth = mDefaultPoint.x;
		}
		
		mPause.setOnClickListener(clickListener);
		
		mFullScreen.setOnClickListener(clickListener);
		mBack.setOnClickListener(clickListener);
		mSetting.setOnClickListener(clickListener);
		mEdit.setOnClickListener(clickListener);
		mLike.setOnClickListener(clickListener);
		mReply.setOnClickListener(clickListener);
		mShareBtn.setOnClickListener(clickListener);
		mShowMoreBtn.setOnClickListener(clickListener);
		mPlay.setOnClickListener(clickListener);
		mFollowBtn.setOnClickListener(clickListener);

		// if user is login
		mLoginUserModel = BeanUtil.getUserInfoByModel();
		// A signed-in user with an id gets the head state, a like check and the settings menu;
		// these are skipped otherwise.
		if (mLoginUserModel.getId() != null) {
			ViewUtil.setSelectVideoHead(mLoginUserModel, mVideoModel, mFollowBtn, mEdit);
			new LikeRelationAsyncTask().execute();
			mPopMenuDialog = new PopMenuDialog(mContext,
					ViewUtil.setMenuItemAdapter(), 0);
			mPopMenuDialog.setOnItemClickListener(listener);
		} 
		// Signed-out viewers get the reduced head; signed-in viewers get the settings icon and a
		// clickable uploader photo.
		if (isUnLogin) {
				ViewUtil.setSelectVideoHead1(mSetting, mFollowBtn, mEdit, mUserPhoto);
		}else {
			mSetting.setVisibility(View.VISIBLE);
			mUserPhoto.setOnClickListener(clickListener);
		}

		// set up the video information
		mUserName.setText(mVideoModel.getUserName());
		mDescription.setText(mVideoModel.getDescription());
		count = mVideoModel.getLikes();
		mVideoTitle.setText(mVideoModel.getTitle());
		mLike.setText(String.valueOf(mVideoModel.getLikes()));
		mReply.setText(String.valueOf(mVideoModel.getComments()));
		
		// init user image view
		Point imgSize = BitmapUtil.getScaledSize(mItemWidth, mItemWidth, mItemWidth);
		// The photo is square at mItemWidth; the 64 path is used when present, otherwise the 48
		// path.
		mUserPhoto.getLayoutParams().width = mUserPhoto.getLayoutParams().height = mItemWidth;
		if (StringUtil.hasLength(mVideoModel.getAccountPath64())) {
			mImageWorker.loadImage(mVideoModel.getAccountPath64(), mUserPhoto, imgSize);
		} else {
			mImageWorker.loadImage(mVideoModel.getAccountPath48(), mUserPhoto, imgSize);
		}
		mTitle.setText(mVideoModel.getUserTitle());
		
		new VideoInfoUtil.UserAsyncTask(mHandler, new Object[]{mVideoModel.getUserId()});
		
		// Fetches the video's current details in the background; setShow applies them when they
		// arrive.
		new getVideoAbout().execute(mVideoModel.getUserId());

		// init video thumb size
		Point scaledPoint = BitmapUtil.getScaledSize(mVideoItemWidth,
				mVideoModel.getImgWidth(), mVideoModel.getImgHeight());
		// Thumbnail scaled to mVideoItemWidth with the video's image proportions.
		mVideoWorker.loadImage(mVideoModel.getImgPathBig(), mVideoPhoto,scaledPoint);
		videoContainer.setOnTouchListener(this);
		mVideoView.setOnPreparedListener(onPreparedListener);
		mVideoView.setOnCompletionListener(onCompletionListener);
		mVideoView.setOnErrorListener(onErrorListener);
		maxVolume = mPlayerUtil.getMaxVolume();
		currentVolume = mPlayerUtil.getCurrentVolume();
		
		// Saved before any full-screen switch replaces these layout parameters.
		oldBorderLParams =  (LayoutParams) mVideoBorder.getLayoutParams();
		oldVideoContainerLParams = (LayoutParams) videoContainer.getLayoutParams();
		// Setting the path starts preparation; onPrepared starts playback only once mIsPlay is
		// true.
		mVideoView.setVideoPath(mVideoModel.getVideoPath());
		initFullScreenView();
		// With the Intent's play flag absent, mIsPlay is false here, so message 8 takes
		// playVideo's play branch right after the path is set.
		mHandler.sendEmptyMessage(8);
	}
	// init the full screen controller views
	private void initFullScreenView(){

		// Builds both full-screen popups up front; the seek bar and time labels live in them, so
		// the message 0 poll works even before full screen is used.
		mFullControlView = mContext.getLayoutInflater().inflate(
				R.layout.layout_video_controller_full_portrait, null);
		mFullVideoController = new PopupWindow(
				mFullControlView);
		mDurationTextView = (TextView)mFullControlView.findViewById(R.id.select_video_duration_full);
		mPlayedTextView =(TextView)mFullControlView.findViewById(R.id.select_video_played_full);
		mVolumeSeekBar = (SeekBar)mFullControlView.findViewById(R.id.select_video_top_seekbar_phone);
		mPlayOrPauseBtn = (ImageButton)mFullControlView.findViewById(R.id.select_full_video_pause_btn);
		mSoundBtn = (ImageButton)mFullControlView.findViewById(R.id.select_full_video_sound_btn);
		mFullControlFullBtn = (ImageButton)mFullControlView.findViewById(R.id.select_video_pause_full_btn);
		// Reads the current system volume again to position the volume slider.
		currentVolume = mPlayerUtil.getCurrentVolume()   ;
		mVolumeSeekBar.setMax(maxVolume);
		mVolumeSeekBar.setProgress(currentVolume);
		mSeekBar = (SeekBar)mFullControlView.findViewById(R.id.select_video_top_seekbar_web);
		
		extraView = mContext.getLayoutInflater().inflate(
				R.layout.layout_video_controller_web, null);
		extraWindow = new PopupWindow(extraView);
		mBackBtn = (Button) extraView.findViewById(R.id.select_video_show_status_full_btn);
		// The top popup's button shows the video title when there is one.
		if(mVideoModel!=null && mVideoModel.getTitle()!=null){
			mBackBtn.setText(mVideoModel.getTitle());
		}	

		mPlayOrPauseBtn.setOnClickListener(onButtonClickListener);
		mSoundBtn.setOnClickListener(onButtonClickListener);
		mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		mVolumeSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		mBackBtn.setOnClickListener(onButtonClickListener);
		mFullControlFullBtn.setOnClickListener(clickListener);
		// If the player is already prepared the seek bar is set up now; otherwise onPrepared does
		// it.
		if(mVideoView.isMediaPlayerPrepared()){
			mPlayerUtil.initProgressSeekbar(mHandler,mVideoView,mSeekBar,mDurationTextView);
		}
	
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}
	
	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		// Pausing saves the position and clears mIsPlay, so onResume and message 8 can resume from
		// there.
		mVideoView.pause();
		// save the recording time
		playedTime = mVideoView.getCurrentPosition();
		mIsPlay = false;	
		
		// stop the ImageLoader work
		mImageWorker.setExitTasksEarly(true);
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// In full screen playback resumes at once from the saved position; in the default view it
		// resumes through message 8 only if a position above 0 was saved.
		if(isFullScreen) {
				mVideoView.seekTo(playedTime);
				mVideoView.start();
				if (mVideoView.isPlaying()) {
					mPlayOrPauseBtn.setImageResource(R.drawable.btn_play_controller);
					mPlayerUtil.hideControllerDelay();
				}
				mIsPlay = true;
			
		} else {
			if (playedTime > 0) {
				mHandler.sendEmptyMessage(8);
			}
		}
		
		// Follow state is refreshed on every resume, e.g. after returning from the uploader's
		// profile.
		new FollowerRelationAsyncTask().execute();

	}

    @Override  
    public void onDestroy() { 
    	Log.d(TAG,"onDestroy");
    	// The popups only exist in full screen; the handler's polls and the player are stopped in
    	// either view.
    	if(isFullScreen){
    		if(mFullVideoController.isShowing()){
	        	mFullVideoController.dismiss();
	    	   extraWindow.dismiss();
	        }
    		mHandler.removeMessages(0);
    		mHandler.removeMessages(7);
    		if(mVideoView.isPlaying()){
    			mVideoView.stopPlayback();
        	}

    	}
    	// Clears every pending message, including the 500 ms, 100 ms and 2000 ms polls, so none
    	// runs after the activity is gone.
    	mHandler.removeCallbacksAndMessages(null);
    	// The custom VideoView releases its MediaPlayer in either view.
    	mVideoView.releaseMediaPlayer();
        super.onDestroy();  
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG,"ontouch"+event.getY());
		// In the default view a touch on the video container toggles playback; in full screen it
		// shows the controller with auto-hide or hides it at once.
		if(!isFullScreen){
			mHandler.sendEmptyMessage(8);
		} else {
			if(!isControllerShow){
				isControllerShow = mPlayerUtil.showController(mVideoView,isFullScreen,extraWindow,mFullVideoController,isControllerShow);
				mPlayerUtil.hideControllerDelay();
			}else{
				mPlayerUtil.cancelDelayHide();
				isControllerShow = mPlayerUtil.hideController(extraWindow,mFullVideoController,isControllerShow);
			}
		}
		return super.onTouchEvent(event);
	}

	// play or pause the video
	private void playVideo() {
		// Playing needs a network connection; offline, only a toast is shown and nothing else
		// changes.
		if (!mIsPlay) {
			if (!NetUtil.isInternetAvailable(mContext)) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.connection_hint), Toast.LENGTH_SHORT)
						.show();
			} else {
				// With no video path yet, the details are fetched again; setShow sets the path
				// when they arrive.
				if(!StringUtil.hasLength(mVideoModel.getVideoPath())){
						new getVideoAbout().execute(mVideoModel.getUserId());
				}
				// After a player error the path is set again so the player re-prepares, and a
				// running poll is stopped with the seek bar and icon reset.
				if(isPlayerError){
					isPlayerError = false;
					if(StringUtil.hasLength(mVideoModel.getVideoPath())){
						mVideoView.setVideoPath(mVideoModel.getVideoPath());
					}
					if(mHandler.hasMessages(0)){
						mHandler.removeMessages(0);
						mPlayerUtil.retProgressSeekbar(mSeekBar,mDurationTextView);
						mPlayOrPauseBtn.setImageResource(R.drawable.btn_stop_controller);
					}
				}
				mPlayerUtil.setVideoThumb(View.GONE,mPlay,mVideoPhoto);

				// An unprepared player shows the loading overlay, and message 12 hides it once
				// playback is actually running.
				if(!mVideoView.isMediaPlayerPrepared()){
					mLoadingView.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(12);
				}
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.start();
				// Starts the 500 ms progress poll of message 0.
				mHandler.sendEmptyMessage(0);
				mPause.setImageResource(R.drawable.btn_play_controller);
				mIsPlay = true;
				// Counts the play once per activity instance, sharing mIsRecord with onPrepared.
				if (!mIsRecord) {
					// save the record recording information
					new PlayRecordAsyncTask(mVideoModel.getId()).execute();
					mIsRecord = true;
				}
			}
		} else {
			// The pause branch saves the position so onResume or onPrepared can seek back to it.
			mLoadingView.setVisibility(View.GONE);
			mVideoView.pause();
			playedTime = mVideoView.getCurrentPosition();
			mPause.setImageResource(R.drawable.btn_stop_controller);
			// save pause icon and video stop recording time
			mIsPlay = false;
			// The play button and thumbnail return only if the player never prepared or the
			// position is 0; a pause mid-video leaves the last frame showing.
			if(!mVideoView.isMediaPlayerPrepared() || playedTime <=0){
				mPlay.setVisibility(View.VISIBLE);
				mVideoPhoto.setVisibility(View.VISIBLE);
			}
		}
	}
		/**
		 * Called only from setVideoScale(3) after isFullScreen has been set to true.
		 */
		private void setVideoFullScreen(){
			
			if(mFullControlView == null){
				initFullScreenView();
			}
			// A thumbnail at least as wide as it is tall asks for landscape, e.g. 640 by 360; a
			// taller one, e.g. 360 by 640, stays portrait.
			if(mDefaultPoint.x >= mDefaultPoint.y){
				mContext.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				mContext.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			mPlayerUtil.getScreenSize(mContext);
			// Message 7 hides any controller that is already showing as full screen begins.
			mHandler.sendEmptyMessage(7);
			if(!mVideoView.isMediaPlayerPrepared()){
				mPlayerUtil.initProgressSeekbar(mHandler,mVideoView,mSeekBar,mDurationTextView);
			}
			// Hides the default-view chrome and the thumbnail, then sets the window to full
			// screen.
			mPlayerUtil.setDefaultView(View.GONE,mVideoTitle,mControlView,userinfoView,bottomBarView,head);
			mPlayerUtil.setVideoThumb(View.GONE,mPlay,mVideoPhoto);
			mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if(fullVideoContainerParams == null){
				fullVideoContainerParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				fullVideoContainerParams.setMargins(0, 0, 0, 0);
				fullVideoContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT ,RelativeLayout.TRUE);
			}
			
			mVideoBorder.setLayoutParams(fullVideoContainerParams);
			videoContainer.setLayoutParams(fullVideoContainerParams);
			mVideoBorder.setBackgroundColor(getResources().getColor(R.color.full_screen_bg));
			aboutLayout.setBackgroundColor(getResources().getColor(R.color.full_screen_bg));

			// The full-screen size and the video view's parameters are computed once and reused on
			// later switches.
			if(mFullPoint == null){
				mFullPoint = mPlayerUtil.getVideoFullSize(mDefaultPoint,mVideoModel);
			}
			if(fullVideoViewParams == null){
				fullVideoViewParams = (LayoutParams) mVideoView.getLayoutParams();
				fullVideoViewParams.width = mFullPoint.x;
				fullVideoViewParams.height = mFullPoint.y;
			}
			mVideoView.setLayoutParams(fullVideoViewParams);
			// The thumbnail is resized to full-screen size only when it may still be visible: the
			// player is unprepared or finished, and not playing.
			if((!mVideoView.isMediaPlayerPrepared()|| isVideoEnd) && !mIsPlay){
					mVideoPhoto.getLayoutParams().width = mFullPoint.x;
					mVideoPhoto.getLayoutParams().height = mFullPoint.y;
			}
			
			// A video already past position 0 resumes playing on entry; the icon then reflects
			// mIsPlay.
			if(mVideoView.getCurrentPosition()>0){
				mVideoView.start();
				mIsPlay = true;
			}
			if(mIsPlay){
				mPlayOrPauseBtn.setImageResource(R.drawable.btn_play_controller);
			}else{
				mPlayOrPauseBtn.setImageResource(R.drawable.btn_stop_controller);
			}
			
		}
		/**
		 * Called only from setVideoScale(3) after isFullScreen has been set to false.
		 */
		private void backToDefaultScreen(){
			mContext.setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			mPlayerUtil.getScreenSize(mContext);
			isControllerShow = mPlayerUtil.hideController(extraWindow,mFullVideoController,isControllerShow);
			// Returns the video to mDefaultPoint, centred, and resizes the video itself to match.
			LayoutParams layoutParams = new LayoutParams(mDefaultPoint.x,mDefaultPoint.y);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
			mVideoView.setLayoutParams(layoutParams);
			mVideoView.setVideoScale(mDefaultPoint.x,mDefaultPoint.y);
			setVideoThumbShow();
			mPlayerUtil.setDefaultView(View.VISIBLE,mVideoTitle,mControlView,userinfoView,bottomBarView,head);
			mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Restores the parameters saved in onCreate and the default backgrounds.
			mVideoBorder.setLayoutParams(oldBorderLParams);
			videoContainer.setLayoutParams(oldVideoContainerLParams);
			mVideoBorder.setBackgroundResource(R.drawable.video_back);
			aboutLayout.setBackgroundResource(R.drawable.detail_bg);
			
		}
		/**
		 * The icon follows mIsPlay; the condition below reduces to mIsPlay being false, in which
		 * case the thumbnail and play button return at default size.
		 */
		private void setVideoThumbShow(){
			if (mIsPlay) {
				mPause.setImageResource(R.drawable.btn_play_controller);
			} else {
				mPause.setImageResource(R.drawable.btn_stop_controller);
			}
			if((!mVideoView.isMediaPlayerPrepared() || !mIsPlay|| isVideoEnd) && !mIsPlay){
				mVideoPhoto.getLayoutParams().width = mDefaultPoint.x;
				mVideoPhoto.getLayoutParams().height = mDefaultPoint.y;
				mPlayerUtil.setVideoThumb(View.VISIBLE,mPlay,mVideoPhoto);
			}
			
		}
		// 3: toggle full screen, 4: apply the default video size
		private void setVideoScale(int flag){
			// Flag 3 toggles full screen and flag 4 applies the default video size; other values
			// do nothing.
			switch (flag){
			case 3:
				if(!isFullScreen){
					// Entering full screen needs a network connection, but leaving it does not.
					if (!NetUtil.isInternetAvailable(mContext)) {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.connection_hint),
								Toast.LENGTH_SHORT).show();
						return;
					}
					isFullScreen = true;
					setVideoFullScreen();
				}else{
					isFullScreen = false;
					backToDefaultScreen();
				}
				// Restarts the progress poll after either switch.
				mHandler.sendEmptyMessage(0);
				break;
			case 4:
				LayoutParams layoutParams = new RelativeLayout.LayoutParams(mDefaultPoint.x,mDefaultPoint.y);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
				mVideoView.setLayoutParams(layoutParams);
				mVideoView.setVideoScale(mDefaultPoint.x,mDefaultPoint.y);
				break;
			}
		}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the OAuth screens (codes 1 to 3) is treated as ACTIVITY_RESULT_CODE
		// before being compared with RESULT_OK, so the real result code is ignored for them.
		if (requestCode == 1
				|| requestCode == 2
				|| requestCode == 3) {
			resultCode = Constant.ACTIVITY_RESULT_CODE;
		}
		// Each OAuth return ticks its box and reads the new API handle from the connection store.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// facebook signed in
			case 1:
				mFacebookCheckBox.setChecked(true);
				mFacebook = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(Facebook.class).getApi();
				break;
			// twitter signed in
			case 2:
				mTwitterCheckBox.setChecked(true);
				mTwitter = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(Twitter.class).getApi();
				break;
			// linkedin signed in
			case 3:
				mLinkedinCheckBox.setChecked(true);
				mLinkedin = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(LinkedIn.class).getApi();
				break;
			}
		}
		// The profile screen answers with result code 9 and follow_status 0 or 1; a missing status
		// reads as -1 and leaves the button unchanged.
		if (requestCode == 9
				&& resultCode == 9) {
			int status = data.getIntExtra("follow_status", -1);
			if (status == 0) {
				mFollowBtn.setText(ComMsg.FOLLOW);
			}
			if (status == 1) {
				mFollowBtn.setText(ComMsg.UNFOLLOW);
			}
		}
	}

	// get report return string
	private String getReport() {
		// Appends each checked reason with a comma and strips the last one; e.g. boxes 1 and 3
		// give 1,3, and none gives an empty string.
		StringBuilder reportContent = new StringBuilder();
		if (mCheckbox1.isChecked()) {
			reportContent.append(1).append(",");
		}
		if (mCheckbox2.isChecked()) {
			reportContent.append(2).append(",");
		}
		if (mCheckbox3.isChecked()) {
			reportContent.append(3).append(",");
		}
		String content="";
		if (reportContent.length() <= 0) {
			content = reportContent.toString();
		} else {
			if (reportContent.charAt(reportContent.length() - 1) == ',') {
				reportContent.deleteCharAt(reportContent.length() - 1);
			}
			content = reportContent.toString();
		}
		return content;

	}
	
	private void setShow(VideoModel videoModel){
		// Applies freshly fetched details to the page after clearing the model's null fields.
		BeanUtil.removeNUllOfJavaBean(videoModel);
		count = videoModel.getLikes();
		mLike.setText(String.valueOf(videoModel.getLikes()));
		mReply.setText(String.valueOf(videoModel.getComments()));
		mDescription.setText(videoModel.getDescription());

		mTitle.setText(videoModel.getUserTitle());
		mUserName.setText(videoModel.getUserName());
		mVideoTitle.setText(videoModel.getTitle());

		// video photo's size
		Point videoSize = BitmapUtil.getScaledSize(mVideoItemWidth,
				videoModel.getImgWidth(), videoModel.getImgHeight());
		mVideoPhoto.setMinimumHeight(videoSize.y);
		mVideoPhoto.setMinimumWidth(videoSize.x);
		mPlay.setText(StringUtil.showTime(videoModel.getPeriod()));
		// The path is set only when the current model has none, so a video that is already
		// preparing is not restarted; the check uses the old model because it is replaced after.
		if (!StringUtil.hasLength(mVideoModel.getVideoPath())) {
			mVideoView.setVideoPath(videoModel.getVideoPath());
		}
		mVideoModel = videoModel;

		// Only the uploader's name is copied; the uploader model's id is left as it was.
		mUserModel.setName(videoModel.getUserName());
	}

	// show the Report content Dialog
	private void showReportDialog() {

		// Builds a new report dialog each time, so the checkbox fields always point to the latest
		// one; its content view is set after show.
		mReportDialog = new Dialog(mContext, R.style.dialog1);
		View reportView = LayoutInflater.from(mContext).inflate(
				R.layout.item_report, null);
		mCheckbox1 = (CheckBox) reportView.findViewById(R.id.checkbox1);
		mCheckbox2 = (CheckBox) reportView.findViewById(R.id.checkbox2);
		mCheckbox3 = (CheckBox) reportView.findViewById(R.id.checkbox3);
		Button mdialogCancelBtn = (Button) reportView
				.findViewById(R.id.select_video_report_dialog_cancel_btn);
		Button mdialogReportBtn = (Button) reportView
				.findViewById(R.id.select_video_report_dialog_report_btn);
		mdialogCancelBtn.setOnClickListener(clickListener);
		mdialogReportBtn.setOnClickListener(clickListener);
		mReportDialog.show();
		mReportDialog.setContentView(reportView);
	}

	// share button event
	private void showShareDialog() {
		// Builds a new share dialog each time and loads API handles for connected accounts, so
		// ticking their boxes needs no sign-in.
		mShareVideoDialog = new Dialog(mContext, R.style.dialog1);
		View shareView = LayoutInflater.from(mContext).inflate(
				R.layout.item_share, null);
		RelativeLayout mShareRelativeLayout = (RelativeLayout) shareView
				.findViewById(R.id.share_content_rl);
		mShareText = new ViewUtil.MyEditText(mContext, mShareRelativeLayout);
		mLinkedinCheckBox = (CheckBox) shareView
				.findViewById(R.id.linkedin_checkbox);
		mFacebookCheckBox = (CheckBox) shareView
				.findViewById(R.id.fb_checkbox);
		mTwitterCheckBox = (CheckBox) shareView
				.findViewById(R.id.tt_checkbox);
		if (OtherOauthUtil.isFacebookConnected(mConnectionRepository)) {
			mFacebook = OtherOauthUtil.getConnectionRepository()
					.findPrimaryConnection(Facebook.class).getApi();
			
		} 
		if (OtherOauthUtil.isLinkedinConnected(mConnectionRepository)) {
			mLinkedin = OtherOauthUtil.getConnectionRepository()
					.findPrimaryConnection(LinkedIn.class).getApi();
			
		} 
		if (OtherOauthUtil.isTwitterConnected(mConnectionRepository)) {
			mTwitter = OtherOauthUtil.getConnectionRepository()
					.findPrimaryConnection(Twitter.class).getApi();
			
		}
		mShareText.setText(mContext.getString(R.string.share_description));
		mFacebookCheckBox.setOnClickListener(clickListener);
		mTwitterCheckBox.setOnClickListener(clickListener);
		mLinkedinCheckBox.setOnClickListener(clickListener);
		ImageView mCancel = (ImageView) shareView.findViewById(R.id.share_dialog_cancel);
		Button mdialogOKBtn = (Button) shareView.findViewById(R.id.ok_btn);
		mCancel.setOnClickListener(clickListener);
		mdialogOKBtn.setOnClickListener(clickListener);
		mShareVideoDialog.show();
		mShareVideoDialog.setContentView(shareView);

	}

	// show the login dialog
	private void showCustomDia() {
		// The content view is set after show, and the buttons are found through the dialog's
		// window.
		mCustomDialog = new Dialog(mContext, R.style.dialog1);
		mCustomDialog.show();
		Window window = mCustomDialog.getWindow();
		mCustomDialog.setContentView(R.layout.item_dialog);
		mLoginCancelBtn = (Button) window
				.findViewById(R.id.login_dialog_cancel_btn);
		mLoginOkBtn = (Button) window.findViewById(R.id.login_dialog_ok_btn);
		mLoginCancelBtn.setOnClickListener(clickListener);
		mLoginOkBtn.setOnClickListener(clickListener);

	}

	/**
	 * Passes the status flag to PlayerUtil (callers use 0 for pause, 1 for play, 3 for end), then
	 * dismisses the top popup and shows both controllers again.
	 */
	private void setHeadControlStatus(int flag){
		mPlayerUtil.setHeadControlStatus(mContext,flag,mBackBtn,mVideoModel);
		if(extraWindow.isShowing()){
			   extraWindow.dismiss();
		}
		isControllerShow = mPlayerUtil.showController(mVideoView,isFullScreen,extraWindow,mFullVideoController,isControllerShow);
	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs and defers to the superclass; layout changes come from setVideoScale.
		Log.d(TAG,"onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch(keyCode) {
                
        	case KeyEvent.KEYCODE_BACK:  
        		// Back in full screen leaves full screen and is consumed; in the default view it
        		// finishes the activity unless it directly follows leaving full screen.
        		if(isFullScreen){
        			mContext.setRequestedOrientation(
        					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            		setVideoScale(3);
            		isFullToDefault = true;
            		return result;
        		}else{
        			if(!isFullToDefault){
        				finish();
        			}else{
        				isFullToDefault = false;
        			}
	        	}
	            result = super.onKeyDown(keyCode, event);
	            break;  

            case KeyEvent.KEYCODE_VOLUME_UP:
            	// Reads the system level and raises it by one only up to maxVolume; e.g. at 15 of
            	// 15 nothing is applied. The key is consumed, so the system does not change volume
            	// too.
            	currentVolume = mPlayerUtil.getCurrentVolume();
			currentVolume++;
			if (currentVolume <= maxVolume) {
				mPlayerUtil.updateVolume(currentVolume,isSilent);
			}
			if(isFullScreen){
				mVolumeSeekBar.setProgress(currentVolume);
			}
            break;
   
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Lowers by one and applies only when the result is 0 or more; the full-screen slider
            // is updated either way.
            currentVolume = mPlayerUtil.getCurrentVolume();
			currentVolume--;
			if (currentVolume >= 0) {
				mPlayerUtil.updateVolume(currentVolume,isSilent);
			}
			if(isFullScreen){
				mVolumeSeekBar.setProgress(currentVolume);
			}
            break;

            default:
            	result = super.onKeyDown(keyCode, event);
            	break;
       }
      
       return result;
    }
	
	// follow
	private class FollowAsyncTask extends BaseAsyncTask {

		/**
		 * Posts the follow map together with the uploader id.
		 */
		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(url);
			Map<String, String> map = (Map<String, String>) params[0];
			return HttpRequest.postJson(url, map, mVideoModel.getUserId());
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(url);
			// Only a success answer switches the button to UNFOLLOW; the guard is released either
			// way.
			if ("success".equals(result.get("msg"))) {
				mFollowBtn.setText(ComMsg.UNFOLLOW);
				mIsFollowFinish = true;
			} else {
				mIsFollowFinish = true;
				// 响应失败
			}
		}

		/**
		 * Field initializers run when the task is constructed, so url is set before execute calls
		 * doInBackground.
		 */
		private String url = "https://www.videoapp.example/api/v1/users/{id}/relationship/";
	}
	// unfollow
	private class UnfollowAsyncTask extends BaseAsyncTask {

		/**
		 * Sends a delete for the uploader id with no body.
		 */
		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(url);
			return HttpRequest.delete(url, null, new Object[]{mVideoModel.getUserId()});
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(url);
			// Only a success answer switches the button to FOLLOW; the guard is released either
			// way.
			if ("success".equals(result.get("msg"))) {
				mFollowBtn.setText(ComMsg.FOLLOW);
				mIsFollowFinish = true;
			} else {
				mIsFollowFinish = true;
				// 响应失败
			}
		}

		private String url = "https://www.videoapp.example/api/v1/users/{id}/relationship/";
	}
	// report
	private class ReportAsyncTask extends BaseAsyncTask {

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(url);
			Map<String, String> map = (Map<String, String>) params[0];
			// Posts the report map together with the video id.
			return HttpRequest.postJson(url, map, mVideoModel.getId());
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(url);
			// Shows a success message or the server's fail_msg text.
			if ("success".equals(result.get("msg"))) {
				Toast.makeText(mContext,
						ErrorConstant.HANDLE_SUCCESS,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, result.get("fail_msg").toString(),
						Toast.LENGTH_LONG).show();
			}
		}

		private String url = "https://www.videoapp.example/api/v1/videos/{id}/reports/";
	}
	// user follow information
	private class FollowerRelationAsyncTask extends BaseAsyncTask{

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(url);
			// Loads follow relations for the uploader.
			return HttpRequest.getJson(url, FollowRelationModel.class,mVideoModel.getUserId());
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(url);
			// Any returned relation sets the button to UNFOLLOW, and an empty list leaves its text
			// as it was; a failed answer sets FOLLOW.
			if("success".equals(result.get("msg"))){
				List<FollowRelationModel> followRelationModels = (List<FollowRelationModel>) result.get("obj");
				for (FollowRelationModel model : followRelationModels) {
					model.setFollowingId(String.valueOf(StringUtil.spiltToNumber(model.getFollowingId())));
					model.setUserID(String.valueOf(StringUtil.spiltToNumber(model.getUserID())));
					mFollowBtn.setText(ComMsg.UNFOLLOW);
				}
			}else {
				mFollowBtn.setText(ComMsg.FOLLOW);
			}
			// The follow button is hidden when the viewer is the uploader, compared
			// case-insensitively, and shown for anyone else who is signed in.
			if(mLoginUserModel.getId()!=null){
				if(mLoginUserModel.getId().equalsIgnoreCase(mVideoModel.getUserId())){
					mFollowBtn.setVisibility(View.GONE);
				}else{
					mFollowBtn.setVisibility(View.VISIBLE);
				}
			}
		
		}

		private String url = "https://www.videoapp.example/api/v1/users/{id}/relationship/";
	}
	// whether like  information
	private class LikeRelationAsyncTask extends BaseAsyncTask{

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(url);
			// Checks whether the signed-in user likes this video.
			return HttpRequest.getJson(url, LikeRelationModel.class,mVideoModel.getId());
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish("https://www.videoapp.example/api/v1/videos/{id}/likes/");
			// A success answer marks the video liked with the like icon; any other answer marks it
			// not liked.
			if("success".equals(result.get("msg"))){
				isLike = true;
				mLike.setCompoundDrawablesWithIntrinsicBounds(
	            		null, mContext.getResources().getDrawable(R.drawable.like_icon), null, null);
			}else{
				isLike = false;
				mLike.setCompoundDrawablesWithIntrinsicBounds(
	            		null, mContext.getResources().getDrawable(R.drawable.unlike_icon), null, null);
			}
		}

		private String url = "https://www.videoapp.example/api/v1/videos/{id}/likes/check/";
	}
	
	private class getVideoAbout extends BaseAsyncTask{

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(url);
			// Only the first returned video is applied through setShow; an empty list or a failed
			// answer changes nothing.
			if("success".equals(result.get("msg"))){
				List<VideoModel> videoModels = (List<VideoModel>) result.get("obj");
				if (videoModels.size()>0) {
					setShow(videoModels.get(0));
				}
			}
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(url);
			// Fetches the details of the current video by its id.
			return HttpRequest.getJson(url, VideoModel.class,mVideoModel.getId());
		}
		private String url = "https://www.videoapp.example/api/v1/videos/{id}/";
		
	}
}
