package com.fentanex.android.ui.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentanex.android.AppDriver;
import com.fentanex.android.FentanexApplication;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.R;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FentanexTestRunner.class)
@SuppressWarnings("unchecked")
public class LoadingActivityTest {

	/** J1: a fresh install goes on to the dashboard as a guest, whose home tab shows the server's popular videos. */
	@Test
	public void freshInstallBrowsesThePopularVideosAsGuest() throws Exception {
		// Someone has posted a video, so the feed is not empty; then the install is fresh again.
		String title = "start" + System.nanoTime();
		UserModel user = new UserModel();
		user.setLoginName(title + "@example.com");
		user.setPwd("secret1");
		// The server replies with msg "success" when the account is made.
		assertEquals("success", HttpRequest.postMultiValue("http://www.musicapp.example/api/v1/users/", user, null).get("msg"));
		VideoModel video = new VideoModel();
		video.setTitle(title);
		assertEquals("success", HttpRequest.postMultiValue("http://www.videoshare.example/api/v1/videos/", video,
				Collections.singletonMap("video_path", Files.write(File.createTempFile("clip", ".mp4").toPath(), new byte[8]).toString())).get("msg"));
		// Clearing the configuration makes the next launch behave as a fresh install.
		FentanexApplication.getInstance().getSharedPreferences("configuration", 0).edit().clear().commit();

		Activity loading = AppDriver.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		Activity dashboard = AppDriver.follow(loading, 5000);
		// the dashboard and its home tab are kept, the finished splash is let go
		assertTrue(loading.isFinishing());
		assertEquals(2, FentanexApplication.getInstance().ListSize());
		Activity home = ((DashboardActivity) dashboard).getCurrentActivity();
		assertTrue(home instanceof HomeActivity);
		List<String> shown = new ArrayList<String>();
		// Polls every 200 ms for up to 10 s until any title is on screen.
		for (int i = 0; i < 50 && shown.isEmpty(); i++) {
			AppDriver.idle(200);
			texts(home.getWindow().getDecorView(), shown);
		}
		assertFalse(shown.isEmpty());
		HashMap<String, Object> all = new HashMap<String, Object>();
		// A limit this high fetches the whole feed, so each shown title can be looked up.
		all.put("limit", 100000);
		List<String> posted = new ArrayList<String>();
		for (VideoModel v : (List<VideoModel>) HttpRequest.getJson("http://videos.example/api/v1/videos/popular/", all,
				VideoModel.class).get("obj")) {
			posted.add(v.getTitle());
		}
		// Checks only that every shown title was posted, not order or count.
		assertTrue(shown + " not all in " + posted, posted.containsAll(shown));
		// A guest has no tabs bar but the login button.
		assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_bottom_bar).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.logined).getVisibility());
	}

	/** The titles of the waterfall items. */
	static void texts(View v, List<String> out) {
		// Walks the whole view tree depth first, collecting every video_title's text.
		if (v.getId() == R.id.video_title) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
