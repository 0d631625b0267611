package com.fentanex.android.upload;

import static com.fentanex.android.upload.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.fentanex.android.AppDriver;
import com.fentanex.android.Data;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.LiveSurface;
import com.fentanex.android.R;
import com.fentanex.android.api.ConnectionChangeReceiver;
import com.fentanex.android.api.HttpMultipartPost;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.model.BaseModel;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.provider.VideoInfoProvider;
import com.fentanex.android.service.UploadService;
import com.fentanex.android.ui.activity.DashboardActivity;
import com.fentanex.android.ui.activity.RecordActivity;
import com.fentanex.android.ui.activity.SelectVideoActivity;
import com.fentanex.android.ui.activity.UploadVideoInfoActivity;
import com.fentanex.android.ui.activity.VideoListActivity;
import com.fentanex.android.util.OtherOauthUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J21-J24 and J27: recording, the local clips, the upload form, the thumbnails, the background upload. */
@RunWith(FentanexTestRunner.class)
@Config(shadows = {LiveSurface.class, Host.Recorder.class})
public class RecordUploadTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void recordAVideo() throws Exception {
		RecordActivity a = recorder();
		((ViewGroup) a.findViewById(R.id.camera_preview)).getChildAt(0).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.zoom_controls_container).getVisibility());
		((SeekBar) a.findViewById(R.id.zoom_seek_bar)).setProgress(5);
		AppDriver.idle(100);
		assertEquals("1.5X", shown(a, R.id.zoom_vale_text_view));
		tap(a, R.id.video_flash_setting);
		tap(a, R.id.camera_filter_button);
		ViewGroup filters = (ViewGroup) ((ViewGroup) a.findViewById(R.id.scroll_view_container)).getChildAt(0);
		assertEquals(3, filters.getChildCount()); // none, mono, sepia: the app has no emboss
		filters.getChildAt(1).findViewById(R.id.filter_item).performClick();
		Camera.Parameters back = Camera.open(0).getParameters();
		assertEquals("5 torch mono", back.getZoom() + " " + back.getFlashMode() + " " + back.getColorEffect());
		tap(a, R.id.camera_change_button);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.GONE, a.findViewById(R.id.video_flash_setting).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.camera_filter_button).getVisibility()); // no effects in front
		tap(a, R.id.camera_change_button);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		Thread.sleep(2100);
		tap(a, R.id.capture_image_button);
		assertTrue(ShadowToast.showedToast(text(R.string.mountMsg)) && ShadowToast.showedToast(text(R.string.insufficientMsg)));
		storage();
		tap(a, R.id.capture_image_button);
		record(a, 3, 0);
		tap(a, R.id.capture_image_button);
		assertEquals(text(R.string.record_time_too_short), ShadowToast.getTextOfLatestToast());
		tap(a, R.id.video_back_button);
		Dialog discard = ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.cancel_record_videos), shown(discard, R.id.custon_dialog_des));
		tap(discard, R.id.login_custom_cancel_button);
		record(a, 27, 2);
		String[] left = shown(a, R.id.capture_time).split(":");
		tap(a, R.id.capture_image_button);

		Activity upload = AppDriver.follow(a, 1000);
		assertTrue(upload instanceof UploadVideoInfoActivity);
		VideoModel video = (VideoModel) upload.getIntent().getSerializableExtra("upload_video");
		assertEquals(Recorder.clip.getPath(), video.getVideoPath());
		assertTrue(video.getVideoPath().startsWith(ComMsg.AVADIODATA_V + "/Fentanex") && Recorder.clip.exists());
		assertEquals(String.format("00:00:%02d", 180 - 60 * Integer.parseInt(left[0]) - Integer.parseInt(left[1])), video.getPeriod());
		assertEquals(2, ComMsg.mVideoThumbs.size());
		assertEquals(ComMsg.mVideoThumbs.get(0), video.getImgPath());
		assertTrue(video.getImgWidth() > 0 && video.getImgHeight() > 0);
	}

	@Test
	public void discardARecording() throws Exception {
		RecordActivity a = recorder();
		storage();
		Thread.sleep(2100);
		tap(a, R.id.capture_image_button);
		record(a, 1, 0);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog discard = ShadowDialog.getLatestDialog();
		tap(discard, R.id.login_custom_ok_button);
		assertTrue(discard.isShowing()); // not before 2 s
		record(a, 2, 0);
		tap(discard, R.id.login_custom_ok_button);
		assertFalse(Recorder.clip.exists());
		assertEquals(DashboardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A camera that will not open: the flash and a pause and resume keep the screen up. */
	@Test
	@Config(shadows = {LiveSurface.class, Host.Recorder.class, Host.Busy.class})
	public void aCameraThatWillNotOpen() {
		RecordActivity a = recorder();
		((ViewGroup) a.findViewById(R.id.camera_preview)).getChildAt(0).performClick();
		Busy.busy = true;
		tap(a, R.id.camera_change_button);
		tap(a, R.id.video_flash_setting);
		assertEquals(text(R.string.record_open_error), ShadowToast.getTextOfLatestToast());
		Robolectric.buildActivity(RecordActivity.class).setup().pause().resume();
		Busy.busy = false;
	}

	@Test
	public void seeLocalFentanexVideos() throws Exception {
		Media.files.clear();
		for (String name : new String[] {"Fentanex20240102_101010.mp4", "VID_20240102_101020.mp4", "Fentanex20240102_101030.mp4"}) {
			Media.files.add(new File(ComMsg.AVADIODATA_V, name));
			clip(Media.files.get(Media.files.size() - 1));
		}
		Robolectric.setupContentProvider(Media.class, "media");
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		RecordActivity a = recorder();
		tap(a, R.id.local_select_button);
		Activity local = AppDriver.follow(a, 1000);
		AppDriver.idle(1000);
		ListView list = (ListView) local.findViewById(R.id.list_localvideo);
		assertEquals(2, list.getChildCount());
		for (int i = 0; i < 2; i++) {
			assertEquals(Media.files.get(2 * i).getName(), shown(list.getChildAt(i), R.id.local_video_filename));
			Bitmap thumb = ((BitmapDrawable) ((ImageView) list.getChildAt(i).findViewById(R.id.local_video_thumbnail)).getDrawable()).getBitmap();
			assertEquals("60x60", thumb.getWidth() + "x" + thumb.getHeight());
		}
	}

	@Test
	public void uploadANewVideo() throws Exception {
		UserModel me = Data.signUp("up");
		ComMsg.isNetWorkWaring = true; // as in a fresh process, where mobile data was not accepted yet
		OtherOauthUtil.initConnection(RuntimeEnvironment.getApplication()); // no Facebook link that another test left
		OtherOauthUtil.getConnectionRepository().removeConnections("facebook");
		Activity up = uploadScreen(1);
		tap(up, R.id.act_video_radio_detail);
		AppDriver.idle(500);
		View detail = up.findViewById(R.id.upload_video_detail_layout);
		assertEquals(View.VISIBLE, detail.getVisibility());
		type(detail, R.id.act_video_name, new String(new char[51]).replace('\0', 'a'));
		tap(up, R.id.check_btn);
		assertEquals(text(R.string.title_len), ShadowToast.getTextOfLatestToast());
		String title = "Etude " + System.nanoTime();
		type(detail, R.id.act_video_name, title);
		type(detail, R.id.editCommentText, "In the park");
		tap(up, R.id.act_video_lockstatus_password);
		assertEquals(text(R.string.lack_coming), ShadowToast.getTextOfLatestToast());
		tap(up, R.id.act_video_lockstatus_private);
		assertEquals(text(R.string.lack_coming1), ShadowToast.getTextOfLatestToast());
		List<BaseModel> instruments = pick(up, R.id.instrument_gallery, 0, 2);
		assertEquals(3, ((Gallery) up.findViewById(R.id.instrument_gallery)).getAdapter().getCount());
		BaseModel composer = pick(up, R.id.composer_gallery, 1).get(0);
		tap(up, R.id.act_camera_radio_facebook); // not connected: sign in to Facebook first
		assertEquals(SelectVideoActivity.class.getName(), shadowOf(up).getNextStartedActivity().getStringExtra("request_class_name"));

		tap(up, R.id.check_btn);
		Dialog mobile = ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.upload_net_too_failure), shown(mobile, R.id.msg_text));
		long sent = System.currentTimeMillis();
		tap(mobile, R.id.dialog_ok);
		assertTrue(System.currentTimeMillis() - sent < 1000); // the screen does not freeze
		assertEquals(UploadService.class.getName(), shadowOf(up).getNextStartedService().getComponent().getClassName());
		Cursor row = queued(me.getId());
		assertTrue(row.moveToFirst());
		StringBuilder values = new StringBuilder();
		for (String column : new String[] {"title", "description", "lock_status", "type", "instrument_ids", "composer_id"}) {
			values.append(row.getString(row.getColumnIndex(column))).append('|');
		}
		assertEquals(title + "|In the park|3|1|" + instruments.get(0).getId() + "," + instruments.get(1).getId() + "|" + composer.getId() + "|", values.toString());
		assertTrue(new File(row.getString(row.getColumnIndex("cover_path"))).canRead());
		assertTrue(AppDriver.follow(up, 3000) instanceof DashboardActivity);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void chooseCoverAndThumbnails() throws Exception {
		Activity up = uploadScreen(3);
		String[] frame = {ComMsg.mVideoThumbs.get(0), ComMsg.mVideoThumbs.get(1), ComMsg.mVideoThumbs.get(2)};
		tap(up, R.id.act_video_more_thumb);
		Intent started = shadowOf(up).peekNextStartedActivity();
		Activity thumbs = AppDriver.follow(up, 1000);
		GridView slots = (GridView) thumbs.findViewById(R.id.cover_thumb_grid), frames = (GridView) thumbs.findViewById(R.id.more_thumbs_grid);
		assertEquals("4 3", slots.getChildCount() + " " + frames.getChildCount());
		slots.performItemClick(slots.getChildAt(0), 0, 0);
		frames.performItemClick(frames.getChildAt(0), 0, 0); // the cover's frame: the cover takes the empty slot's nothing
		tap(thumbs, R.id.layout_big_ok);
		assertEquals(text(R.string.selectcover), ShadowToast.getTextOfLatestToast());
		tap(thumbs, R.id.layout_cover_image);
		frames.performItemClick(frames.getChildAt(2), 2, 2);
		slots.performItemClick(slots.getChildAt(1), 1, 1);
		frames.performItemClick(frames.getChildAt(1), 1, 1);
		tap(thumbs, R.id.layout_big_ok);
		shadowOf(up).receiveResult(started, shadowOf(thumbs).getResultCode(), shadowOf(thumbs).getResultIntent());

		tap(up, R.id.act_video_more_thumb);
		Intent again = shadowOf(up).getNextStartedActivity();
		assertEquals(frame[2], ((VideoModel) again.getSerializableExtra("upload_video")).getImgPath());
		HashMap<Integer, String> chosen = (HashMap<Integer, String>) again.getSerializableExtra("selectThumbs");
		assertEquals(frame[0] + " " + frame[1] + " null null", chosen.get(0) + " " + chosen.get(1) + " " + chosen.get(2) + " " + chosen.get(3));
	}

	/** The uploads reach the open list of my videos by themselves, and leave no local files behind. */
	@Test
	public void uploadQueuedVideosInTheBackground() throws Exception {
		UserModel me = Data.signUp("up");
		wifi();
		String[] titles = {"Prelude " + System.nanoTime(), "Fugue " + System.nanoTime()};
		Intent start = null;
		for (String title : titles) {
			Activity up = uploadScreen(0);
			type(up, R.id.act_video_name, title);
			tap(up, R.id.check_btn);
			start = shadowOf(up).getNextStartedService();
		}
		List<File> local = new ArrayList<File>();
		Cursor rows = queued(me.getId());
		while (rows.moveToNext()) {
			local.add(new File(rows.getString(rows.getColumnIndex("video_path"))));
			local.add(new File(rows.getString(rows.getColumnIndex("cover_path"))));
		}
		assertTrue(local.size() == 4 && local.stream().allMatch(File::exists));
		ListView list = ((PullToRefreshListView) AppDriver.launch(VideoListActivity.class, new Intent())
				.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<UploadService> service = Robolectric.buildService(UploadService.class, start).create();
		for (int queued = 2; queued > 0; queued--) {
			service.startCommand(0, 3 - queued);
			assertEquals(text(R.string.notice_title_upload_user), shadowOf(shadowOf(notices).getNotification(1)).getContentTitle());
			assertEquals(queued, shadowOf(notices).getNotification(1).number);
			assertEquals(UploadService.class.getName(), restarted().getComponent().getClassName());
		}
		service.startCommand(0, 3);
		assertEquals(0, shadowOf(notices).size());
		assertEquals("", pending(me.getId()));
		for (int i = 0; i < 50 && local.stream().anyMatch(File::exists); i++) {
			AppDriver.idle(100);
		}
		assertFalse(local.stream().anyMatch(File::exists));
		AppDriver.idle(1000);
		assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		for (int i = 0; i < 2; i++) {
			VideoModel v = (VideoModel) list.getItemAtPosition(list.getHeaderViewsCount() + i);
			assertEquals(titles[1 - i], v.getTitle());
			assertTrue(v.getImgPath(), v.getImgPath().endsWith("/cover.jpg"));
		}
	}

	/** Back from the thumbnails returns to the waiting upload screen, which still queues its recording. */
	@Test
	public void backFromThumbnailsKeepsTheUploadScreen() throws Exception {
		UserModel me = Data.signUp("up");
		wifi();
		Activity up = uploadScreen(1);
		type(up, R.id.act_video_name, "Kept");
		tap(up, R.id.act_video_more_thumb);
		Activity thumbs = AppDriver.follow(up, 1000);
		tap(thumbs, R.id.others_button_left);
		Intent back = shadowOf(thumbs).getNextStartedActivity();
		assertTrue(thumbs.isFinishing() && (back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// CLEAR_TOP to a single-top activity: the system hands the intent to the waiting instance
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		ReflectionHelpers.callInstanceMethod(Activity.class, up, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, back));
		assertEquals("Kept", shown(up, R.id.act_video_name));
		tap(up, R.id.check_btn);
		assertEquals("Kept,", pending(me.getId()));
	}

	/** The signed-in user's rows only; one whose files are gone is dropped, one the server refuses stays. */
	@Test
	public void failedUploadsStayQueuedAndUnreadableOnesAreDropped() throws Exception {
		UserModel me = Data.signUp("up");
		File clip = new File(ComMsg.AVADIODATA_V, "Fentanex20240103_101010.mp4");
		clip(clip);
		ContentResolver queue = app.getContentResolver();
		queue.insert(VideoInfoProvider.CONTENT_URI_VIDEOINFO, row("1", "others", clip));
		queue.insert(VideoInfoProvider.CONTENT_URI_VIDEOINFO, row(me.getId(), "gone", new File("/gone.mp4")));
		queue.insert(VideoInfoProvider.CONTENT_URI_VIDEOINFO, row(me.getId(), "refused", clip));
		ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
		assertEquals("refused,", pending(me.getId()));
		assertNotNull(shadowOf(app).getNextStartedService());
		Data.prefs(Data.prefs("configuration").getString("current_user", "")).edit().putString("accessToken", "unknown").commit();
		service.startCommand(0, 2);
		assertNotNull(restarted());
		assertEquals("refused,", pending(me.getId()));
		assertEquals("others,", pending("1"));
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	/** An upload the server answers with a redirect is not stored: its row stays queued. */
	@Test
	public void redirectedUploadStaysQueued() throws Exception {
		UserModel me = Data.signUp("up");
		long row = ContentUris.parseId(app.getContentResolver().insert(VideoInfoProvider.CONTENT_URI_VIDEOINFO, row(me.getId(), "moved", new File("/gone.mp4"))));
		HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		moved.createContext("/", x -> { x.getResponseHeaders().add("Location", "/elsewhere/"); x.sendResponseHeaders(302, -1); x.close(); });
		moved.start();
		HttpMultipartPost post = new HttpMultipartPost("http://127.0.0.1:" + moved.getAddress().getPort() + "/api/v1/videos/",
				new HashMap<String, Object>(), null);
		post.setTaskId((int) row);
		post.execute();
		for (int i = 0; i < 50 && post.getStatus() != AsyncTask.Status.FINISHED; i++) {
			AppDriver.idle(100);
		}
		moved.stop(0);
		assertEquals("moved,", pending(me.getId()));
	}

	/** Exit stops the uploads for good, the service's end starts nothing, and a lost network is met at once. */
	@Test
	public void stoppedUploadsStayStopped() throws Exception {
		Data.signUp("up");
		AppDriver.launch(DashboardActivity.class, new Intent());
		shadowOf(app).clearStartedServices();
		new ConnectionChangeReceiver().onReceive(app, new Intent("com.fentanex.android.api.ConnectionChangeReceiver"));
		Robolectric.buildService(UploadService.class).create().destroy();
		assertNull(shadowOf(app).getNextStartedService());
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		long t = System.currentTimeMillis();
		new ConnectionChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(System.currentTimeMillis() - t < 1000);
	}

	private void wifi() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private Intent restarted() {
		for (int i = 0; i < 50 && shadowOf(app).peekNextStartedService() == null; i++) {
			AppDriver.idle(100);
		}
		return shadowOf(app).getNextStartedService();
	}

	/** The titles of the queued rows. */
	private String pending(String userId) {
		StringBuilder titles = new StringBuilder();
		Cursor c = queued(userId);
		while (c.moveToNext()) {
			titles.append(c.getString(c.getColumnIndex("title"))).append(',');
		}
		return titles.toString();
	}

	/** The user's rows the service would still upload, as it asks for them. */
	private Cursor queued(String userId) {
		return app.getContentResolver().query(VideoInfoProvider.CONTENT_URI_VIDEOINFO, null, null, new String[] {userId, "0"}, null);
	}

	private static ContentValues row(String userId, String title, File video) {
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("period", "00:00:06");
		v.put("cover_path", video.getPath());
		v.put("video_path", video.getPath());
		v.put("lock_status", "1");
		v.put("user_id", userId);
		v.put("type", 1);
		v.put("height", 48);
		v.put("width", 64);
		return v;
	}
}
