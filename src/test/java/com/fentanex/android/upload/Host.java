package com.fentanex.android.upload;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentanex.android.AppDriver;
import com.fentanex.android.FentanexApplication;
import com.fentanex.android.Finger;
import com.fentanex.android.LiveSurface;
import com.fentanex.android.R;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.model.BaseModel;
import com.fentanex.android.ui.activity.RecordActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device under the upload jobs (a back camera with zoom, flash and colour effects, a plain
 * front one, a recorder that writes a small real clip, a media store of video files) and the taps.
 */
public class Host {

	/** The recorder writes the clip where it was told to; its camera gives the preview frames. */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		/**
		 * Static so tests can reach the camera and clip of the last recording; both are set only
		 * when recording starts.
		 */
		static Camera camera;
		static File clip;

		@Implementation
		protected void start() {
			super.start();
			camera = getCamera();
			// Puts a real clip at the recorder's output path so later steps have a playable file.
			clip(clip = new File(getOutputPath()));
		}
	}

	/** A camera service that opens no camera while busy is set. */
	@Implements(Camera.class)
	public static class Busy extends ShadowCamera {
		static boolean busy;

		@Implementation
		protected static Camera open(int id) {
			// Fails the way a camera held by another app does.
			if (busy) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open(id);
		}
	}

	/** MediaStore's video table: the files given, named by their file names. */
	public static class Media extends ContentProvider {
		static final List<File> files = new ArrayList<File>();

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (File f : files) {
				// Values for columns the projection does not ask for are dropped; the _id is
				// lastModified mod 1,000,000 plus the list index, e.g. 5,000,123,456 and index 2
				// give 123,458, and the same File listed twice gets the same _id.
				cursor.newRow().add("title", f.getName()).add("_data", f.getPath()).add("_id", f.lastModified() % 1000000 + files.indexOf(f));
			}
			return cursor;
		}

		/**
		 * Read only: inserts, updates and deletes change nothing.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	public static void clip(File to) {
		// Any failure, including a missing clip resource, comes back as an unchecked exception.
		try (InputStream clip = Host.class.getResourceAsStream("/clip.mp4")) {
			// The output folder may not exist yet.
			to.getParentFile().mkdirs();
			Files.copy(clip, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens the recorder; the window then tells its preview the surface's size. */
	public static RecordActivity recorder() {
		// Camera 0 faces back and supports zoom, flash and effects; camera 1 faces front with
		// default parameters.
		camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "zoom-supported=true;max-zoom=10;flash-mode=off;effect=none;effect-values=none,mono,sepia,emboss");
		camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, "");
		RecordActivity a = AppDriver.launch(RecordActivity.class, new Intent());
		View preview = ((ViewGroup) a.findViewById(R.id.camera_preview)).getChildAt(0);
		((LiveSurface) Shadow.extract(preview)).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 800);
		return a;
	}

	public static void camera(int id, int facing, String params) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
		// The high quality profile records 640 by 480 at 30 fps, the frame size record() feeds.
		ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(10, 1,
				MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.MPEG_4_SP, 640, 480, 30, 1000000,
				MediaRecorder.AudioEncoder.AAC, 1, 44100, 96000));
		Camera camera = Camera.open(id);
		Camera.Parameters p = camera.getParameters();
		// Entries without "=", such as the empty string from "", are skipped; only the text
		// between the first and second "=" is kept as the value.
		for (String kv : params.split(";")) {
			if (kv.contains("=")) {
				p.set(kv.split("=")[0], kv.split("=")[1]);
			}
		}
		camera.setParameters(p);
		// Released so RecordActivity can open the same camera again.
		camera.release();
	}

	/** A mounted card with 390 MB free. */
	public static void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(ComMsg.AVADIODATA_V, 200000, 100000, 100000);
	}

	/** Lets at least the seconds pass, the camera handing a frame at each new tenth second until it gave the frames. */
	public static void record(Activity a, int seconds, int frames) throws InterruptedException {
		TextView time = (TextView) a.findViewById(R.id.capture_time);
		String last = time.getText().toString();
		// Runs for at least the seconds and goes on while frames remain, each turn moving the main
		// looper one second.
		for (int s = 0; s < seconds || frames > 0; s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// A frame only when the shown time ends in 0 and has changed since the last turn, so
			// at most one frame per tenth second.
			if (frames > 0 && time.getText().toString().endsWith("0") && !time.getText().toString().equals(last)) {
				// 640 × 480 × 3 / 2 = 460,800 bytes, one YUV 4:2:0 frame of the profile's size.
				shadowOf(Recorder.camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
				frames--;
				Thread.sleep(1000); // frames are named by the second they were taken in
			}
			last = time.getText().toString();
		}
	}

	/** Records the frames and stops: the upload screen the recorder goes to. */
	public static Activity uploadScreen(int frames) throws InterruptedException {
		RecordActivity a = recorder();
		storage();
		Thread.sleep(2100); // the capture button waits 2 s after the camera opened
		tap(a, R.id.capture_image_button);
		record(a, 8, frames);
		tap(a, R.id.capture_image_button);
		// The stop tap leads on to the upload screen.
		return AppDriver.follow(a, 1000);
	}

	/** Taps the caller's gallery, taps the items in the picker it opens and its done button: the result. */
	@SuppressWarnings("unchecked")
	public static List<BaseModel> pick(Activity caller, int galleryId, int... items) {
		Gallery gallery = (Gallery) caller.findViewById(galleryId);
		// The gallery's first item opens the picker.
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		// Peeked, not taken, so follow() below can still start it.
		Intent started = shadowOf(caller).peekNextStartedActivity();
		Activity picker = AppDriver.follow(caller, 1000);
		GridView grid = grid(picker);
		for (int i : items) {
			grid.getChildAt(i).findViewById(R.id.instrument_image).performClick();
			AppDriver.idle(100);
		}
		tap(picker, R.id.head_btn_cart);
		// Hands the picker's result back to the caller, as the system would when the picker
		// finishes.
		shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return (List<BaseModel>) shadowOf(picker).getResultIntent().getSerializableExtra("selected_instrument_composer");
	}

	/** The picker's grid, once its first page has come. */
	public static GridView grid(Activity picker) {
		GridView grid = ((PullToRefreshGridView) picker.findViewById(R.id.instrument_composer_stagged_GridView)).getRefreshableView();
		// Waits up to 5 s; the grid is returned even if still empty.
		for (int i = 0; i < 50 && grid.getChildCount() == 0; i++) {
			AppDriver.idle(100);
		}
		return grid;
	}

	/** Pulls down the VideoListActivity's list of the user's videos: the list, once loaded. */
	public static ListView pullMyVideos(Activity videos) {
		PullToRefreshListView pull = (PullToRefreshListView) videos.findViewById(R.id.pull_refresh_list);
		// Dragging down 450 px from near the top pulls the list to refresh.
		Finger.drag(pull, 50, 450);
		// Waits up to 5 s for the refresh to end.
		for (int i = 0; i < 50 && pull.isRefreshing(); i++) {
			AppDriver.idle(100);
		}
		return pull.getRefreshableView();
	}

	static String text(int id) {
		return FentanexApplication.getInstance().getString(id);
	}

	static void tap(Object root, int id) {
		find(root, id).performClick();
	}

	static String shown(Object root, int id) {
		return ((TextView) find(root, id)).getText().toString();
	}

	static void type(Object root, int id, String text) {
		((TextView) find(root, id)).setText(text);
	}

	/** The view of that id in an activity, a dialog or a view. */
	static View find(Object root, int id) {
		// Any root that is neither an activity nor a dialog must be a view, or the cast fails.
		return root instanceof Activity ? ((Activity) root).findViewById(id)
				: root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
	}
}
