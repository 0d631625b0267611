package com.fentanex.android.ui.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fentanex.android.AppDriver;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(FentanexTestRunner.class)
public class DashboardActivityTest {

	/** J10: the bar's buttons, a tab's own back button and the extras other screens send pick the tab. */
	@Test
	public void barTabsAndExtrasPickTheTab() throws Exception {
		// A guest gets no tabs bar, so an account is made and signed up first.
		Activity join = AppDriver.launch(RegisterAccountActivity.class, new Intent());
		((EditText) join.findViewById(R.id.user_email)).setText("tabs" + System.nanoTime() + "@example.com");
		((EditText) join.findViewById(R.id.user_password)).setText("secret1");
		join.findViewById(R.id.create_account).performClick();
		assertNotNull(AppDriver.follow(join, 10000));

		DashboardActivity dashboard = AppDriver.launch(DashboardActivity.class, new Intent());
		assertTrue(dashboard.getCurrentActivity() instanceof HomeActivity);
		dashboard.findViewById(R.id.dashboard_videos).performClick();
		assertTrue(dashboard.getCurrentActivity() instanceof VideoGroupActivity);
		dashboard.findViewById(R.id.dashboard_people).performClick();
		assertTrue(dashboard.getCurrentActivity() instanceof UserActivity);
		dashboard.findViewById(R.id.dashboard_setting).performClick();
		// The settings tab's own back button asks the dashboard for the home tab.
		dashboard.getCurrentActivity().findViewById(R.id.titlebar_camera_back).performClick();
		assertTrue(dashboard.getCurrentActivity() instanceof HomeActivity);
		assertTrue(((RadioButton) dashboard.findViewById(R.id.dashboard_home)).isChecked());

		// A comment's link to my videos (CommentFragment), then feedback's way home (FeedBackActivity).
		ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class,
				new Intent().putExtra("id", R.id.tv_profile).putExtra("index", 3)).setup();
		dashboard = controller.get();
		VideoGroupActivity videos = (VideoGroupActivity) dashboard.getCurrentActivity();
		assertEquals(3, videos.getCurrentIndex());
		assertTrue(((RadioButton) dashboard.findViewById(R.id.dashboard_videos)).isChecked());
		// the videos tab leaves volume keys to the system
		assertFalse(videos.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		// Delivered to the running dashboard, so the tab changes without a new dashboard.
		controller.newIntent(new Intent().putExtra("id", R.id.home_btn).putExtra("TAG", 0));
		assertTrue(dashboard.getCurrentActivity() instanceof HomeActivity);
		// Back from recording, which knows only the tab index.
		dashboard = AppDriver.launch(DashboardActivity.class, new Intent().putExtra("TAG", 2).putExtra("id", 0).putExtra("index", 1));
		assertEquals(1, ((UserActivity) dashboard.getCurrentActivity()).getCurrentIndex());
		// closing the dashboard destroys the videos tab's own pages too
		Activity following = ((LocalActivityManager) ReflectionHelpers.getField(videos, "manager")).getActivity("following");
		// Destroys the dashboard built by the controller, the one whose videos tab was read above.
		controller.pause().stop().destroy();
		assertTrue(following.isDestroyed());
	}
}
