package com.fentanex.android.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Video player on a SurfaceView with the android.widget.VideoView calls, plus explicit display
 * size (setVideoScale), a video size callback, a prepared flag and an explicit release. The
 * player is made in setVideoPath and shows on the surface whenever the surface exists.
 */
public class VideoView extends SurfaceView {

	/**
	 * Told when the video size becomes known or changes, so the caller can rescale the view.
	 */
	public interface OnVideoSizeListener {
		void onVideoSizeChanged();
	}

	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private boolean mIsPrepared;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mBufferPercentage;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private OnVideoSizeListener mOnVideoSizeListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The callback tracks the surface, so a player made before or after the surface exists
		// still gets a display.
		getHolder().addCallback(mSHCallback);
	}

	public void setVideoPath(String path) {
		// Any earlier player is released first, so at most one player is held.
		releaseMediaPlayer();
		mVideoWidth = 0;
		mVideoHeight = 0;
		mBufferPercentage = 0;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
		mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		// The completion and info listeners are taken as set at this moment; setting them later
		// does not reach this player.
		mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
		mMediaPlayer.setOnInfoListener(mOnInfoListener);
		try {
			mMediaPlayer.setDataSource(path);
			// Without a surface yet, surfaceCreated attaches the display later.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			// Preparation ends in mPreparedListener. Until then start, pause, seekTo and the
			// getters do nothing or return defaults.
			mMediaPlayer.prepareAsync();
		} catch (IOException | IllegalArgumentException e) {
			// A bad path goes through the same handler as playback errors. The unprepared player
			// stays held until released.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Sets the size the video is shown at, in pixels.
	 */
	public void setVideoScale(int width, int height) {
		// Requires layout params to exist already, as they do once the view is inflated or added
		// to a parent.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	public void start() {
		// A call made before preparation is dropped, not queued.
		if (mIsPrepared) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		if (mIsPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void seekTo(int msec) {
		if (mIsPrepared) {
			mMediaPlayer.seekTo(msec);
		}
	}

	public boolean isPlaying() {
		return mIsPrepared && mMediaPlayer.isPlaying();
	}

	/**
	 * @return the duration in milliseconds, -1 until prepared
	 */
	public int getDuration() {
		return mIsPrepared ? mMediaPlayer.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return mIsPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public int getBufferPercentage() {
		// This value belongs to the current player; setVideoPath resets it to 0.
		return mMediaPlayer != null ? mBufferPercentage : 0;
	}

	/**
	 * @return 0 until the player knows the video size
	 */
	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public boolean isMediaPlayerPrepared() {
		return mIsPrepared;
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			// The player is stopped before release. After this, only a new setVideoPath plays
			// again.
			mMediaPlayer.stop();
			releaseMediaPlayer();
		}
	}

	/**
	 * Frees the player; a new setVideoPath is needed to play again.
	 */
	public void releaseMediaPlayer() {
		// Repeated calls do nothing once the player is gone. The video size keeps its last values
		// until the next setVideoPath.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			mIsPrepared = false;
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	/**
	 * A listener returning false leaves the error to the player, which then reports completion.
	 */
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnVideoSizeListener(OnVideoSizeListener l) {
		mOnVideoSizeListener = l;
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			// mIsPrepared is set before the caller's listener runs, so calling start() inside
			// onPrepared works.
			mIsPrepared = true;
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// The player may report 0 for both while the size is unknown or there is no video
			// track.
			mVideoWidth = width;
			mVideoHeight = height;
			if (mOnVideoSizeListener != null) {
				mOnVideoSizeListener.onVideoSizeChanged();
			}
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mBufferPercentage = percent;
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Any error leaves the controls inert until a new setVideoPath.
			mIsPrepared = false;
			// Without a caller listener this returns false, so the player goes on to report
			// completion.
			return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
		}
	};

	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			// The player scales the video to the surface itself.
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// The player keeps its state but stops drawing on the surface that goes away.
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(null);
			}
		}
	};
}
