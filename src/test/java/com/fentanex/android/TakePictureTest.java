package com.fentanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;

import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.ui.activity.CropPictureActivity;
import com.fentanex.android.ui.activity.TakePictureActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/** J32: the in-app camera answers the profile's camera request and leaves the cropped picture. */
@RunWith(FentanexTestRunner.class)
public class TakePictureTest {

	@Test
	public void shootCropAndReturnThePicture() {
		// what ProfileFragment sends for its camera button (request 9)
		Intent capture = new Intent("android.media.action.IMAGE_CAPTURE");
		assertEquals(TakePictureActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(capture, 0).activityInfo.name);
		new File(ComMsg.REGISTER_PICTURE_DIR).delete();
		// a phone with a back camera and a writable card
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity camera = AppDriver.launch(TakePictureActivity.class, capture);
		Steps.tap(camera, R.id.take_picture_button);
		Intent cropRequest = Steps.next(camera, 3000);
		Activity crop = AppDriver.launch(CropPictureActivity.class, cropRequest);
		Steps.tap(crop, R.id.crop_picture_ok);
		shadowOf(camera).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertNull(shadowOf(camera).getResultIntent().getExtras());
		assertTrue(new File(ComMsg.REGISTER_PICTURE_DIR).length() > 0);
	}
}
