package com.fentanex.android.ui;

import static com.fentanex.android.ui.User.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fentanex.android.AppDriver;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.R;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.activity.FindVideoUserActivity;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.ui.activity.ProfilePublicDetailActivity;
import com.fentanex.android.ui.activity.SelectVideoActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J39: follow and unfollow from each place that offers it; the label decides the action. */
@RunWith(FentanexTestRunner.class)
public class FollowTest {

	/** The rows of the following and followers pages and of the user search. */
	@Test
	public void fromLists() throws Exception {
		User bob = new User("bob"), cat = new User("cat"), ann = new User("ann");
		// ann follows bob but not cat, while cat follows ann. So bob shows UNFOLLOW among ann's
		// following, and cat shows FOLLOW among her followers.
		cat.follows(ann);
		ann.follows(bob).signIn();
		Activity people = PeopleTest.openPeople();
		flip(people, R.id.btn_following_username, bob, "UNFOLLOW", "FOLLOW", false);
		flip(people, R.id.btn_following_username, bob, "FOLLOW", "UNFOLLOW", true);
		tap(people, R.id.radio_middle);
		// radio_middle switches to the followers page.
		flip(people, R.id.btnFllow, cat, "FOLLOW", "UNFOLLOW", true);
		FindVideoUserActivity find = AppDriver.launch(FindVideoUserActivity.class, new Intent());
		tap(find, R.id.rb_relatedvideo);
		SearchTest.search(find, cat.name);
		// The search row already shows the follow made on the followers page.
		flip(find, R.id.btn_follow_user, cat, "UNFOLLOW", "FOLLOW", false);
	}

	/** The public profile, the profile (which also recounts followers) and the video screen. */
	@Test
	public void fromProfilesAndVideo() throws Exception {
		User cat = new User("cat"), ann = new User("ann");
		String c1 = cat.uploads("c1");
		ann.signIn();
		Activity detail = AppDriver.launch(ProfilePublicDetailActivity.class, new Intent().putExtra("user", cat.model()));
		Activity profile = AppDriver.launch(ProfileActivity.class, new Intent().putExtra("user", cat.model()).putExtra("follow_status", 0));
		Activity video = AppDriver.launch(SelectVideoActivity.class, new Intent().putExtra("video", video(c1)));
		// Each place starts unfollowed and ends unfollowed, so the next one also opens on FOLLOW.
		for (Object[] place : new Object[][] {{detail, R.id.btn_follow}, {profile, R.id.common_add_title_bar_follow},
				{video, R.id.select_video_follow_btn}}) {
			flip((Activity) place[0], (Integer) place[1], cat, "FOLLOW", "UNFOLLOW", true);
			if (place[0] == profile) {
				// The profile re-reads the follower count after each change: 1 after following, 0
				// after unfollowing.
				assertEquals(Arrays.asList("1"), texts(profile, R.id.profile_userFollower));
			}
			flip((Activity) place[0], (Integer) place[1], cat, "UNFOLLOW", "FOLLOW", false);
		}
		assertEquals(Arrays.asList("0"), texts(profile, R.id.profile_userFollower));
	}

	/** My own row offers no button; a follow the server refuses (myself) leaves the label as it was. */
	@Test
	public void ownRowAndRefusedFollow() throws Exception {
		User ann = new User("ann").signIn();
		FindVideoUserActivity find = AppDriver.launch(FindVideoUserActivity.class, new Intent());
		tap(find, R.id.rb_relatedvideo);
		SearchTest.search(find, ann.name);
		assertEquals(Arrays.asList(ann.name), texts(find, R.id.txt_username));
		// Not one row carries a follow button, so the list is empty.
		assertEquals(Arrays.asList(), texts(find, R.id.btn_follow_user));
		Activity detail = AppDriver.launch(ProfilePublicDetailActivity.class, new Intent().putExtra("user", ann.model()));
		// The server refuses a self-follow; the label stays FOLLOW and nothing is recorded.
		flip(detail, R.id.btn_follow, ann, "FOLLOW", "FOLLOW", false);
		// a key other than back (volume) leaves the page open
		detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(detail.isFinishing());
	}

	/** Taps the (first row's) button showing the label, checks the new label and what the stand-in keeps. */
	static void flip(Activity a, int button, User other, String label, String next, boolean followed) {
		// Waits for the page to load before its labels are read.
		AppDriver.idle(1000);
		// Only the first view with this id is used, which in a list is the first row's.
		TextView b = (TextView) views(a.getWindow().getDecorView(), button).get(0);
		assertEquals(label, b.getText().toString());
		tap(b);
		assertEquals(next, ((TextView) views(a.getWindow().getDecorView(), button).get(0)).getText().toString());
		assertEquals(followed, other.followed());
	}

	@SuppressWarnings("unchecked")
	static VideoModel video(String id) {
		// obj holds a list, and its first element is the requested video.
		return ((List<VideoModel>) HttpRequest.getJson("http://www.videoshare.example/api/v1/videos/{id}/", VideoModel.class, id).get("obj")).get(0);
	}
}
