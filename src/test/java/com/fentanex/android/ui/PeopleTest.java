/*
 * Tests the People tab of DashboardActivity and its following, followers and me pages. Users are
 * built through the User helper, whose follows, uploads, likes and signIn set up server state
 * before the screen opens. openPeople launches a dashboard, taps the People button and returns the
 * tab's current activity. Each test then switches pages with the radio buttons and compares row
 * texts read by view id. The tests also cover refreshing the page shown, expanding a followed user
 * into galleries of posted and liked videos, and which screen a row, gallery item or photo opens.
 * titles reads a gallery's titles in order.
 */
package com.fentanex.android.ui;

import static com.fentanex.android.ui.User.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.Gallery;

import com.fentanex.android.AppDriver;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.R;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.activity.DashboardActivity;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.ui.activity.SelectVideoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** J35-J38: the People tab of the dashboard and its following, followers and me pages. */
@RunWith(FentanexTestRunner.class)
public class PeopleTest {

	/** Opens the People tab as the dashboard's bottom bar does. */
	static Activity openPeople() {
		// The wait after the tap gives the tab's first page time to load before callers read it.
		DashboardActivity dash = AppDriver.launch(DashboardActivity.class, new Intent());
		tap(dash, R.id.dashboard_people);
		AppDriver.idle(2000);
		return dash.getCurrentActivity();
	}

	/** J35: the three pages show whom I follow, who follows me and me; refresh reloads the page shown. */
	@Test
	public void peopleTab() throws Exception {
		// Two users follow ann, and ann follows both, so ann's following and followers pages each
		// list them. ann is signed in last.
		User bob = new User("bob"), cat = new User("cat"), ann = new User("ann");
		bob.follows(ann);
		cat.follows(ann);
		ann.follows(bob, cat).signIn();
		Activity people = openPeople();
		// The following page lists in the order ann followed, bob then cat.
		assertEquals(Arrays.asList(bob.name, cat.name), texts(people, R.id.tv_following_username));
		tap(people, R.id.radio_middle);
		AppDriver.idle(2000);
		// The followers page lists cat before bob.
		assertEquals(Arrays.asList(cat.name, bob.name), texts(people, R.id.txt_username));
		// dan follows ann only after the page has loaded. dan appears, ahead of cat and bob, only
		// after the title bar's refresh reloads the page shown.
		User dan = new User("dan").follows(ann);
		ann.act();
		tap(people, R.id.title_bar_middle);
		AppDriver.idle(2000);
		assertEquals(Arrays.asList(dan.name, cat.name, bob.name), texts(people, R.id.txt_username));
		tap(people, R.id.radio_right);
		AppDriver.idle(2000);
		// The right page shows only the signed-in user.
		assertEquals(Arrays.asList(ann.name), texts(people, R.id.user_name));
	}

	/** J36: whom I follow, with their counts; expanding a user loads the videos they posted and liked. */
	@Test
	public void followingWithRecentVideos() throws Exception {
		User bob = new User("bob"), cat = new User("cat"), ann = new User("ann");
		// bob posts two videos and likes cat's one video, while cat posts one and likes none. That
		// gives the posted counts 2 and 1 and the liked counts 1 and 0 below.
		String b1 = bob.uploads("b1");
		bob.uploads("b2");
		bob.likes(cat.uploads("c1"));
		ann.follows(bob, cat).signIn();
		Activity people = openPeople();
		// There is one row per followed user, in follow order.
		assertEquals(Arrays.asList("Posted 2 times", "Posted 1 times"), texts(people, R.id.tv_following_posted));
		assertEquals(Arrays.asList("Liked 1 times", "Liked 0 times"), texts(people, R.id.tv_following_liked));
		ExpandableListView list = ((PullToRefreshExpandableListView) find(people, R.id.layout_profile_public_following_list)).getRefreshableView();
		click(list, 0);
		Gallery posted = (Gallery) find(people, R.id.posted_videos), liked = (Gallery) find(people, R.id.liked_videos);
		// Each gallery's first item has an empty title, and the videos follow newest first.
		assertEquals(Arrays.asList("", "b2", "b1"), titles(posted));
		assertEquals(Arrays.asList("", "c1"), titles(liked));
		// Position 2 of the posted gallery is b1, the older upload, and it opens
		// SelectVideoActivity with b1's id.
		click(posted, 2);
		Intent play = next(people);
		assertEquals(SelectVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(b1, play.getStringExtra("id"));
		// a pull-down while a user's videos load drops them with the lists they were for
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) find(people, R.id.layout_profile_public_following_list);
		list.expandGroup(1);
		// Calls the list's pull-down listener directly, read from its private field, while group
		// 1's videos load. After the reload, the counts are the same as before.
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ExpandableListView>>getField(pull, "mOnRefreshListener2").onPullDownToRefresh(pull);
		AppDriver.idle(2000);
		assertEquals(Arrays.asList("Posted 2 times", "Posted 1 times"), texts(people, R.id.tv_following_posted));
	}

