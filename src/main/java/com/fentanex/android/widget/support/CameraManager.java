/*
 * Static helpers around the legacy android.hardware.Camera API. They hold one opened camera and
 * the ids of the first back and front cameras found. getCameraInstance rescans camera info,
 * releases any open camera and opens the chosen one. The size pickers choose a landscape size from
 * a supported list and save it to the "configuration" preferences under keys suffixed with the
 * current camera id, which getPreviewSize later reads back. The color-effect helpers intersect the
 * device's supported effects with a fixed list and apply a matching one.
 */
package com.fentanex.android.widget.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机辅助类
 */
@SuppressWarnings("deprecation")
public class CameraManager {
	private static final String TAG = CameraManager.class
			.getSimpleName();
	/**
	 * Id of the last camera opened by getCameraInstance or given to setCameraId; it suffixes the
	 * preference keys for saved sizes, so it must be set before sizes are saved or read.
	 */
	private static int mCameraId = 0;
	/** 后置摄像头id，未找到时为-1 */
	private static int mBackCameraId = -1;
	/** 前置摄像头id，未找到时为-1 */
	private static int mFrontCameraId = -1;
	/** 相机视图 */
	private static Camera mCamera;
	/** 相机信息 */
	private static Camera.CameraInfo[] mInfo;
	/** 相机是否暂停 */
	private static boolean isCameraPause = false;
	/**
	 * 相机视图
	 * 
	 * @param cameraId
	 * @return
	 */
	public static Camera getCameraInstance(int cameraId) {
		Camera c = null;
		int id = 0;
		init();
		releaseCamera();
		// Only CAMERA_FACING_BACK selects the back camera. Any other argument, or a back request
		// on a device without one, falls through to the front camera, and null is returned when
		// there is no front camera either.
		if (cameraId == CameraInfo.CAMERA_FACING_BACK && isHaveBackCamera()) {
			id=mBackCameraId;
		} else {
			if(isHaveFrontCamera()){
				id=mFrontCameraId;
			}else{
				return c;
			}
		}

		try {
			// If open throws, the error is logged, null is returned and mCameraId keeps its
			// earlier value.
			c = Camera.open(id);
			if (c != null) {
				mCamera = c;
				mCamera.reconnect();
			}
			mCameraId = id;
		} catch (Exception e) {

			Log.e(TAG + "getCameraInstance()", e.toString());
		}
		return c; // returns null if camera is unavailable
	}

	/**
	 * 获取预览大小尺寸
	 * 
	 * @return
	 */
	public static Point getPreviewSize() {
		SharedPreferences mSharedPreferences = FentanexApplication.getInstance()
				.getSharedPreferences("configuration",
						Context.MODE_PRIVATE);
		// Reads the keys written by getRecordCameraSize for the current camera id; a camera with
		// no saved size yields (0, 0).
		int preview_width = mSharedPreferences.getInt("preview_width"
				+ getCameraId(), 0);
		int preview_height = mSharedPreferences.getInt("preview_height"
				+ getCameraId(), 0);
		return new Point(preview_width, preview_height);
	}

	/**
	 * 是否单个摄像头
	 * 
	 * @return
	 */
	public static boolean isSingleOrNoCamera() {
		return getCameraCount() < 2;
	}

	/**
	 * 初始化摄像头信息
	 */
	private static void init() {
		int mNumberOfCameras = Camera.getNumberOfCameras();
		mInfo = new Camera.CameraInfo[mNumberOfCameras];
		// mInfo is rebuilt on every call. The back and front ids are assigned only while still -1,
		// so they keep the first match in each direction and, being static, survive later calls.
		for (int i = 0; i < mNumberOfCameras; i++) {
			mInfo[i] = new Camera.CameraInfo();
			Camera.getCameraInfo(i, mInfo[i]);
			// CAMERA_FACING_BACK obviously means it's a back-facing camera
			// facing away from the user.
			if (mBackCameraId == -1
					&& mInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				mBackCameraId = i;
			}
			// CAMERA_FACING_FRONT means it's a front-facing camera facing the
			// user.
			if (mFrontCameraId == -1
					&& mInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				mFrontCameraId = i;
			}
		}
	}

