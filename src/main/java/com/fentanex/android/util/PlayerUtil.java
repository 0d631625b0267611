/*
 * Player-screen helpers bound to one Activity and one Handler that the screen supplies. The
 * constructor reads the screen size into static fields shared by every instance, and the
 * controller methods use them to size the popups. The show and hide methods do not keep controller
 * state: they take the caller's visibility flag and return the updated flag, so the caller must
 * store it. Delayed hiding is driven through the Handler: hideControllerDelay posts message 3, and
 * cancelDelayHide removes it. Other members cover volume, progress text, network checks, image
 * workers and the full-screen video size.
 */
package com.fentanex.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.cache.ImageFetcher;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.widget.VideoView;

public class PlayerUtil
{
    /**
     * Stays null only if the system returns no audio service; updateVolume checks for that case,
     * but the volume getters do not.
     */
    private AudioManager mAudioManager = null;

    /**
     * The screen size and control height are static, so building a new instance recomputes them
     * for every instance.
     */
    private static int screenWidth = 0;

    private static int screenHeight = 0;

    private static int controlHeight = 0;

    /**
     * Delay in milliseconds before the hide message is sent.
     */
    private static int TIME = 6868;

    private Handler mHandler;

    private Activity mContext;

    public PlayerUtil(Activity context, Handler handler)
    {
        this.mContext = context;
        this.mHandler = handler;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        
        // Must run before showController, which sizes the popups from these static values.
        getScreenSize(context);
    }

    public void getScreenSize(Activity context)
    {
        screenHeight = ViewUtil.getScreenHeight(context);
        screenWidth = ViewUtil.getScreenWidth(context);
        // The bottom controller takes a quarter of the screen height, for example 1920 / 4 = 480
        // pixels.
        controlHeight = screenHeight / 4;
    }

    /**
     * Dismisses each popup only if it is showing. The flag goes back to false only when the bottom
     * controller was actually dismissed; otherwise the caller's value is returned unchanged.
     */
    public boolean hideController(PopupWindow extraWindow, PopupWindow fullVideoController, boolean isControllerShow)
    {
        if (fullVideoController.isShowing())
        {
            fullVideoController.dismiss();
            isControllerShow = false;
        }
        if (extraWindow.isShowing())
        {
            extraWindow.dismiss();
        }
        return isControllerShow;
    }

    public void hideControllerDelay()
    {
        // The Handler must treat message 3 as "hide controller"; it arrives after TIME ms unless
        // cancelDelayHide removes it first.
        mHandler.sendEmptyMessageDelayed(3, TIME);
    }

    /**
     * Anchors the controller to the bottom of the video view and the extra window to its top. Only
     * a popup that is not already showing is shown, so calling this twice does not resize the
     * popups again.
     */
    public boolean showController(VideoView mVideoView, boolean isFullScreen, PopupWindow extraWindow, PopupWindow fullVideoController, boolean isControllerShow)
    {
        if (!fullVideoController.isShowing())
        {
            fullVideoController.showAtLocation(mVideoView, Gravity.BOTTOM, 0, 0);
            // The size is applied after showAtLocation because update changes a popup that is
            // already shown: full width by controlHeight.
            fullVideoController.update(0, 0, screenWidth, controlHeight);
            isControllerShow = true;
        }

        if (!extraWindow.isShowing())
        {
            extraWindow.showAtLocation(mVideoView, Gravity.TOP, 0, 0);
            if (isFullScreen)
            {
                extraWindow.update(0, 0, screenWidth, 60);
            }
            else
                extraWindow.update(0, 0, screenWidth, 60);
        }
        return isControllerShow;
    }

    /**
     * Removes every pending message 3, so a pending delayed hide does not fire while the user is
     * using the controls.
     */
    public void cancelDelayHide()
    {
        mHandler.removeMessages(3);
    }

