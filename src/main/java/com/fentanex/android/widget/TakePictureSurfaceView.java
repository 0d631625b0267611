/*
 * A SurfaceView for still photos that opens its own camera, choosing back or front from ids found
 * by scanning the device's cameras. It sets picture and preview sizes and a portrait display, and
 * follows device orientation to set the JPEG rotation. initCameraPreview opens the camera, and the
 * first surfaceChanged after it runs initCamera, which applies the parameters and starts the
 * preview. switchCamera flips the id, then reopens and reconfigures at once. Every reopen and
 * surfaceDestroyed go through releaseCamera. The back and front ids are static, so all instances
 * share them.
 */
package com.fentanex.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.fentanex.android.R;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.support.CameraManager;

import java.io.IOException;
import java.util.List;

public class TakePictureSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private final static String TAG = TakePictureSurfaceView.class.getSimpleName();

	public SurfaceHolder mHolder;
	public Camera mCamera;
	private Camera.Parameters   mParameters;
	private int mCameraId = 0;
	/**
	 * -1 means not yet found. init fills each id with the first matching camera index and never
	 * changes it afterwards.
	 */
	private static int mBackCameraId = -1;
	private static int mFrontCameraId = -1;
	private int mCameraCurrentId;
	private Activity mContext;
	public OrientationEventListener mOrientationEventListener;
	/**
	 * Last computed rotation; before Ice Cream Sandwich it skips setParameters when the rotation
	 * is unchanged.
	 */
	private int mCurrentOrientation;
	private boolean isFirst = true;

	public TakePictureSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public TakePictureSurfaceView(Activity context) {
		super(context);
		mContext = context;
	}


	public void initCameraPreview() {
		// Resetting isFirst makes the next surfaceChanged run initCamera for the newly opened
		// camera.
		isFirst = true;
		mCamera = getCameraInstance();
		mHolder = getHolder();
		mHolder.addCallback(this);

		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(mHolder);
				mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				mHolder.setKeepScreenOn(true);
			} catch (IOException e) {
				Log.e("initCameraPreview", "IOException:" + e.toString());
			}
		}
	}

	/**
	 * Events are ignored until a camera is open. way is passed through, and only a way of 1 pushes
	 * the rotation into the camera.
	 */
	public void setOrientationEventListener(Activity activity, final int way) {
		mOrientationEventListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (mCamera == null) {
					return;
				}
				orientationChanged(orientation, way);
			}
		};
		if (mOrientationEventListener.canDetectOrientation()) {
			mOrientationEventListener.enable();
		}
	}

	public void orientationChanged(int orientation, final int way) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The sensor orientation is always read from camera 0, whichever camera is open.
		Camera.getCameraInfo(0, info);
		int rotation = 0;
		// Examples: 44 gives (44+45)/90*90 = 0, 46 gives 90, and 350 gives 360, which % 360 folds
		// to 0. The -1 that OrientationEventListener reports for an unknown orientation also lands
		// on 0.
		int MAX_DEGREE = 90;
		// round to the nearest multiple of 90 degrees
		int tmpOrientation = (orientation + MAX_DEGREE / 2) / MAX_DEGREE * MAX_DEGREE;
		// Branches on the raw camera index: 1 uses the table, 0 adds the device angle, and any
		// other index leaves rotation at 0. Table example: sensor 270 with the device at 0 gives
		// (270+180)%360 = 90.
		if (getCameraId() == 1) {
			switch (tmpOrientation % 360) {
				case 0 :
					rotation = (info.orientation + 180) % 360;
					break;
	
				case 90 :
					rotation = (info.orientation + 90) % 360;
					break;
				case 180 :
					rotation = (info.orientation + 360) % 360;
					break;
				case 270 :
					rotation = (info.orientation - 90 + 360) % 360;
					break;
				default :
					break;
	
			}
		} else if (getCameraId() == 0) {
			// Example: sensor 90 with the device at 90 gives 180.
			rotation = (info.orientation + tmpOrientation) % 360;

		}
	    if(way == 1) {
           // From Ice Cream Sandwich on, the rotation is applied on every event; before that, only
           // when it differs from the last value.
           if(SystemUtil.getSystemSDKVerson() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
               setCameraOrientation(rotation);
           } else {
               if(mCurrentOrientation != rotation) {
                   setCameraOrientation(rotation);
               }
           }
	    }
		// Stored whatever way is, so getCurrentOrientation stays current.
		mCurrentOrientation = rotation;
	}

	public void setCameraOrientation(int rotation) {
		if(mCamera != null) {
			mParameters = mCamera.getParameters();
			mParameters.setRotation(rotation);
			mCamera.setParameters(mParameters);
		}
	}

	public int getCurrentOrientation() {
		return  mCurrentOrientation;
	}

	/**
	 * The preview callback and the preview are stopped before release. mCamera is nulled so later
	 * calls do nothing.
	 */
	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.lock();
			if (mOrientationEventListener != null) {
				mOrientationEventListener.disable();
			}

			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			if (mHolder != null) {
				mHolder = null;
			}
			mCamera.release();
			mCamera = null;
		}
	}
	public int getCameraId() {
		return mCameraId;
	}
	
	/**
	 * Always releases the current camera first. An id of 0 with a back camera present maps to the
	 * back id; any other id, or no back camera, maps to the front id, and null is returned when
	 * there is no front camera. If opening throws, mCamera is returned as it stands, which may be
	 * null.
	 */
	public Camera getCameraInstance(){
		Camera c = null;
		releaseCamera();
		init();
		if(this.mCameraId==0 && CameraManager.isHaveBackCamera())
			this.mCameraId = TakePictureSurfaceView.mBackCameraId;
		else {
			this.mCameraId=TakePictureSurfaceView.mFrontCameraId;
			if(!CameraManager.isHaveFrontCamera())
				return null;
		}
		try {
			this.mCamera = Camera.open(mCameraId);
			if (mCamera != null) {
				mCamera.reconnect();
				mCamera.setParameters(mCamera.getParameters());    
	        	}
			c = this.mCamera;
		} catch (Exception e) {
			Log.e("getCameraInstance()", e.toString());
			c = this.mCamera;
		}
		return c;
	}
	
	/**
	 * Only ids still at -1 are filled, so the first back and the first front camera found win.
	 */
	private static void init(){
		int mNumberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo[] mInfo = new Camera.CameraInfo[mNumberOfCameras];
		for(int i=0; i<mNumberOfCameras; i++){
			mInfo[i]=new Camera.CameraInfo();
			Camera.getCameraInfo(i, mInfo[i]);
			if(TakePictureSurfaceView.mBackCameraId == -1 && mInfo[i].facing==Camera.CameraInfo.CAMERA_FACING_BACK)
				TakePictureSurfaceView.mBackCameraId=i;
			if(TakePictureSurfaceView.mFrontCameraId == -1 && mInfo[i].facing==Camera.CameraInfo.CAMERA_FACING_FRONT)
				TakePictureSurfaceView.mFrontCameraId=i;
		}
	}
	
	/**
	 * Toggles between the stored ids and swaps the button image. An id that matches neither stays,
	 * and the same camera is reopened. initCamera runs at once instead of waiting for
	 * surfaceChanged.
	 */
	public void switchCamera(ImageButton cameraBtn){
		this.mCameraCurrentId = this.mCameraId;
		if(this.mCameraCurrentId == TakePictureSurfaceView.mBackCameraId){ //开启前置摄像头
			cameraBtn.setImageResource(R.drawable.camera_front_down);
			this.mCameraId = TakePictureSurfaceView.mFrontCameraId;
		}else if(this.mCameraCurrentId == TakePictureSurfaceView.mFrontCameraId){//开启后置摄像头
			cameraBtn.setImageResource(R.drawable.camera_back_down);
			this.mCameraId = TakePictureSurfaceView.mBackCameraId;
		}
		getCameraInstance();
		mHolder = getHolder();
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.setKeepScreenOn(true);
		initCamera();
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated");
		this.mHolder = holder;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
		Log.d(TAG, "surfaceChanged");
		this.mHolder = holder;
		// Only the first surfaceChanged after opening configures the camera; later size changes
		// keep the current parameters.
		if(isFirst) {
			initCamera();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// The camera is released with the surface, so initCameraPreview must open it again when
		// the surface returns.
		releaseCamera();
		if (holder != null) {
			Log.d(TAG, "surfaceDestroyed ,but SurfaceHolder is not null");
		}
	}

	
	/**
	 * The id is handed to CameraManager before the size lookups. An exception is logged and leaves
	 * isFirst true, so the next surfaceChanged retries; a null camera shows a failure toast
	 * instead.
	 */
	public void initCamera() {
		if(mCamera != null){
			try{
			//get All Picturesize and Preview size
	        List<Camera.Size> mPictureSizeList =  mCamera.getParameters().getSupportedPictureSizes();
	        List<Camera.Size> mPreviewSizeList = mCamera.getParameters().getSupportedPreviewSizes();
			
			CameraManager.setCameraId(this.mCameraId);
			Camera.Size picSize = CameraManager.getTakePictureSize(mPictureSizeList, mContext);
			Point previewSize = CameraManager.getPreviewSize();
			if (previewSize.x <= 0 || previewSize.y <= 0) {
				Camera.Size preSize = CameraManager.getRecordCameraSize(mPreviewSizeList, mContext);
				previewSize.x = preSize.width;
				previewSize.y = preSize.height;
			}
			
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.setPreviewFormat(ImageFormat.NV21);
			parameters.setPictureSize(picSize.width, picSize.height);
			parameters.setPreviewSize(previewSize.x, previewSize.y);
			// Preview height and width are swapped for the same 90-degree turn of the display.
			Point viewSize = BitmapUtil.getScaledSize(ViewUtil.getScreenWidth(mContext), previewSize.y, previewSize.x);
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			layoutParams.width = viewSize.x;
			layoutParams.height = viewSize.y;
			setLayoutParams(layoutParams);
			parameters.set("orientation", "portrait");
            parameters.set("rotation", 90);
			mCamera.setDisplayOrientation(90);
			if(CameraManager.isHaveBackCamera() && mCameraId == mBackCameraId){
				// Auto flash is set only on the back camera, and only when the parameters report a
				// flash mode at all.
				if(parameters.getFlashMode() != null) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				}
			}
			mCamera.setParameters(parameters);
			Camera.Size csize = mCamera.getParameters().getPreviewSize();
			Log.d(TAG+"initCamera", "after setting, previewSize:width: "+ csize.width
					+ " height: " + csize.height);
				
            csize = mCamera.getParameters().getPictureSize(); 
					
			Log.d(TAG+"initCamera", "after setting, pictruesize:width: "+ csize.width
					+ " height: " + csize.height);
			mHolder.addCallback(this);
		    mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
			isFirst = false;
			}catch(Exception e){
				Log.e(TAG,e.toString());
			}
		} else {
			ViewUtil.showToast(mContext, Gravity.CENTER, R.string.str_operation_fail);
		}
	}

}