	/**
	 * 释放相机对象
	 */
	public static void releaseCamera() {
		if (mCamera != null) {
			// The preview callback is cleared before the preview stops and the camera is released.
			// Nulling mCamera makes a second call do nothing.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 相机是否暂停
	 * 
	 * @return
	 */
	public static boolean isCameraPause() {
		return isCameraPause;
	}

	/**
	 * 设置相机是否暂停
	 * 
	 * @param isCameraPause
	 */
	public static void setCameraPause(boolean isCameraPause) {
		CameraManager.isCameraPause = isCameraPause;
	}

	/**
	 * 获取摄像头id
	 * 
	 * @return
	 */
	public static int getCameraId() {
		return mCameraId;
	}

	/**
	 * 设置摄像头id
	 * 
	 * @param cameraId
	 */
	public static void setCameraId(int cameraId) {
		mCameraId = cameraId;
	}

	/**
	 * 获取前置摄像头id
	 * 
	 * @return
	 */
	public static int getFrontCameraId() {
		return mFrontCameraId;
	}

	/**
	 * 获取后置摄像头id
	 * 
	 * @return
	 */
	public static int getBackCameraId() {
		return mBackCameraId;
	}

	/**
	 * 获取摄像头数量
	 * 
	 * @return
	 */
	public static int getCameraCount() {
		return Camera.getNumberOfCameras();
	}
	/**
	 * 前置相机是否可用
	 * @return
	 */
	public static boolean isHaveFrontCamera() {
		boolean isHaveCam = false;
		CameraInfo cameraInfo = new CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
				isHaveCam = true;
				break;
			}
		}
		return isHaveCam;
	}
	/**
	 * 后置相机是否可用
	 * @return
	 */
	public static boolean isHaveBackCamera() {
		boolean isHaveCam = false;
		CameraInfo cameraInfo = new CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
				isHaveCam = true;
				break;
			}
		}
		return isHaveCam;
	}
	/**
	 * 获取摄像头是否支持缩放
	 * @param mCamera 摄像头
	 * @return
	 */
	public static boolean isSupportZoom(Camera mCamera) {
		if (mCamera != null) {
			Parameters params = mCamera.getParameters();
			return params.isZoomSupported();
		} else {
			return false;
		}
	}
	/**
	 * 是否支持闪光灯
	 * 
	 * @return
	 */
	public static boolean isSupportFlash(Camera mCamera,int cameraId) {
		if (mCamera != null) {
			// A camera whose id equals the front id is reported as having no flash without
			// querying it; otherwise any non-null flash mode counts as support.
			if (cameraId==mFrontCameraId) {
				return false;
			} else {
				Parameters params = mCamera.getParameters();
				return params.getFlashMode() == null ? false : true;
			}
		} else {
			return false;
		}
	}
	/**
	 * 获取可用的视频录像尺寸
	 * @param previewSizes
	 * @param context
	 * @return
	 */
	public static Size getRecordCameraSize(List<Size> previewSizes,Activity context) {
		ArrayList<Size> maxPreviewSizes = new ArrayList<Size>();
		ArrayList<Size> minPreviewSizes = new ArrayList<Size>();
		ViewUtil.getScreenHeight(context);
		ViewUtil.getScreenWidth(context);
		
		for (int i = 0; i < previewSizes.size(); i++) {
			Size preSizes = previewSizes.get(i);
			
			// Portrait and square sizes are dropped here, so neither list receives them.
			if (preSizes.width > preSizes.height) {
				//不超过640 x 480的尺寸优先
				if (preSizes.width <= 640 && preSizes.height<=480) {
					minPreviewSizes.add(preSizes);
				} else {
					maxPreviewSizes.add(preSizes);
				}
			}
		}
		Size size = null;
		if (minPreviewSizes.size() > 0) {
			Log.d(TAG, "min");
			size = minPreviewSizes.get(0);
			// A candidate replaces the pick whenever it is wider or taller, so the result depends
			// on order. For 320x240, 640x480, 480x320 it ends on 640x480, while 640x360 followed
			// by 600x400 ends on 600x400.
			for (int i = 1; i < minPreviewSizes.size(); i++) {
				Size preSizes = minPreviewSizes.get(i);
				if (preSizes.width > size.width
						|| preSizes.height > size.height) {
					size = preSizes;
				}
			}
		} else {
			Log.d(TAG, "max");
			// Used only when no size fits within 640x480; here the pick moves to any narrower or
			// shorter candidate. If the list holds no landscape size at all, get(0) throws
			// IndexOutOfBoundsException.
			size = maxPreviewSizes.get(0);
			for (int i = 1; i < maxPreviewSizes.size(); i++) {
				Size preSizes = maxPreviewSizes.get(i);
				if (preSizes.width < size.width
						|| preSizes.height < size.height) {
					size = preSizes;
				}
			}

		}
		// 保存到偏好设置中
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"configuration", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// These are the keys getPreviewSize reads, and VideoRecordingProfile takes that size as
		// the recorded frame size.
		mEditor.putInt("preview_height" + getCameraId(), size.height);
		mEditor.putInt("preview_width" + getCameraId(), size.width);
		mEditor.commit();
		return size;
	}
	/**
	 * 获取拍照分辨率
	 * @param pictureSizes
	 * @param context
	 * @return
	 */
	public static Size getTakePictureSize(List<Size> pictureSizes,Activity context) {
		Size size = getFitSize(pictureSizes,context);
		// 保存到偏好设置中
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"configuration", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// The take_ prefix keeps picture sizes apart from the preview_ keys that getPreviewSize
		// reads.
		mEditor.putInt("take_preview_height" + getCameraId(), size.height);
		mEditor.putInt("take_preview_width" + getCameraId(), size.width);
		mEditor.commit();
		return size;
	}
	
	/**
	 * 获取可用的匹配屏幕大小尺寸，比屏幕稍小
	 * 
	 * @param sizes
	 * @param context
	 * @return
	 */
	private static Size getFitSize(List<Size> sizes,Activity context) {
		ArrayList<Size> minSizes = new ArrayList<Size>();
		//当前设备屏幕尺寸
		int screenWidth = ViewUtil.getScreenHeight(context);
		int screenHeight = ViewUtil.getScreenWidth(context);
		for (int i = 0; i < sizes.size(); i++) {
			Size preSizes = sizes.get(i);
			// A size is kept only if it is landscape, its width is below screenWidth and its
			// height is at most screenHeight. The pick then follows the same wider-or-taller scan
			// as getRecordCameraSize, and an empty match list makes get(0) throw.
			if (preSizes.width > preSizes.height
					&&preSizes.width<screenWidth
					&&preSizes.height<=screenHeight) {
				minSizes.add(preSizes);
			} 
		}
		Size size = minSizes.get(0);
		for (int i = 1; i < minSizes.size(); i++) {
			Size preSizes = minSizes.get(i);
			if (preSizes.width > size.width 
					|| preSizes.height > size.height) {
				size = preSizes;
			}
		}
		
		return size;
	}
	/**
	 * 获取camera支持的滤镜
	 * @param camera
	 * @return
	 */
	public static ArrayList<String> getSupportedColorEffects(Camera camera) {
		ArrayList<String> mFilters = getCameraFilter();
		Camera.Parameters parameters = null;
		if (camera != null) {
			parameters = camera.getParameters();
		}
		// Returns the device's effects that also appear in the fixed list, in the device's order.
		// The result is null when camera is null, and empty when the device reports no effects.
		if (parameters != null) {
			List<String> colorEffects = parameters.getSupportedColorEffects();
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; colorEffects != null && i < colorEffects.size(); i++) {
				if (mFilters.contains(colorEffects.get(i))) {
					list.add(colorEffects.get(i));
				}
			}
			return list;
		}
		return null;
	}
	
	/**
	 * 获取设备可使用的滤镜
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	private static ArrayList<String> getCameraFilter() {
		final ArrayList<String> mFilters = new ArrayList<String>();
		mFilters.add(Camera.Parameters.EFFECT_NONE);
		mFilters.add(Camera.Parameters.EFFECT_AQUA);
		mFilters.add(Camera.Parameters.EFFECT_BLACKBOARD);
		mFilters.add(Camera.Parameters.EFFECT_MONO);
		mFilters.add(Camera.Parameters.EFFECT_NEGATIVE);
		mFilters.add(Camera.Parameters.EFFECT_POSTERIZE);
		mFilters.add(Camera.Parameters.EFFECT_SEPIA);
		mFilters.add(Camera.Parameters.EFFECT_SOLARIZE);
		mFilters.add(Camera.Parameters.EFFECT_WHITEBOARD);
		return mFilters;
	}
	/**
	 * 设置camera滤镜效果
	 * @param camera
	 * @param filter
	 */
	public static void setCameraColorEffects(Camera camera, String filter) {
		// Nothing changes when the camera is null, when StringUtil.hasLength rejects the filter,
		// or when no supported effect matches.
		if (camera != null && StringUtil.hasLength(filter)) {
			Parameters parameters = camera.getParameters();
			List<String> effects = getSupportedColorEffects(camera);
			if (effects != null && effects.size() > 0) {
				for (int i = 0; i < effects.size(); i++) {
					// The match is a case-insensitive suffix test, and setColorEffect receives
					// the supported effect that matched.
					if (StringUtil.endsWithIgnoreCase(filter, effects.get(i))) {
						parameters.setColorEffect(effects.get(i));
						// Only the first match is applied, in the order getSupportedColorEffects
						// returns the effects.
						camera.setParameters(parameters);
						break;
					}
				}
			}
		}
	}
}
