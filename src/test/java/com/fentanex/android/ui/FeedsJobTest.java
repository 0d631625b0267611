/*
 * Tests the Videos tab of DashboardActivity and the lists of a user's posted videos. videosTab
 * launches a dashboard and switches to that tab. Its pages are reached through the
 * LocalActivityManager in the tab's "manager" field, by the ids following, popular, like and me.
 * The first test sets up uploads, a follow and a like, then checks what each page lists and that
 * its refresh icon animates only while loading. The second test checks that the me page loads
 * twelve at a time. It also checks opening a row for watching or editing, and that another user's
 * videos show no edit icon. rows and titles read the pull-to-refresh list of a page.
 */
package com.fentanex.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fentanex.android.AppDriver;
import com.fentanex.android.Data;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.Finger;
import com.fentanex.android.R;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.activity.DashboardActivity;
import com.fentanex.android.ui.activity.ProfilePublicDetailActivity;
import com.fentanex.android.ui.activity.SelectVideoActivity;
import com.fentanex.android.ui.activity.VideoInfoEditActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** J12 the feeds of the Videos tab, J13 a user's posted videos. */
@RunWith(FentanexTestRunner.class)
public class FeedsJobTest {
	/**
	 * Data.videos reads this endpoint with 0 and 12, and the popular page's shown ids must equal
	 * that set.
	 */
	static final String LATEST = "http://www.videofeed.example/api/v1/videos/latest/";

	@Test
	public void videosTabShowsTheFeedsOfTheSignedInUser() throws Exception {
		// The nanoTime prefix keeps this run's titles distinct, so the set comparisons match
		// exactly.
		String t = "feed" + System.nanoTime();
		UserModel owner = Data.signUp("owner");
		Data.upload(t + "a", 640, 360);
		VideoModel liked = Data.upload(t + "b", 640, 480);
		// From here on the fan acts: the fan uploads one video, follows the owner and likes video
		// b. So following shows a and b, like shows b, and me shows the fan's own upload.
		Data.signUp("fan");
		Data.upload(t + "mine", 640, 360);
		HttpRequest.postJson("http://api.videoapp.example/api/v1/users/{id}/relationship/", null, owner.getId());
		HttpRequest.postJson("http://www.video-app.example/api/v1/videos/{id}/likes/", null, liked.getId());
		Activity videos = videosTab();
		// ReflectionHelpers reads the tab's private field to reach its child pages.
		LocalActivityManager pages = ReflectionHelpers.getField(videos, "manager");
		assertEquals(new HashSet<String>(Arrays.asList(t + "a", t + "b")), WaterfallJobTest.titles(pages.getActivity("following")));
		String[] page = {"following", "popular", "like", "me"};
		int[] radio = {R.id.radio_following, R.id.radio_popular, R.id.radio_like, R.id.radio_me};
		// For each radio button in page order, the refresh icon must have an animation right after
		// the click and none a second later, once the reload ends.
		for (int i = 0; i < 4; i++) {
			videos.findViewById(radio[i]).performClick();
			AppDriver.idle(1000);
			View refresh = videos.findViewById(R.id.iv_refresh);
			refresh.performClick();
			assertNotNull(page[i], refresh.getAnimation());
			AppDriver.idle(1000);
			assertNull(page[i], refresh.getAnimation());
			if (i == 1) {
				Set<String> latest = new HashSet<String>();
				for (VideoModel v : Data.videos(LATEST, 0, 12)) {
					latest.add(v.getId());
				}
				assertEquals(latest, WaterfallJobTest.shown(pages.getActivity("popular")));
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList(t + "b")), WaterfallJobTest.titles(pages.getActivity("like")));
		assertEquals(Arrays.asList(t + "mine"), titles(pages.getActivity("me")));
	}

