/*
 * Builds the recording profile: a high-quality CamcorderProfile for the camera, resized to the
 * saved preview size, with a bit rate derived from that size and capped at 1,200,000.
 */
package com.fentanex.android.widget.support;

import android.graphics.Point;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

public class VideoRecordingProfile {
	private int cameraId;
	private int mFileformat;
	// 摄像导入文件的参数信息
	private CamcorderProfile camcorderProfile = null;

	public VideoRecordingProfile(int cameraId) {
		this.cameraId = cameraId;
	}

	public void configureMediaRecorder(MediaRecorder mediaRecorder) {
		mediaRecorder.setProfile(getProfile(cameraId));
	}

	public CamcorderProfile getProfile(int cameraId) {
		camcorderProfile = CamcorderProfile.get(cameraId,CamcorderProfile.QUALITY_HIGH);
		Point point = CameraManager.getPreviewSize();
		camcorderProfile.videoFrameWidth = point.x;
		camcorderProfile.videoFrameHeight = point.y;
		// 缩小输出视频文件大小
		camcorderProfile.videoBitRate=Math.min(getVideoBitRate(point.x,point.y),1200000);
		// Set only here, so getOutPutFileFormat returns 0 until getProfile has run.
		mFileformat = camcorderProfile.fileFormat;
		return camcorderProfile;
	}

	public int getOutPutFileFormat() {
		return mFileformat;
	}
	
	public int getVideoBitRate(int width,int height){
		//计算视频比特率:长*宽*13*3*0.07
		int mFrameRate=3;
		int biteRate=13;
		double cons=0.07;
		int size=(int) (width*height*biteRate*mFrameRate*cons);
		return size;
	}
}
