/*
 * A camera preview callback that, while recording, takes one preview frame at certain recording
 * seconds. It passes the frame, preview size, a file name and the current orientation to
 * BitmapUtil.DecodeYuvImageBitmap, started with start(), together with the ImageCache. The caller
 * supplies the current second through setSecond, the recording flag and the cache, and each file
 * name is stored in ComMsg.mVideoThumbs under a running index. An OrientationEventListener keeps
 * mCurrentOrientation in step with the device; getVideoCovertype maps that angle to 0 through 3.
 */
package com.fentanex.android.widget.support;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationEventListener;

import com.fentanex.android.cache.ImageCache;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.SystemUtil;

public class JpegPreviewCallback implements Camera.PreviewCallback {
	private static final String TAG = JpegPreviewCallback.class.getSimpleName();
	private OrientationEventListener mOrientationEventListener;
	private int mCurrentOrientation;
	private int mCountSec=0;
	private int mCurrentThumbNum=0;
	private String mThumbDir;
	private boolean isRecording = false;
	private int mSec = 0;
	private ImageCache mImageCache;

	public int getCurrentOrientation() {
		return mCurrentOrientation;
	}

	public OrientationEventListener getOrientationEventListener() {
		return mOrientationEventListener;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (this.mImageCache !=null) {
			// A frame is taken at every positive multiple of 10 seconds and at second 58.
			// mCountSec remembers the last second used, so each such second yields one frame even
			// though many frames arrive during it.
			if ((mSec > 0
					&& mSec != mCountSec
					&& mSec % 10 == 0 && isRecording)
					|| (mSec == 58 && isRecording
							&& mSec != mCountSec)) {
				mCountSec= mSec;
				String fileName = "fentanex" + SystemUtil.getRecordTime()
				+ ".jpg";
				// The index rises after each capture, so setCurrentThumbNum decides where the next
				// name lands.
				ComMsg.mVideoThumbs.put(mCurrentThumbNum,fileName);
				mCurrentThumbNum = mCurrentThumbNum + 1;
				int w = camera.getParameters().getPreviewSize().width;
				int h = camera.getParameters().getPreviewSize().height;
				new BitmapUtil.DecodeYuvImageBitmap(w, h,
						data, mImageCache, fileName,
						mCurrentOrientation).start();
				Log.i("onPreviewFrame", "end recording - " + "wrote bytes: "+data.length);
			}
		}
	}
	/**
	 * 按当前方向返回封面类型 0:0度 1:90度 2:180度 3:270度
	 */
	public int getVideoCovertype() {
		int type = 0;
		switch (mCurrentOrientation) {
		case 0:
			type = 0;
			break;
		case 90:
			type = 1;
			break;
		case 180:
			type = 2;
			break;
		case 270:
			type = 3;
			break;
		default:
			break;
		}
		return type;
	}

	public void setOrientationEventListener(final Activity activity,
			final int cameraId) {
		mOrientationEventListener = new OrientationEventListener(activity,
				SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				orientationChanged(orientation, cameraId);
			}
		};
		if (mOrientationEventListener.canDetectOrientation()) {
			mOrientationEventListener.enable();
		}
	}

	public void orientationChanged(int orientation, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		// Rounds to the nearest multiple of 90: 50 gives 90, and 330 gives 360, which the % 360
		// below maps to 0. ORIENTATION_UNKNOWN (-1) becomes 0.
		orientation = (orientation + 45) / 90 * 90;
		int orientationDis = 0;
		if (cameraId == CameraManager.getFrontCameraId()) {
			// 前置摄像头
			switch (orientation % 360) {
			case 0:
				orientationDis = (info.orientation + 180) % 360;
				break;
			case 90:
				orientationDis = (info.orientation + 90) % 360;
				break;
			case 180:
				orientationDis = (info.orientation + 360) % 360;
				break;
			case 270:
				orientationDis = (info.orientation - 90 + 360) % 360;
				break;
			}
		} else if (cameraId == CameraManager.getBackCameraId()) {
			// 后置摄像头
			orientationDis = (info.orientation + orientation) % 360;
		}
		// A cameraId matching neither the front nor the back id leaves the value at 0.
		mCurrentOrientation = orientationDis;
	}
	
	public void setThumbDir(String mThumbDir) {
		this.mThumbDir = mThumbDir;
	}

	public void setRecordFlag(boolean isRecording) {
		this.isRecording = isRecording;
	}

	public void setCurrentThumbNum(int currentThumbNum) {
		this.mCurrentThumbNum = currentThumbNum;
	}

	public int getCurrentThumbNum() {
		return this.mCurrentThumbNum;
	}
	/**
	 * 设置LRU for video cache
	 * @param mImageCache
	 */
	public void setThumbsImageCache(ImageCache mImageCache) {
		this.mImageCache = mImageCache;
	}
	/**
	 * 当前秒数
	 * @param currentSecond
	 */
	public void setSecond(int currentSecond) {
		this.mSec = currentSecond;
	}
}
