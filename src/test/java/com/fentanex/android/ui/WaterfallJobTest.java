/*
 * Drives the dashboard's home tab under Robolectric and checks its two-column waterfall against
 * the popular feed, which the tests read directly through Data. The first test makes sure the feed
 * holds enough videos for three full pages. It then checks the first page, paging by a drag at the
 * end and by a pull-up, and restarting from page one by the refresh icon and by a pull-down. It
 * ends with the intents that a tile's image and user area start. The second test checks the
 * header, the guide that shows once and the login button. The helpers read each tile's
 * VideoViewHolder tag from the two columns, so they need home() to have loaded the tab first.
 */
package com.fentanex.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.fentanex.android.AppDriver;
import com.fentanex.android.Data;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.Finger;
import com.fentanex.android.R;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.activity.DashboardActivity;
import com.fentanex.android.ui.activity.LoginActivity;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.ui.activity.SelectVideoActivity;
import com.fentanex.android.ui.fragment.WaterfallFragment.VideoViewHolder;
import com.fentanex.android.widget.PullToRefreshWaterFallScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J11: the home tab's waterfall of popular videos, as the dashboard shows it. */
@RunWith(FentanexTestRunner.class)
public class WaterfallJobTest {
	/**
	 * The seeding loop and ids() both query this feed, so the expected sets follow its current
	 * order.
	 */
	static final String POPULAR = "http://videos.example/api/v1/videos/popular/";

	@Test
	public void homePagesTwelveAtATimeAndOpensVideosAndUsers() throws Exception {
		UserModel me = Data.signUp("home");
		// Tops the feed up to 37 videos, enough for three pages of twelve plus one more. The loop
		// starts at the current count, so a feed with 37 or more gets no uploads. Heights cycle
		// through 360 to 520 by i % 5, so the columns grow unevenly; for example, i = 7 gives 360
		// + 40 * 2 = 440.
		for (int i = Data.videos(POPULAR, 0, 1000).size(); i < 37; i++) {
			Data.upload("home" + i, 640, 360 + 40 * (i % 5));
		}
		Activity home = home();
		View guide = home.findViewById(R.id.view_guide_item);
		assertEquals(View.VISIBLE, guide.getVisibility());
		home.findViewById(R.id.enje_button).performClick();
		assertEquals(View.GONE, guide.getVisibility());
		// Sets are compared, so which column a video landed in does not matter.
		assertEquals(ids(12), shown(home));

		PullToRefreshWaterFallScrollView pull = (PullToRefreshWaterFallScrollView) home.findViewById(R.id.home_scroll);
		ScrollView waterfall = pull.getRefreshableView();
		// scrolled to its last 20 px: the next twelve
		waterfall.scrollTo(0, end(waterfall) - 100);
		// The distance is offset by the touch slop because a scroll view only starts moving once a
		// drag passes the slop.
		Finger.drag(waterfall, 300, 210 - ViewConfiguration.get(home).getScaledTouchSlop());
		AppDriver.idle(1000);
		// Twenty-four ids means the first two pages, with none repeated or skipped.
		assertEquals(ids(24), shown(home));
		// pulled up at the end: twelve more
		waterfall.scrollTo(0, end(waterfall));
		// The pull-up goes to the refresh wrapper, not the inner scroll view, and its negative
		// distance means upward.
		Finger.drag(pull, 300, -300);
		AppDriver.idle(1000);
		assertEquals(ids(36), shown(home));
		// the refresh icon and the pull down at the top both start again from the first twelve
		home.findViewById(R.id.head_right).performClick();
		AppDriver.idle(1000);
		assertEquals(ids(12), shown(home));
		waterfall.scrollTo(0, end(waterfall));
		Finger.drag(pull, 300, -300);
		AppDriver.idle(1000);
		// After the reset, one pull-up gives 24 tiles again, so paging restarted from the first
		// page.
		assertEquals(24, shown(home).size());
		waterfall.scrollTo(0, 0);
		// A downward drag with the waterfall at its top triggers the pull-to-refresh.
		Finger.drag(pull, 50, 500);
		AppDriver.idle(1000);
		assertEquals(ids(12), shown(home));

		// Takes the first tile of the second column.
		VideoViewHolder item = (VideoViewHolder) column(home, 1).getChildAt(0).getTag();
		item.mImageView.performClick();
		// getNextStartedActivity consumes the intent, so the next call sees only the profile
		// intent.
		Intent watch = shadowOf(home).getNextStartedActivity();
		assertEquals(SelectVideoActivity.class.getName(), watch.getComponent().getClassName());
		assertEquals(item.mVideoModel.getId(), ((VideoModel) watch.getSerializableExtra("video")).getId());
		item.mRelativeItemUser.performClick();
		Intent profile = shadowOf(home).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(item.mVideoModel.getUserId(), ((UserModel) profile.getSerializableExtra("user")).getId());
	}

