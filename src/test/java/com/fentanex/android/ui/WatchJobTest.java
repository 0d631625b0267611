/*
 * Runs SelectVideoActivity, the video screen, under Robolectric against a test server: playback
 * and pause, full screen and its self-hiding controls, like and unlike, reporting, sharing to
 * social networks, and what a signed-out viewer gets. Most tests call watch, which signs up an
 * owner, uploads as that owner, signs up a viewer and launches the screen through open; the fields
 * owner, me and video keep what it made for the asserts and for later open calls. Results are
 * checked in the views, and on the server through Data.get on VIDEO or through records.
 */
package com.fentanex.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentanex.android.AppDriver;
import com.fentanex.android.Data;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.Finger;
import com.fentanex.android.R;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.oauthv1.other.FacebookWebOAuthActivity;
import com.fentanex.android.ui.activity.LoginActivity;
import com.fentanex.android.ui.activity.SelectVideoActivity;
import com.fentanex.android.util.OtherOauthUtil;
import com.fentanex.android.widget.VideoView;

import java.time.Duration;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.oauth1.OAuthToken;
import org.springframework.social.oauth2.AccessGrant;

/** J14 watch a video, J16 like, J17 report, J18 share: SelectVideoActivity against the stand-in. */
@RunWith(FentanexTestRunner.class)
public class WatchJobTest {
	/**
	 * Read back with Data.get to check the plays and likes the server holds for a video.
	 */
	static final String VIDEO = "http://www.videoapp.example/api/v1/videos/{id}/";
	/**
	 * Read by records() below, which returns its data field as a string.
	 */
	static final String RECORDS = "http://www.videoapp.example/stub/records/";
	/**
	 * Set by watch or by a test itself; open needs video to be set first.
	 */
	UserModel owner, me;
	VideoModel video;

	/** The owner's video, opened by a signed-in viewer as the feeds open it. */
	SelectVideoActivity watch() throws Exception {
		owner = Data.signUp("owner");
		video = Data.upload("watch" + System.nanoTime(), 640, 360);
		me = Data.signUp("viewer");
		return open();
	}

	SelectVideoActivity open() {
		// Robolectric's media player only plays a data source it has media info for; 600000 ms
		// gives a ten-minute clip with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVideoPath()), new ShadowMediaPlayer.MediaInfo(600000, 0));
		// The video goes in the "video" extra, the one the search screen's intent carries too.
		SelectVideoActivity a = AppDriver.launch(SelectVideoActivity.class, new Intent().putExtra("video", video));
		AppDriver.idle(1500);
		return a;
	}

