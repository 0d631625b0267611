/*
 * Tests commenting on a video, through the comments API and the comment, recording, preview and
 * player screens. comments() signs up an owner who uploads a video, then signs up a commenter,
 * posts the requested number of comments and opens CommentActivity on that video. It also sets the
 * video and me fields, which later steps read. Tests check paging by twenty and text validation,
 * then a recorded video comment. That comment goes through VideoPreviewActivity, the
 * VideoInfoProvider queue and UploadService until it appears in the open list. Tests also cover a
 * preview with no thumbnail and playback in VideoPlayerActivity. rows and contents build the lists
 * compared, newest first.
 */
package com.fentanex.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fentanex.android.AppDriver;
import com.fentanex.android.Data;
import com.fentanex.android.FentanexApplication;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.Finger;
import com.fentanex.android.LiveSurface;
import com.fentanex.android.R;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoCommentModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.provider.VideoInfoProvider;
import com.fentanex.android.service.UploadService;
import com.fentanex.android.ui.activity.CommentActivity;
import com.fentanex.android.ui.activity.UploadVideoInfoActivity;
import com.fentanex.android.ui.activity.VideoPlayerActivity;
import com.fentanex.android.ui.activity.VideoPreviewActivity;
import com.fentanex.android.widget.VideoView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** J19 text comments, J20 a recorded video comment, J15 the full-screen player. */
@RunWith(FentanexTestRunner.class)
public class CommentJobTest {
	/**
	 * The {id} segment is meant for the video id, which is passed alongside the URL in each call
	 * here.
	 */
	static final String COMMENTS = "http://www.fentanex.me/api/v1/videos/{id}/comments/";
	/**
	 * Holds the commenting user, set by comments(). Its id selects that user's rows in the upload
	 * queue.
	 */
	UserModel me;
	VideoModel video;

	/** The comments of an owner's video, opened by a signed-in user as SelectVideoActivity opens them. */
	Activity comments(int count, HashMap<String, Object> file) throws Exception {
		// Data.upload runs right after the owner's sign-up, so the video belongs to the owner. The
		// later sign-up makes the commenter the one acting.
		Data.signUp("owner");
		// The nanoTime suffix keeps the title unique across runs.
		video = Data.upload("talk" + System.nanoTime(), 640, 360);
		me = Data.signUp("talker");
		for (int i = 0; i < count; i++) {
			// Each comment's text is "c" plus its index, so count comments give c0 up to
			// c(count-1).
			HashMap<String, Object> comment = Data.map("content", "c" + i, "user_id", me.getId(), "video_id", video.getId(), "width", 48, "height", 64);
			// Every post must report success before the screen opens, so the first load sees all
			// of them.
			assertEquals("success", HttpRequest.postMultiValue(COMMENTS, comment, file, video.getId()).get("msg"));
		}
		Activity a = AppDriver.launch(CommentActivity.class, new Intent().putExtra("id", video.getId()).putExtra("video", video));
		// Gives the first page of comments time to load before any assertion.
		AppDriver.idle(700);
		return a;
	}

	@Test
	public void commentsPageByTwentyAndTakeANewOne() throws Exception {
		// With 21 comments newest first, the first page holds c20 down to c1, which is
		// contents(20, 0), and c0 waits for the next page.
		Activity a = comments(21, null);
		assertEquals(contents(20, 0), rows(a));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
		// Drags the list up until its last item is visible, which loads the next page. The cap of
		// 20 drags ends the loop even if it never gets there.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			Finger.drag(list, list.getHeight() - 20, 20);
			AppDriver.idle(300);
		}
		AppDriver.idle(500);
		// contents(20, -1) is c20 down to c0, all 21 comments.
		assertEquals(contents(20, -1), rows(a));