	/** A guest sees no settings or search, taps on a user do nothing, the guide shows once, and Log in leads to LoginActivity. */
	@Test
	public void guestGetsTheLoginButton() throws Exception {
		// Seeds a video only when the feed is empty, so column 0 has a tile to tap, and then
		// clears the configuration preferences.
		if (Data.videos(POPULAR, 0, 1).isEmpty()) {
			Data.signUp("guest");
			Data.upload("guest", 640, 360);
			Data.prefs("configuration").edit().clear().commit();
		}
		Activity home = home();
		assertEquals(View.GONE, home.findViewById(R.id.head_lift).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.head_search).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.logined).getVisibility());
		home.findViewById(R.id.signup_img).performClick();
		((VideoViewHolder) column(home, 0).getChildAt(0).getTag()).mRelativeItemUser.performClick();
		assertNull(shadowOf(home).getNextStartedActivity());

		home = home();
		// On this second launch the guide is not inflated at all, so findViewById returns null.
		assertNull(home.findViewById(R.id.view_guide_item));
		assertEquals(View.GONE, home.findViewById(R.id.head_search).getVisibility());
		home.findViewById(R.id.logined).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** The home tab of a new dashboard, loaded. */
	static Activity home() {
		DashboardActivity dashboard = AppDriver.launch(DashboardActivity.class, new Intent());
		// Gives the feed request a second to answer before the tab is read.
		AppDriver.idle(1000);
		// The dashboard hosts each tab as its own activity, and this returns the visible one.
		return dashboard.getCurrentActivity();
	}

	static ViewGroup column(Activity home, int i) {
		return (ViewGroup) ((ViewGroup) home.findViewById(R.id.main_scroll_layout)).getChildAt(i);
	}

	/** The ids of the videos in both columns. */
	static Set<String> shown(Activity home) {
		Set<String> ids = new HashSet<String>();
		for (VideoModel v : videos(home)) {
			ids.add(v.getId());
		}
		return ids;
	}

	static Set<String> titles(Activity home) {
		Set<String> titles = new HashSet<String>();
		for (VideoModel v : videos(home)) {
			titles.add(v.getTitle());
		}
		return titles;
	}

	static List<VideoModel> videos(Activity home) {
		List<VideoModel> videos = new ArrayList<VideoModel>();
		// Column 0 then column 1; every child's tag must be a VideoViewHolder or the cast fails.
		for (int c = 0; c < 2; c++) {
			for (int i = 0; i < column(home, c).getChildCount(); i++) {
				videos.add(((VideoViewHolder) column(home, c).getChildAt(i).getTag()).mVideoModel);
			}
		}
		return videos;
	}

	/** The first n videos of the popular feed, as the stand-in has them now. */
	static Set<String> ids(int n) {
		Set<String> ids = new HashSet<String>();
		// Asks the feed for n videos starting at 0, the same first page the app should show.
		for (VideoModel v : Data.videos(POPULAR, 0, n)) {
			ids.add(v.getId());
		}
		return ids;
	}

	static int end(ScrollView v) {
		// This is the largest scroll y: content height minus viewport height. For example, 5000 -
		// 800 = 4200.
		return v.getChildAt(0).getHeight() - v.getHeight();
	}
}