	@Test
	public void watchShowsTheVideoFromTheStandInAndCountsOnePlay() throws Exception {
		owner = Data.signUp("owner");
		video = Data.upload("watch" + System.nanoTime(), 640, 360);
		me = Data.signUp("fan");
		// Following the owner and liking as the fan before opening makes the screen show UNFOLLOW,
		// a count of 1 and like_icon.
		HttpRequest.postJson("http://api.videoapp.example/api/v1/users/{id}/relationship/", null, owner.getId());
		HttpRequest.postJson("http://www.video-app.example/api/v1/videos/{id}/likes/", null, video.getId());
		SelectVideoActivity a = open();
		assertEquals(video.getTitle(), ((TextView) a.findViewById(R.id.select_video_img_guide)).getText());
		assertEquals(ComMsg.UNFOLLOW, ((Button) a.findViewById(R.id.select_video_follow_btn)).getText());
		assertEquals("1", ((Button) a.findViewById(R.id.select_video_like_btn)).getText());
		assertEquals(R.drawable.like_icon, icon(a));
		VideoView player = (VideoView) a.findViewById(R.id.select_video_player_surfaceview);
		View screen = a.findViewById(R.id.select_video_player_rl);
		assertTrue(player.isPlaying());
		// A tap on the player area toggles playback: pause here, resume on the next tap.
		Finger.tap(screen);
		AppDriver.idle(100);
		assertFalse(player.isPlaying());
		Finger.tap(screen);
		AppDriver.idle(100);
		assertTrue(player.isPlaying());

		// Full screen hides the action bar and asks for landscape.
		a.findViewById(R.id.select_video_pause_full_btn).performClick();
		AppDriver.idle(100);
		assertEquals(View.GONE, a.findViewById(R.id.select_video_actionbar).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		// In full screen a tap shows the overlay controls, found by Finger.shown.
		Finger.tap(screen);
		AppDriver.idle(100);
		Finger.shown(a, R.id.select_full_video_pause_btn).performClick();
		assertFalse(player.isPlaying());
		// The status button leaves full screen: action bar back, portrait again.
		Finger.shown(a, R.id.select_video_show_status_full_btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.select_video_actionbar).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		// One play is counted although playback was paused, resumed and switched to full screen.
		assertEquals(1, ((Number) Data.get(VIDEO, video.getId()).get("plays")).intValue());
	}

	@Test
	public void fullScreenControlsHideByThemselves() throws Exception {
		SelectVideoActivity a = watch();
		a.findViewById(R.id.select_video_pause_full_btn).performClick();
		AppDriver.idle(100);
		Finger.tap(a.findViewById(R.id.select_video_player_rl));
		AppDriver.idle(100);
		assertNotNull(Finger.shown(a, R.id.select_full_video_pause_btn));
		// Seven seconds of main-looper time run the delayed hiding, so the pause control is no
		// longer shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertNull(Finger.shown(a, R.id.select_full_video_pause_btn));
	}

	@Test
	public void likeThenUnlike() throws Exception {
		SelectVideoActivity a = watch();
		Button like = (Button) a.findViewById(R.id.select_video_like_btn);
		// A new viewer has not liked, so the top drawable is unlike_icon.
		assertEquals(R.drawable.unlike_icon, icon(a));
		like.performClick();
		AppDriver.idle(1000);
		assertEquals("1", like.getText());
		assertEquals(R.drawable.btn_bottom_liked, icon(a));
		// The server count must follow each tap.
		assertEquals(1, ((Number) Data.get(VIDEO, video.getId()).get("likes")).intValue());
		like.performClick();
		AppDriver.idle(1000);
		assertEquals("0", like.getText());
		assertEquals(0, ((Number) Data.get(VIDEO, video.getId()).get("likes")).intValue());
	}

	@Test
	public void reportKeepsTheTickedReasons() throws Exception {
		SelectVideoActivity a = watch();
		// The more button opens the report dialog, read as the latest dialog.
		a.findViewById(R.id.select_video_show_more_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((CheckBox) d.findViewById(R.id.checkbox1)).setChecked(true);
		((CheckBox) d.findViewById(R.id.checkbox3)).setChecked(true);
		d.findViewById(R.id.select_video_report_dialog_report_btn).performClick();
		AppDriver.idle(1000);
		assertEquals(ErrorConstant.HANDLE_SUCCESS, ShadowToast.getTextOfLatestToast());
		// Ticking boxes 1 and 3 sends "content":"1,3" with the viewer's and video's ids.
		assertTrue(records().contains("\"user_id\":" + me.getId() + ",\"video_id\":" + video.getId() + ",\"content\":\"1,3\""));
	}

	@Test
	public void shareToTheTickedNetworks() throws Exception {
		SelectVideoActivity a = watch();
		// With no connections, OK without a choice gives the choose-a-way toast, and ticking
		// Facebook leaves it unticked and starts FacebookWebOAuthActivity for a result instead.
		disconnect();
		a.findViewById(R.id.select_video_share_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.ok_btn).performClick();
		assertEquals(a.getString(R.string.please_choose_share_way), ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.fb_checkbox).performClick();
		assertFalse(((CheckBox) d.findViewById(R.id.fb_checkbox)).isChecked());
		assertEquals(FacebookWebOAuthActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		d.findViewById(R.id.share_dialog_cancel).performClick();

		// the connections the three OAuth screens would store
		long uid = System.nanoTime() % 1000000000L;
		// Connections go straight into the repository; the tokens carry uid, uid+1 and uid+2,
		// which the asserts below expect as each post's user. For example nanoTime 123456789012345
		// gives uid 789012345.
		ConnectionRepository connections = OtherOauthUtil.getConnectionRepository();
		connections.addConnection(OtherOauthUtil.getFacebookConnectionFactory().createConnection(new AccessGrant("fb-" + uid + "-a")));
		connections.addConnection(OtherOauthUtil.getTwitterConnectionFactory().createConnection(new OAuthToken("tw-" + (uid + 1) + "-a", "s")));
		connections.addConnection(OtherOauthUtil.getLinkedinConnectionFactory().createConnection(new OAuthToken("li-" + (uid + 2) + "-a", "s")));
		// The dialog is opened again and reread, since the earlier one was cancelled.
		a.findViewById(R.id.select_video_share_btn).performClick();
		d = ShadowDialog.getLatestDialog();
		for (int box : new int[] {R.id.fb_checkbox, R.id.tt_checkbox, R.id.linkedin_checkbox}) {
			d.findViewById(box).performClick();
		}
		d.findViewById(R.id.ok_btn).performClick();
		AppDriver.idle(2000);
		assertEquals(ErrorConstant.HANDLE_SUCCESS, ShadowToast.getTextOfLatestToast());
		String posts = records(), text = a.getString(R.string.share_description);
		for (String who : new String[] {"\"fb\",\"user\":" + uid, "\"tw\",\"user\":" + (uid + 1), "\"li\",\"user\":" + (uid + 2)}) {
			// (?s) lets .* span line breaks, path matches any text without quotes, and
			// Pattern.quote makes the share text match literally.
			assertTrue(who, posts.matches("(?s).*\"service\":" + who + ",\"path\":\"[^\"]*\",\"text\":" + Pattern.quote("\"" + text + "\"") + ".*"));
		}
		// The repository outlives the test, so the connections added above are removed again.
		disconnect();
	}

	/** A guest gets the sign-in dialog for like, comment and report, and it leads to LoginActivity. */
	@Test
	public void guestIsAskedToSignIn() throws Exception {
		watch();
		// Clearing the configuration preferences signs the viewer out before reopening as a guest,
		// who gets no follow button.
		Data.prefs("configuration").edit().clear().commit();
		SelectVideoActivity a = open();
		assertEquals(View.GONE, a.findViewById(R.id.select_video_follow_btn).getVisibility());
		for (int button : new int[] {R.id.select_video_like_btn, R.id.select_video_comment_btn, R.id.select_video_show_more_btn}) {
			a.findViewById(button).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertNotNull(d.findViewById(R.id.login_dialog_ok_btn));
			d.findViewById(R.id.login_dialog_cancel_btn).performClick();
			assertFalse(d.isShowing());
		}
		// Cancelling each dialog starts nothing and leaves the likes at 0.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, ((Number) Data.get(VIDEO, video.getId()).get("likes")).intValue());
		a.findViewById(R.id.select_video_like_btn).performClick();
		// OK in the sign-in dialog leads to LoginActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.login_dialog_ok_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** No social connections, as sign-out leaves them (the repository outlives a test). */
	static void disconnect() {
		ConnectionRepository connections = OtherOauthUtil.getConnectionRepository();
		OtherOauthUtil.disFaceBookConnect(connections, OtherOauthUtil.getFacebookConnectionFactory());
		OtherOauthUtil.disTwitterConnect(connections, OtherOauthUtil.getTwitterConnectionFactory());
		OtherOauthUtil.disLinkedinConnect(connections, OtherOauthUtil.getLinkedinConnectionFactory());
	}

	static int icon(Activity a) {
		// Index 1 of the compound drawables is the top one; its resource id is compared with
		// R.drawable values.
		return shadowOf(((Button) a.findViewById(R.id.select_video_like_btn)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	static String records() {
		// Reads the records through the app's own JSON request code and returns the data field as
		// text for substring and regex checks.
		return HttpRequest.getJson(RECORDS, java.util.HashMap.class).get("data").toString();
	}
}