	@Test
	public void myVideosPageByTwelveAndOpenForWatchingOrEditing() throws Exception {
		UserModel owner = Data.signUp("owner");
		Data.upload("theirs", 640, 360);
		Data.signUp("maker");
		List<String> mine = new ArrayList<String>();
		// 13 uploads, each inserted at the front, so mine lists the titles newest first, matching
		// the page order.
		for (int i = 0; i < 13; i++) {
			mine.add(0, Data.upload("mine" + i, 640, 360).getTitle());
		}
		Activity videos = videosTab();
		videos.findViewById(R.id.radio_me).performClick();
		AppDriver.idle(1000);
		Activity list = ((LocalActivityManager) ReflectionHelpers.getField(videos, "manager")).getActivity("me");
		// The first load shows the twelve newest videos, and mine0 appears only after scrolling.
		assertEquals(mine.subList(0, 12), titles(list));
		ListView rows = rows(list);
		// Drags until the last item is visible, at most 20 times, to load the second page.
		for (int i = 0; i < 20 && rows.getLastVisiblePosition() < rows.getCount() - 1; i++) {
			Finger.drag(rows, rows.getHeight() - 20, 20);
			AppDriver.idle(300);
		}
		AppDriver.idle(500);
		assertEquals(mine, titles(list));

		// Takes the item one above the last visible position. The child view index subtracts the
		// first visible position, since ListView children cover only the rows on screen.
		int p = rows.getLastVisiblePosition() - 1;
		VideoModel last = (VideoModel) rows.getItemAtPosition(p);
		View row = rows.getChildAt(p - rows.getFirstVisiblePosition());
		row.findViewById(R.id.video).performClick();
		Intent watch = shadowOf(list).getNextStartedActivity();
		assertEquals(SelectVideoActivity.class.getName(), watch.getComponent().getClassName());
		assertEquals(last.getId(), ((VideoModel) watch.getSerializableExtra("video")).getId());
		assertEquals(View.VISIBLE, row.findViewById(R.id.edit_icon).getVisibility());
		row.findViewById(R.id.edit_icon).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(VideoInfoEditActivity.class.getName(), edit.getComponent().getClassName());
		// Editing opens with the action "com.fentanex.video.me" and the video's id in the "id"
		// extra.
		assertEquals("com.fentanex.video.me", edit.getAction());
		assertEquals(last.getId(), edit.getStringExtra("id"));

		// another user's videos, as their profile opens them: no edit icon
		Activity theirs = ((LocalActivityManager) ReflectionHelpers.getField(AppDriver.launch(ProfilePublicDetailActivity.class,
				new Intent().putExtra("user", owner).putExtra("index", 2)), "manager")).getActivity("Videos");
		// The owner's profile opens at index 2, whose Videos page lists only the owner's single
		// upload, and its row shows no edit icon.
		AppDriver.idle(1000);
		assertEquals(Arrays.asList("theirs"), titles(theirs));
		assertEquals(View.GONE, rows(theirs).getChildAt(1).findViewById(R.id.edit_icon).getVisibility());
	}

	/** The Videos tab of a new dashboard. */
	static Activity videosTab() {
		// Launches a dashboard, taps its Videos button and waits for the tab to load.
		// getCurrentActivity then returns the tab's activity.
		DashboardActivity dashboard = AppDriver.launch(DashboardActivity.class, new Intent());
		dashboard.findViewById(R.id.dashboard_videos).performClick();
		AppDriver.idle(1500);
		return dashboard.getCurrentActivity();
	}

	static ListView rows(Activity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static List<String> titles(Activity list) {
		List<String> titles = new ArrayList<String>();
		// Keeps only VideoModel items, in list order, so any other item in the list is skipped.
		for (int i = 0; i < rows(list).getCount(); i++) {
			if (rows(list).getItemAtPosition(i) instanceof VideoModel) {
				titles.add(((VideoModel) rows(list).getItemAtPosition(i)).getTitle());
			}
		}
		return titles;
	}
}