    /**
     * cmd 0 shows the back icon with the all-videos label. cmd 1 shows the icon with the video
     * title, and keeps the old text when there is no title. cmd 3 changes only the text, to the
     * failure message. Any other cmd leaves the button unchanged.
     */
    public void setHeadControlStatus(Activity context, int cmd, Button mBackBtn, VideoModel mVideoModel)
    {
        switch (cmd)
        {
        case 0:
            mBackBtn.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_actionbar_back_btn), null, null, null);
            mBackBtn.setText(context.getResources().getString(R.string.all_video));
            break;
        case 1:
            mBackBtn.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_actionbar_back_btn), null, null, null);
            if (mVideoModel != null && mVideoModel.getTitle() != null)
            {
                mBackBtn.setText(mVideoModel.getTitle());
            }
            break;
        case 3:
            mBackBtn.setText(context.getResources().getString(R.string.failed_to_play_video));
            break;
        }

    }

    /**
     * The parameter mHandler hides the field, so message 0 goes to the handler passed in here,
     * which presumably begins progress updates.
     */
    public void initProgressSeekbar(Handler mHandler, VideoView video, SeekBar progress, TextView allTimeText)
    {
        int duration = video.getDuration();
        // The seek bar works in milliseconds, so later progress values can be compared directly
        // with the duration.
        progress.setMax(duration);

        int temp = duration / 1000;
        int minute = temp / 60;
        int second = temp % 60;
        // Hours are dropped: 3,725,000 ms gives 3725 s, which is 62 min 5 s, then 62 % 60 = 2, so
        // the text is "02:05".
        minute %= 60;
        allTimeText.setText(String.format("%02d:%02d", minute, second));

        mHandler.sendEmptyMessage(0);
    }

    /**
     * Resets the seek bar to an empty range; the same arithmetic on zero gives the text "00:00".
     */
    public void retProgressSeekbar(SeekBar progress, TextView allTimeText)
    {
        progress.setMax(00);
        int temp = 00 / 1000;
        int minute = temp / 60;
        int second = temp % 60;
        minute %= 60;
        allTimeText.setText(String.format("%02d:%02d", minute, second));
        progress.setProgress(0);
        progress.setSecondaryProgress(0);
    }

    /**
     * Mute sets the stream to 0 but still returns max. When there is no AudioManager, nothing is
     * set and 0 is returned.
     */
    public int updateVolume(int max, boolean mute)
    {
        if (mAudioManager != null)
        {

            if (mute)
            {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
            else
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        }
        else
            max = 0;

        return max;
    }

    public int getCurrentVolume()
    {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume()
    {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Applies one visibility value to all five overlay views together.
     */
    public void setDefaultView(int visibility, TextView mVideoTitle, View mControlView, View userinfoView, View bottomBarView, View head)
    {
        mVideoTitle.setVisibility(visibility);
        mControlView.setVisibility(visibility);

        userinfoView.setVisibility(visibility);
        bottomBarView.setVisibility(visibility);
        head.setVisibility(visibility);

    }

    public void setVideoThumb(int startVisibility, Button mPlay, ImageView mVideoPhoto)
    {

        mPlay.setVisibility(startVisibility);
        mVideoPhoto.setVisibility(startVisibility);

    }

    /**
     * Shows a toast and returns false for type -1. Types 2 and 3 show a warning toast but still
     * return true. Type 1 returns true silently, and any other type returns false.
     */
    public boolean checkNetWorkStatus() // 默认移动网络需要提示
    {

        boolean bool = true;
        int netType = NetUtil.getNetWorkType(mContext);
        switch (netType)
        {
        case -1:
            Toast.makeText(mContext, mContext.getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT).show();
            bool = false;
            break;
        case 3: // mobile
        case 2: // 非wifi 需要提示是否在当前网络播放视频
            Toast.makeText(mContext, mContext.getResources().getString(R.string.using_mobile_play), Toast.LENGTH_SHORT).show();
            bool = true;
            break;
        case 1: // wifi
            bool = true;
            break;
        default:
            bool = false;
            break;
        }

        return bool;
    }

    /**
     * Each call builds a new square fetcher of the given size, but all of them share the
     * application's single image cache.
     */
    public ImageResizer getImageWorker(int mItemWidth)
    {
        ImageResizer mImageWorker = new ImageFetcher(mContext, mItemWidth, mItemWidth);
        mImageWorker.setImageCache(FentanexApplication.getInstance().getImageCache());
        return mImageWorker;

    }

    public ImageResizer getVideoWorker(int mVideoItemWidth)
    {

        ImageResizer mVideoWorker = new ImageFetcher(mContext, mVideoItemWidth, mVideoItemWidth);
        mVideoWorker.setImageCache(FentanexApplication.getInstance().getImageCache());
        return mVideoWorker;

    }

    /**
     * The scaling is based on the model's image dimensions. When mDefaultPoint is taller than
     * wide, it is scaled against the screen width; otherwise it is scaled against the screen
     * height.
     */
    public Point getVideoFullSize(Point mDefaultPoint, VideoModel mVideoModel)
    {
        Point size;
        if (mDefaultPoint.x < mDefaultPoint.y)
        {
            size = BitmapUtil.getScaledSize(ViewUtil.getScreenWidth(mContext), mVideoModel.getImgWidth(), mVideoModel.getImgHeight());

        }
        else
            size = BitmapUtil.getScaledHeightSize(ViewUtil.getScreenHeight(mContext), mVideoModel.getImgWidth(), mVideoModel.getImgHeight());

        return size;
    }

    public void setNetWorkWarning(int mPlayRestartTime, VideoView mVideoView, SeekBar progress)
    {
        // Warns only when all of these hold: buffering is incomplete; some data is buffered; the
        // network flag is on; less than 3000 ms is buffered ahead of playback; and
        // mPlayRestartTime is at least 9.
        if (mVideoView.getBufferPercentage() != 100 && progress.getSecondaryProgress() > 0 && ComMsg.isNetWorkEnable && (progress.getSecondaryProgress() - progress.getProgress() < 3000) && (mPlayRestartTime + 1) >= 10)
        { // 当网络慢时
            Toast.makeText(mContext, mContext.getString(R.string.slow_net_work), Toast.LENGTH_SHORT).show();
        }
    }

}
