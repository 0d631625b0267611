/*
 * Checks what ProfileActivity and the public detail pages show, for another user's profile and for
 * one's own. The data is built through HttpRequest before any screen opens. Requests act as the
 * account most recently returned by signUp, so each test signs up its viewer after calling famous.
 * famous builds a user with details, picks, followings, liked videos and followers, and returns
 * them in a fixed order. picks, listed, names and collect turn galleries, pulled lists and view
 * trees into name lists that can be compared.
 */
package com.fentanex.android.profile;

import static com.fentanex.android.Data.map;
import static com.fentanex.android.Data.signUp;
import static com.fentanex.android.profile.ProfileSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fentanex.android.AppDriver;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.R;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.model.BaseModel;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.activity.DashboardActivity;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.ui.activity.ProfilePublicDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J28 a profile, mine and another's; J34 another's public pages. */
@RunWith(FentanexTestRunner.class)
@SuppressWarnings("unchecked")
public class ProfileViewTest {

	@Test
	public void viewProfiles() throws Exception {
		UserModel[] o = famous();
		UserModel me = signUp("m");
		// Posting to o[0]'s relationship path makes me follow them, so the button shows UNFOLLOW.
		assertEquals("success", HttpRequest.postJson(REL, null, o[0].getId()).get("msg"));
		ProfileActivity a = launch(ProfileActivity.class, new Intent().putExtra("user", o[0]));
		// The counts read following 2, followers 3, videos 2, favourites 2. Followers is 3 because
		// the follow by me above adds to the two followers from famous.
		assertEquals(Arrays.asList("Cellist", "http://cello.example", "Plays Bach", "Bach forever", "2", "3", "2", "2", ComMsg.UNFOLLOW),
				texts(a, R.id.profile_user_title, R.id.profile_user_website, R.id.script, R.id.profile_user_slogan, R.id.profile_userFollowing,
						R.id.profile_userFollower, R.id.profile_userVideo, R.id.profile_userFavourite, R.id.common_add_title_bar_follow));
		// Instrument ids 1,3 and composer ids 1,3, posted in famous, show as these names in this
		// order.
		assertEquals(Arrays.asList("Piano", "Guitar"), picks(a, R.id.profile_main_layout_3));
		assertEquals(Arrays.asList("Bach", "Beethoven"), picks(a, R.id.profile_main_layout_4));
		tap(a, R.id.profile_follows_layout);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfilePublicDetailActivity.class.getName(), next.getComponent().getClassName());
		// The followers count opens ProfilePublicDetailActivity at index 1.
		assertEquals(1, next.getIntExtra("index", -1));
		tap(a, R.id.profile_user_website);
		assertEquals(Uri.parse("http://cello.example"), shadowOf(a).getNextStartedActivity().getData());
		tap(a, R.id.common_add_title_bar_imageview_left);
		assertEquals(9, shadowOf(a).getResultCode());
		// Since me now follows o[0], leaving by the left title-bar button carries follow_status 1
		// back.
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("follow_status", -1));

		a = launch(ProfileActivity.class, new Intent().putExtra("authority", 1));
		// On one's own profile the title is the name in upper case, and following is 1: the follow
		// of o[0] above.
		assertEquals(Arrays.asList(me.getName().toUpperCase(), "1"), texts(a, R.id.common_add_title_bar_textview, R.id.profile_userFollowing));
		tap(a, R.id.profile_following_layout);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("com.fentanex.profile.people", next.getAction());
		// The following count on one's own profile hands over to DashboardActivity with the people
		// action and closes the profile.
		assertTrue(a.isFinishing());
	}

	/** The follow state SelectVideoActivity passes in gives way to the server's, and that one goes back. */
	@Test
	public void followStateComesFromTheServer() throws Exception {
		UserModel other = signUp("o");
		signUp("m");
		// The passed follow_status of 1 is overridden by the server's state, so the button reads
		// FOLLOW and 0 goes back when the screen finishes.
		ProfileActivity a = launch(ProfileActivity.class, new Intent().putExtra("user", other).putExtra("follow_status", 1));
		assertEquals(ComMsg.FOLLOW, texts(a, R.id.common_add_title_bar_follow).get(0));
		a.finish();
		assertEquals(0, shadowOf(a).getResultIntent().getIntExtra("follow_status", -1));
	}

	/** Entered by the followers count, then the Following, Videos and Likes tabs; then follow from there. */
	@Test
	public void publicPages() throws Exception {
		UserModel[] o = famous();
		signUp("m");
		// The followers count on o[0]'s profile leads to the public page, which opens on its
		// followers list.
		Activity d = follow(launch(ProfileActivity.class, new Intent().putExtra("user", o[0])), R.id.profile_follows_layout);
		AppDriver.idle(2000);
		// o[3] and o[4] are the two followers from famous; me is not listed because it has not
		// followed yet.
		assertEquals(names(o[3], o[4]), listed(d, R.id.pull_refresh_lv));
		// Each row pairs a tab button with the list it fills.
		int[][] tabs = {{R.id.rb_following, R.id.layout_profile_public_following_list}, {R.id.rb_video, R.id.pull_refresh_list}};
		for (int[] tab : tabs) {
			tap(d, tab[0]);
			AppDriver.idle(2000);
			// The video tab lists the two titles from famous, and the following tab lists o[1] and
			// o[2].
			assertEquals(tab[0] == R.id.rb_video ? Arrays.asList("first", "second") : names(o[1], o[2]), listed(d, tab[1]));
		}
		tap(d, R.id.rb_like);
		AppDriver.idle(2000);
		List<String> likes = new ArrayList<String>();
		// The likes tab is read from every shown video_title view in the window, then sorted.
		collect(d.getWindow().getDecorView(), R.id.video_title, likes);
		Collections.sort(likes);
		assertEquals(Arrays.asList("first", "second"), likes);
		assertEquals(ComMsg.FOLLOW, texts(d, R.id.btn_follow).get(0));
		tap(d, R.id.btn_follow);
		AppDriver.idle(2000);
		assertEquals(ComMsg.UNFOLLOW, texts(d, R.id.btn_follow).get(0));
		// The server's relationship GET answering success is taken to mean the follow from this
		// page was stored.
		assertEquals("success", HttpRequest.getJson(REL, BaseModel.class, o[0].getId()).get("msg"));
	}

	/** Someone with details, picks, two followings, two videos they like, two followers: {them, followings, followers}. */
	static UserModel[] famous() throws Exception {
		// f1 and f2 are signed up before o, so that o, signed in last, writes its details, picks,
		// follows and videos as itself.
		UserModel f1 = signUp("f"), f2 = signUp("f"), o = signUp("o");
		Map<String, Object> details = map("title", "Cellist", "website", "http://cello.example", "bio", "Plays Bach", "slogan", "Bach forever");
		// o's id fills the {id} in USER.
		assertEquals("success", HttpRequest.put(USER, details, o.getId()).get("msg"));
		assertEquals("success", HttpRequest.postJson(API + "users/self/instruments/", map("instrument_ids", "1,3"), o.getId()).get("msg"));
		assertEquals("success", HttpRequest.postJson(API + "users/self/composers/", map("composer_ids", "1,3"), o.getId()).get("msg"));
		assertEquals("success", HttpRequest.postJson(REL, null, f1.getId()).get("msg"));
		assertEquals("success", HttpRequest.postJson(REL, null, f2.getId()).get("msg"));
		File clip = File.createTempFile("clip", ".mp4");
		Files.write(clip.toPath(), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
		for (String title : new String[] {"first", "second"}) {
			VideoModel v = new VideoModel();
			v.setTitle(title);
			Map<String, Object> r = HttpRequest.postMultiValue(API + "videos/", v, map("video_path", clip.getPath()));
			// The new video's id is the id field of the first entry in the reply's data list; o
			// likes it at once, so o ends with two liked videos.
			Object id = ((List<Map<String, Object>>) r.get("data")).get(0).get("id");
			assertEquals("success", HttpRequest.postJson(API + "videos/{id}/likes/", null, id).get("msg"));
		}
		// user(o.getId()) fetches o again so the returned model carries the details just saved.
		// all[4] stays null until the second follower exists.
		UserModel[] all = {user(o.getId()), f1, f2, signUp("g"), null};
		// Each follower follows o right after signing up, while it is the signed-in account; that
		// is why the second follower is created only after the first has followed.
		assertEquals("success", HttpRequest.postJson(REL, null, o.getId()).get("msg"));
		all[4] = signUp("g");
		assertEquals("success", HttpRequest.postJson(REL, null, o.getId()).get("msg"));
		return all;
	}

	/** The instruments or composers a profile gallery shows, without its "add" item. */
	static List<String> picks(Activity a, int layout) {
		List<String> out = new ArrayList<String>();
		AdapterView<?> gallery = (AdapterView<?>) a.findViewById(layout).findViewById(R.id.common_gallery);
		for (int i = 0; i < gallery.getCount(); i++) {
			BaseModel m = (BaseModel) gallery.getItemAtPosition(i);
			// The add item is told apart by an image path of "default"; an item with no name falls
			// back to its last name.
			if (!"default".equals(m.getImgPath())) {
				out.add(m.getName() != null ? m.getName() : m.getLastName());
			}
		}
		return out;
	}

	static List<String> names(UserModel... users) {
		List<String> out = new ArrayList<String>();
		for (UserModel u : users) {
			out.add(u.getName());
		}
		// Sorted, so the order in which the server lists users does not matter.
		Collections.sort(out);
		return out;
	}

	/** The users or videos a pulled list on one of the pages shows, sorted. */
	static List<String> listed(Activity a, int id) {
		// find also looks into embedded windows, where findViewById stops (see ProfileSteps.find).
		AdapterView<?> list = ((PullToRefreshAdapterViewBase<?>) find(a.getWindow().getDecorView(), id)).getRefreshableView();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			// Items that are neither users nor videos are skipped.
			if (o instanceof UserModel || o instanceof VideoModel) {
				out.add(o instanceof UserModel ? ((UserModel) o).getName() : ((VideoModel) o).getTitle());
			}
		}
		Collections.sort(out);
		return out;
	}

	static void collect(View v, int id, List<String> out) {
		// Only shown views count, so video_title views that exist but are hidden are left out.
		if (v.getId() == id && v.isShown()) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), id, out);
		}
	}
}
