/*
 * Drives the profile photo menu and the instrument and composer pickers through Robolectric.
 * Started screens are only recorded, so each result is handed back by hand with receiveResult. The
 * photo test runs gallery, then crop, then upload; then in-app camera, then crop, back through the
 * camera screen; then an import from a connected account; then a crop too large to accept. After
 * each accepted photo, uploaded checks the toast and that the server's image path has changed. The
 * last check confirms that the refused crop left the path alone.
 */
package com.fentanex.android.profile;

import static com.fentanex.android.Data.map;
import static com.fentanex.android.Data.signUp;
import static com.fentanex.android.profile.ProfileSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fentanex.android.AppDriver;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.R;
import com.fentanex.android.constant.Constant;
import com.fentanex.android.model.BaseModel;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.ui.activity.TakePictureActivity;
import com.fentanex.android.util.OtherOauthUtil;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.springframework.social.oauth2.AccessGrant;

/** J31 my profile photo (J32's camera among its ways), J33 my instruments and composers. */
@RunWith(FentanexTestRunner.class)
public class ProfilePhotoTest {

	/** From the gallery through the crop screen, from the in-app camera, imported from Facebook; too big is refused. */
	@Test
	public void profilePhoto() throws Exception {
		UserModel me = signUp("p");
		ProfileActivity a = launch(ProfileActivity.class, new Intent().putExtra("authority", 1));
		Intent pick = photoMenu(a, R.id.profile_gallery_update);
		File jpeg = File.createTempFile("photo", ".jpg");
		// An 800 by 600 JPEG file is the picked image, and its file Uri is the gallery's answer.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		// The profile is expected to send the picked image on to a crop screen for a result,
		// rather than upload it directly.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity c = open(crop);
		tap(c, R.id.crop_picture_ok);
		// The cropped bitmap is read before the result is handed back, so the assertSame below can
		// check that the icon shows this very object.
		Bitmap cropped = shadowOf(c).getResultIntent().getParcelableExtra("data");
		shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		String photo = uploaded(me, null);
		// 800 by 600 in, 300 wide out.
		assertEquals(300, cropped.getWidth());
		assertSame(cropped, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.profile_user_icon)).getDrawable()).getBitmap());

		// Registers one camera and mounted external storage for the in-app camera; noCamera covers
		// the case where no camera is registered.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent capture = photoMenu(a, R.id.profile_gallery_upload);
		Activity camera = open(capture);
		c = follow(camera, R.id.take_picture_button);
		tap(c, R.id.crop_picture_ok);
		// The result goes back in two hops: from the crop screen to the camera screen, then from
		// the camera screen to the profile. Each hop carries the code and intent of the screen
		// that finished.
		shadowOf(camera).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		shadowOf(a).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		photo = uploaded(me, photo);

		// a Twitter screen that closes unconnected, after a sign-in elsewhere left success behind
		Constant.ACTIVITY_RESULT_CODE = Activity.RESULT_OK;
		// The profile_gallery_twitter choice comes back OK with an empty intent. No upload is
		// awaited after it, and the next upload must still differ from the last accepted photo.
		shadowOf(a).receiveResult(photoMenu(a, R.id.profile_gallery_twitter), Activity.RESULT_OK, new Intent());
		// Adds a connection built from an access grant to the repository, so the
		// profile_gallery_facebook choice finds an account already connected and the upload
		// follows directly.
		OtherOauthUtil.getConnectionRepository().addConnection(
				OtherOauthUtil.getFacebookConnectionFactory().createConnection(new AccessGrant("fb-" + me.getId() + "-0a1b2c")));
		photoMenu(a, R.id.profile_gallery_facebook);
		photo = uploaded(me, photo);

		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		crop = shadowOf(a).getNextStartedActivityForResult().intent;
		// The crop result carries an 1100 by 1000 bitmap, which must be refused with the
		// image_size message.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(1100, 1000, Bitmap.Config.ARGB_8888)));
		assertEquals(text(R.string.image_size), ShadowToast.getTextOfLatestToast());
		AppDriver.idle(1000);
		// After the wait, the server still holds the photo from the last accepted upload.
		assertEquals(photo, user(me.getId()).getImgPath());
	}

	/** J32's error path: without a camera the in-app camera says so. */
	@Test
	public void noCamera() {
		// With no camera registered, just launching TakePictureActivity must show
		// take_pic_establish_link.
		ShadowCamera.clearCameraInfo();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppDriver.launch(TakePictureActivity.class, new Intent());
		assertEquals(text(R.string.take_pic_establish_link), ShadowToast.getTextOfLatestToast());
	}

	/** Two instruments, then two composers, picked from my profile; it reopens showing them. */
	@Test
	public void instrumentsAndComposers() throws Exception {
		signUp("i");
		// One round for the instrument gallery and one for the composer gallery; the profile is
		// launched fresh each time.
		for (int layout : new int[] {R.id.profile_main_layout_3, R.id.profile_main_layout_4}) {
			ProfileActivity a = launch(ProfileActivity.class, new Intent().putExtra("authority", 1));
			AdapterView<?> gallery = (AdapterView<?>) a.findViewById(layout).findViewById(R.id.common_gallery);
			// Clicking item 0 opens the picker screen, which AppDriver.follow returns.
			gallery.performItemClick(gallery.getChildAt(0), 0, 0);
			Activity p = AppDriver.follow(a, 1000);
			AppDriver.idle(2000);
			AdapterView<?> grid = ((PullToRefreshAdapterViewBase<?>) p.findViewById(R.id.instrument_composer_stagged_GridView)).getRefreshableView();
			List<String> picked = new ArrayList<String>();
			// Positions 0 and 2 are touched, not clicked, so the grid item's own touch handling
			// marks them. Their last names are recorded in the order they were picked.
			for (int i : new int[] {0, 2}) {
				touch(grid.getChildAt(i).findViewById(R.id.instrument_image));
				picked.add(((BaseModel) grid.getItemAtPosition(i)).getLastName());
			}
			// head_btn_cart returns to the profile, whose gallery must list the same names in the
			// same order.
			Activity back = follow(p, R.id.head_btn_cart);
			AppDriver.idle(2000);
			assertEquals(picked, ProfileViewTest.picks(back, layout));
		}
	}

	/** Taps my photo, then the menu's button; the request it started, if any. */
	static Intent photoMenu(Activity a, int button) {
		tap(a, R.id.profile_user_icon);
		// The menu is a dialog, so its buttons are looked up in the latest dialog and not in the
		// activity.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		AppDriver.idle(100);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// A choice that starts no screen for a result gives null, and callers such as the import
		// step ignore the return.
		return started == null ? null : started.intent;
	}

	/** Waits for the upload's toast; returns the new photo, which differs from the one before. */
	static String uploaded(UserModel me, String before) {
		AppDriver.idle(3000);
		// The expected toast is the literal text success, not a string resource.
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		String photo = user(me.getId()).getImgPath();
		// The path must sit under the user's /u<id>/ folder with a photo_ name and differ from
		// before; when before is null, only the folder and the name are checked.
		assertTrue(photo, photo.contains("/u" + me.getId() + "/photo_") && !photo.equals(before));
		return photo;
	}
}