		EditText text = (EditText) a.findViewById(R.id.comment);
		// Text of only spaces counts as empty and gives the VIDEO_CONTENT_TEXT toast. Text of 141
		// characters gives COMMENT_LEN.
		text.setText("  ");
		a.findViewById(R.id.comment_send_btn).performClick();
		assertEquals(ErrorConstant.VIDEO_CONTENT_TEXT, ShadowToast.getTextOfLatestToast());
		text.setText("x".repeat(141));
		a.findViewById(R.id.comment_send_btn).performClick();
		assertEquals(ErrorConstant.COMMENT_LEN, ShadowToast.getTextOfLatestToast());
		AppDriver.idle(500);
		// The server still counts 21 comments, so neither rejected text was sent.
		assertEquals(21, ((Number) Data.get(WatchJobTest.VIDEO, video.getId()).get("comments")).intValue());
		// 140 characters is accepted. After sending, the box clears and the list reloads to one
		// page of 20 rows: the new comment followed by c20 down to c2, which is contents(20, 1).
		String longest = "y".repeat(140);
		text.setText(longest);
		a.findViewById(R.id.comment_send_btn).performClick();
		AppDriver.idle(1000);
		assertEquals("", text.getText().toString());
		List<String> expected = contents(20, 1);
		expected.add(0, longest);
		assertEquals(expected, rows(a));
	}

	@Test
	@Config(shadows = LiveSurface.class)
	public void videoCommentIsRecordedPreviewedUploadedAndListed() throws Exception {
		Activity a = comments(1, null);
		// Registers a camera, a high-quality 640x480 profile, mounted external storage and free
		// space at ComMsg.AVADIODATA_V, so the recording screen can start.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(30, 1, 2, 2, 256000, 30, 640, 480, 3, 96000, 44100, 1));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(ComMsg.AVADIODATA_V, 100000, 50000, 50000);
		((EditText) a.findViewById(R.id.comment)).setText("my take");
		a.findViewById(R.id.comment_video_btn).performClick();
		Activity record = AppDriver.follow(a, 1000);
		SurfaceView preview = (SurfaceView) ((ViewGroup) record.findViewById(R.id.camera_preview)).getChildAt(0);
		((LiveSurface) Shadow.extract(preview)).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 640);
		AppDriver.idle(2500);
		// Two taps two seconds apart record a clip. After the second tap, the recorder starts
		// VideoPreviewActivity.
		record.findViewById(R.id.capture_image_button).performClick();
		AppDriver.idle(2000);
		record.findViewById(R.id.capture_image_button).performClick();
		Intent next = shadowOf(record).getNextStartedActivity();
		assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
		// The clip path comes from the intent, and the bundled sample clip is copied there so the
		// preview has a file to read.
		String clip = ((VideoModel) next.getSerializableExtra("upload_video")).getVideoPath();
		new File(clip).getParentFile().mkdirs();
		Files.copy(getClass().getResourceAsStream("/clip.mp4"), Paths.get(clip));

		Activity clipPreview = AppDriver.launch(VideoPreviewActivity.class, next);
		EditText text = (EditText) clipPreview.findViewById(R.id.comment_et);
		// The text typed on the comments screen is carried into the preview.
		assertEquals("my take", text.getText().toString());
		// too long: the preview stays for the text to be mended
		text.setText("x".repeat(141));
		clipPreview.findViewById(R.id.record_right).performClick();
		assertEquals(ErrorConstant.COMMENT_LEN, ShadowToast.getTextOfLatestToast());
		assertFalse(clipPreview.isFinishing());
		text.setText("my take");
		// Clears the services started so far, so the next started service is the one this send
		// starts.
		shadowOf(FentanexApplication.getInstance()).clearStartedServices();
		long sent = System.currentTimeMillis();
		clipPreview.findViewById(R.id.record_right).performClick();
		assertTrue(System.currentTimeMillis() - sent < 1000); // the screen does not freeze
		// The clip is now queued for me as a pending row with status "0", type 2 and the clip's
		// path.
		Cursor queued = a.getContentResolver().query(VideoInfoProvider.CONTENT_URI_VIDEOINFO, null, null, new String[] {me.getId(), "0"}, null);
		assertTrue(queued.moveToFirst());
		assertEquals(clip, queued.getString(queued.getColumnIndex("video_path")));
		assertEquals(2, queued.getInt(queued.getColumnIndex("type")));
		queued.close();
		Intent upload = shadowOf(FentanexApplication.getInstance()).getNextStartedService();
		assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
		Activity back = AppDriver.follow(clipPreview, 1000);
		assertEquals(CommentActivity.class, back.getClass());

		// Runs UploadService by hand with the captured intent. It then polls up to 50 times, 100
		// ms apart, until the server counts 2 comments.
		Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
		for (int i = 0; i < 50 && ((Number) Data.get(WatchJobTest.VIDEO, video.getId()).get("comments")).intValue() < 2; i++) {
			AppDriver.idle(100);
		}
		AppDriver.idle(1300); // the upload's broadcast reloads the open list, with no pull-down
		PullToRefreshListView list = (PullToRefreshListView) back.findViewById(R.id.lv);
		assertEquals(List.of("my take", "c0"), rows(back));
		// Position 1 is the first comment in the list view, since rows skips the item at position
		// 0.
		VideoCommentModel mine = (VideoCommentModel) list.getRefreshableView().getItemAtPosition(1);
		assertTrue(mine.getVideoPath(), mine.getVideoPath().endsWith(".mp4"));
		// Once uploaded, the clip's row no longer appears among the pending rows.
		assertFalse(a.getContentResolver().query(VideoInfoProvider.CONTENT_URI_VIDEOINFO, null, null, new String[] {me.getId(), "0"}, null).moveToFirst());
	}

	/** A clip whose thumbnail cannot be made opens its preview on the placeholder. */
	@Test
	public void previewAClipWithNoThumbnail() throws Exception {
		VideoModel recorded = new VideoModel();
		// Data.file writes the bundled clip to a file and returns its path. The image path given
		// does not exist, so the thumbnail view must still get a drawable.
		recorded.setVideoPath(Data.file(".mp4", getClass().getResourceAsStream("/clip.mp4").readAllBytes()));
		recorded.setImgPath("none.jpg");
		Activity preview = AppDriver.launch(VideoPreviewActivity.class, new Intent().putExtra("upload_video", recorded));
		assertNotNull(((ImageView) preview.findViewById(R.id.record_preview_thumb)).getDrawable());
	}

	@Test
	public void playerPlaysACommentVideoAndTheUploadPreview() throws Exception {
		String clip = Data.file(".mp4", getClass().getResourceAsStream("/clip.mp4").readAllBytes());
		// Passing the clip as video_path in the file map makes the single comment carry a video.
		Activity a = comments(1, Data.map("video_path", clip));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
		String url = ((VideoCommentModel) list.getItemAtPosition(1)).getVideoPath();
		// Registers the comment's URL with a 600000 ms duration and no preparation delay, so
		// ShadowMediaPlayer can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
		list.getChildAt(1).findViewById(R.id.comment_video_play).performClick();
		VideoPlayerActivity player = (VideoPlayerActivity) AppDriver.follow(a, 1000);
		AppDriver.idle(1000);
		// A comment video plays in portrait, while the 640x480 upload preview opened further down
		// plays in landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
		assertTrue(playing(player));
		assertEquals(View.GONE, player.findViewById(R.id.listitem_videos_layout_loading).getVisibility());
		// Tapping the video container brings up the controls that the next steps press.
		Finger.tap(player.findViewById(R.id.video_view_container));
		AppDriver.idle(500);
		Finger.shown(player, R.id.play_or_pause_button).performClick();
		assertFalse(playing(player));
		Finger.shown(player, R.id.sound_button).performClick();
		// The sound button sets the music stream volume to 0.
		assertEquals(0, ((AudioManager) player.getSystemService(Activity.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());

		VideoModel recorded = new VideoModel();
		recorded.setVideoPath(clip);
		recorded.setImgWidth(640);
		recorded.setImgHeight(480);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(600000, 0));
		// The upload info screen gets a 640x480 recording and opens the same player from its play
		// button.
		Activity info = AppDriver.launch(UploadVideoInfoActivity.class, new Intent().putExtra("upload_video", recorded));
		info.findViewById(R.id.act_video_play).performClick();
		player = (VideoPlayerActivity) AppDriver.follow(info, 1000);
		AppDriver.idle(200);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		assertTrue(playing(player));
	}

	static boolean playing(Activity player) {
		return ((VideoView) player.findViewById(R.id.custom_video_viewer)).isPlaying();
	}

	/** The comment texts as listed, newest first. */
	static List<String> rows(Activity a) {
		// Keeps only VideoCommentModel items, skipping any other item in the list view, such as
		// the one at position 0.
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof VideoCommentModel) {
				rows.add(((VideoCommentModel) list.getItemAtPosition(i)).getContent());
			}
		}
		return rows;
	}

	/** "c<from>" down to "c<to>". */
	static List<String> contents(int from, int to) {
		List<String> l = new ArrayList<String>();
		// Counts down and stops before to. For example, contents(20, 0) is c20 down to c1, 20
		// items, and contents(2, 2) is empty.
		for (int i = from; i > to; i--) {
			l.add("c" + i);
		}
		return l;
	}
}
