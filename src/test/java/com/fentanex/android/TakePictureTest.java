/*
 * Runs the in-app camera on Robolectric's camera, environment, sensor and power shadows. The first
 * test walks a capture request through TakePictureActivity and CropPictureActivity, passing the
 * crop result back by hand, and checks the picture file at ComMsg.REGISTER_PICTURE_DIR. The second
 * drives lifecycle, camera switching and a failed write on one activity; its steps share that
 * activity, so their order matters.
 */
package com.fentanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.ui.activity.CropPictureActivity;
import com.fentanex.android.ui.activity.TakePictureActivity;
import com.fentanex.android.upload.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** J32: the in-app camera answers the profile's camera request and leaves the cropped picture. */
@RunWith(FentanexTestRunner.class)
public class TakePictureTest {

	@Test
	public void shootCropAndReturnThePicture() {
		// what ProfileFragment sends for its camera button (request 9)
		Intent capture = new Intent("android.media.action.IMAGE_CAPTURE");
		// The manifest must route the plain capture action to the in-app camera.
		assertEquals(TakePictureActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(capture, 0).activityInfo.name);
		// Removes any earlier picture, so the length check at the end proves this run wrote it.
		new File(ComMsg.REGISTER_PICTURE_DIR).delete();
		// a phone with a back camera and a writable card
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity camera = AppDriver.launch(TakePictureActivity.class, capture);
		Steps.tap(camera, R.id.take_picture_button);
		Intent cropRequest = Steps.next(camera, 3000);
		Activity crop = AppDriver.launch(CropPictureActivity.class, cropRequest);
		Steps.tap(crop, R.id.crop_picture_ok);
		// Hands the crop screen's result to the camera as the framework would on return.
		shadowOf(camera).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// The picture comes back only as the file at REGISTER_PICTURE_DIR, not in the result's
		// extras.
		assertNull(shadowOf(camera).getResultIntent().getExtras());
		assertTrue(new File(ComMsg.REGISTER_PICTURE_DIR).length() > 0);
	}

	/** The screen going off and on, a switch to a camera with less zoom, a photo that cannot be written. */
	@Test
	public void screenOffSwitchAndAFailedSave() {
		// Camera 0 faces back with max zoom 10 and camera 1 faces front with max zoom 2, so a
		// switch shows in the zoom bar's range.
		Host.camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "zoom-supported=true;max-zoom=10");
		Host.camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, "zoom-supported=true;max-zoom=2");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<TakePictureActivity> controller = Robolectric.buildActivity(TakePictureActivity.class, new Intent()).setup();
		TakePictureActivity camera = controller.get();
		PowerManager power = (PowerManager) camera.getSystemService(Context.POWER_SERVICE);
		// Pausing while not interactive, then resuming while interactive, acts out the screen
		// going off and on.
		shadowOf(power).setIsInteractive(false);
		controller.pause();
		shadowOf(power).setIsInteractive(true);
		controller.resume();
		assertEquals(1, sensors.getListeners().size()); // the orientation listener is back

		Steps.tap(camera, R.id.camera_change_button_container);
		// After the switch the zoom bar's maximum is the front camera's max-zoom of 2.
		assertEquals(2, ((SeekBar) camera.findViewById(R.id.zoomSeekBar)).getMax());

		new File(ComMsg.REGISTER_PICTURE_DIR).delete();
		// A directory now stands at the picture's path, so the save must fail and show
		// str_operation_fail.
		new File(ComMsg.REGISTER_PICTURE_DIR).mkdirs(); // no file can be written there
		Steps.tap(camera, R.id.take_picture_button);
		AppDriver.idle(500);
		assertEquals(camera.getString(R.string.str_operation_fail), ShadowToast.getTextOfLatestToast());
		// The back key after the failure must still close the screen.
		camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(camera.isFinishing());
		// Removes the directory so later runs find the path free.
		new File(ComMsg.REGISTER_PICTURE_DIR).delete();
	}
}
