/*
 * Shows a portrait camera preview for video recording on a camera that the caller supplies.
 * Surface callbacks and initCameraPreview lead to rotateCameraView. It stops the preview, sets
 * picture format, rotation, preview size, focus and white balance, sizes the view from the screen
 * width and preview size, and restarts the preview on the current holder. A pause flag kept by
 * CameraManager decides whether surfaceCreated and initCameraPreview reattach the display, and
 * surfaceCreated clears it. isAdjustView stops surfaceChanged from reconfiguring after the first
 * successful pass.
 */
package com.fentanex.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.fentanex.android.R;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.support.CameraManager;

import java.io.IOException;
import java.util.List;

public class RecordSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private final static String TAG = RecordSurfaceView.class.getSimpleName();
	private SurfaceHolder mHolder;
	private Camera mCamera;

	private boolean isAdjustView = false;
	private boolean isPreview = false;

	private Activity mContext;

	/**
	 * This constructor sets no camera, holder or callback, so initCameraPreview must supply them
	 * before a preview can run.
	 */
	public RecordSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RecordSurfaceView(Activity context, Camera camera) {
		super(context);
		mContext = context;
		// With the pause flag cleared, the first surfaceCreated only stores the holder and leaves
		// configuration to surfaceChanged.
		CameraManager.setCameraPause(false);
		mCamera = camera;
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.setKeepScreenOn(true);
	}

	/**
	 * Reattaches the display only when paused, but rotateCameraView always restarts the preview on
	 * mHolder. isAdjustView is not reset, so for a new camera only this call reconfigures it.
	 */
	public void initCameraPreview(Camera camera) {
		mCamera = camera;
		mHolder = getHolder();
		mHolder.addCallback(this);
		if (mCamera != null) {
			try {
				if(CameraManager.isCameraPause()) {
					mCamera.setPreviewDisplay(mHolder);
				}
				mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				mHolder.setKeepScreenOn(true);
				rotateCameraView();
			} catch (IOException e) {
				Log.e(TAG, "IOException:" + e.toString());
			}
		}

	}

	public void switchCamera(Camera newCamera) {
		initCameraPreview(newCamera);
	}

	public boolean isCameraPreview() {
		return isPreview;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mHolder = holder;
		if (!isAdjustView) {
			rotateCameraView();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(CameraManager.isCameraPause()) {
			try {
				if (mCamera != null && holder != null) {
					mCamera.setPreviewDisplay(holder);
					mCamera.startPreview();
				}
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
			// The flag is cleared even when attaching fails, so the next surfaceCreated does not
			// retry.
			CameraManager.setCameraPause(false);
		}
		mHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	private void rotateCameraView() {
		if (mHolder.getSurface() == null) {
			return;
		}
		if (null == mCamera) {
			return;
		}
		try {
			// A stopPreview failure is only logged, so configuration still goes ahead.
			mCamera.stopPreview();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.setZoom(0);
			parameters.set("orientation", "portrait");
			parameters.set("rotation", 90);
			parameters.set("cam_mode", 1);
			Point previewSize = CameraManager.getPreviewSize();
			// A zero or negative cached size is replaced by the size CameraManager picks from the
			// supported list, written into the returned Point.
			if (previewSize.x <= 0 || previewSize.y <= 0) {
				List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
				Camera.Size preSize = CameraManager.getRecordCameraSize(previewSizes, mContext);
				previewSize.x = preSize.width;
				previewSize.y = preSize.height;
			}
			parameters.setPreviewSize(previewSize.x, previewSize.y);
			// Height and width are passed swapped because the display is turned 90 degrees: a
			// 1280x720 preview appears 720 wide and 1280 tall in portrait.
			Point scaleSize = BitmapUtil.getScaledSize(ViewUtil.getScreenWidth(mContext), previewSize.y, previewSize.x);
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			layoutParams.width = scaleSize.x;
			layoutParams.height = scaleSize.y;
			setLayoutParams(layoutParams);
			mCamera.setDisplayOrientation(90);
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null) {
				// Infinity focus is preferred and continuous video is the fallback; if neither is
				// supported, the camera's default focus stays.
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
				} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				}
			}
			List<String> whiteBalance = parameters.getSupportedWhiteBalance();
			if (whiteBalance != null && whiteBalance.contains(Camera.Parameters.WHITE_BALANCE_AUTO)){
				parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			}
			mCamera.setParameters(parameters);
			Camera.Size csize = mCamera.getParameters().getPreviewSize();
			Log.d(TAG, "after setting, previewSize:width: "+ csize.width
					+ " height: " + csize.height);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
			isPreview = true;
			isAdjustView = true;
		} catch (Exception e) {
			// On failure isAdjustView stays false, so the next surfaceChanged tries again, and a
			// failure toast is shown.
			Log.e(TAG, e.toString());
			ViewUtil.showToast(mContext, Gravity.CENTER, R.string.str_operation_fail);
		}
	}
}