	/** J37: who follows me, each with the action I can take; a row opens that user's profile. */
	@Test
	public void followers() throws Exception {
		User bob = new User("bob"), cat = new User("cat"), ann = new User("ann");
		bob.follows(ann);
		cat.follows(ann);
		ann.follows(bob).signIn();
		Activity people = openPeople();
		tap(people, R.id.radio_middle);
		AppDriver.idle(2000);
		assertEquals(Arrays.asList(cat.name, bob.name), texts(people, R.id.txt_username));
		// Each label matches ann's relation to that user: FOLLOW for cat, whom ann does not
		// follow, and UNFOLLOW for bob.
		assertEquals(Arrays.asList("FOLLOW", "UNFOLLOW"), texts(people, R.id.btnFllow));
		// Position 2 is the second user row, bob's, and it opens ProfileActivity with bob as the
		// user extra.
		click(((PullToRefreshListView) find(people, R.id.pull_refresh_lv)).getRefreshableView(), 2);
		Intent profile = next(people);
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(bob.id, ((UserModel) profile.getSerializableExtra("user")).getId());
	}

	/** J38: my counts, last activity and the videos I posted and liked; my photo opens my profile. */
	@Test
	public void me() throws Exception {
		User bob = new User("bob"), ann = new User("ann");
		String b1 = bob.uploads("b1");
		ann.uploads("a1");
		ann.uploads("a2");
		ann.likes(b1).signIn();
		Activity people = openPeople();
		tap(people, R.id.radio_right);
		AppDriver.idle(2000);
		assertEquals(Arrays.asList(ann.name), texts(people, R.id.user_name));
		// ann posted two videos and liked one.
		assertEquals(Arrays.asList("Posted 2 videos"), texts(people, R.id.video_nubmer_posted));
		assertEquals(Arrays.asList("Liked 1 videos"), texts(people, R.id.user_nubmer_liked));
		// The last-activity text is digits followed by "s", such as 12s.
		assertTrue(texts(people, R.id.day).get(0).matches("\\d+s"));
		Gallery posted = (Gallery) find(people, R.id.user_video_posted), liked = (Gallery) find(people, R.id.user_video_liked);
		assertEquals(Arrays.asList("", "a2", "a1"), titles(posted));
		assertEquals(Arrays.asList("", "b1"), titles(liked));
		// Position 1 of the liked gallery is b1, right after the empty first item.
		click(liked, 1);
		assertEquals(b1, next(people).getStringExtra("id"));
		find(people, R.id.activity_me_title_picture).performClick();
		// Tapping my photo opens a profile with authority 1.
		assertEquals(1, next(people).getIntExtra("authority", 0));
	}

	static List<String> titles(Gallery g) {
		List<String> titles = new ArrayList<String>();
		// Each gallery item, including the first with an empty title, is read as a VideoModel.
		for (int i = 0; i < g.getCount(); i++) {
			titles.add(((VideoModel) g.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}
}
