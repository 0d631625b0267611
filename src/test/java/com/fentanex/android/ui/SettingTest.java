/*
 * Runs the settings area end to end under Robolectric: sending feedback, connecting and
 * disconnecting three social accounts through their OAuth screens, the About screen, and the
 * drop-down quick menu on five screens. Each test signs in a fresh User, launches the activity
 * through AppDriver, taps views with User's static helpers and checks toasts, next started intents
 * and what the server recorded. connect, which connectAndDisconnect calls, builds the OAuth
 * activity that settings asked for, lets authorize walk its redirect by hand, then hands that
 * screen's result back to settings.
 */
package com.fentanex.android.ui;

import static com.fentanex.android.ui.User.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentanex.android.AppDriver;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.R;
import com.fentanex.android.ui.activity.DashboardActivity;
import com.fentanex.android.ui.activity.FeedBackActivity;
import com.fentanex.android.ui.activity.FindVideoUserActivity;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.ui.activity.ProfilePublicDetailActivity;
import com.fentanex.android.ui.activity.SettingActivity;
import com.fentanex.android.util.OtherOauthUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.linkedin.api.LinkedIn;
import org.springframework.social.twitter.api.Twitter;

/** J42-J45: settings, feedback, about and the quick menu. */
@RunWith(FentanexTestRunner.class)
public class SettingTest {

	/** J43: an empty form is refused; an attitude and a comment reach the stand-in, then settings opens again. */
	@Test
	public void feedbackIsSent() throws Exception {
		// Signing in makes requests carry this user's token, so the feedback record checked at the
		// end holds me.id.
		User me = new User("fb").signIn();
		SettingActivity settings = AppDriver.launch(SettingActivity.class, new Intent());
		tap(settings, R.id.view_other_btnfeedback);
		Activity feedback = AppDriver.follow(settings, 3000);
		assertTrue(feedback instanceof FeedBackActivity);
		// Submitting before choosing an attitude is refused with the comment_emoticon_required
		// toast.
		tap(feedback, R.id.feedback_submit_btn);
		assertEquals(feedback.getString(R.string.comment_emoticon_required), ShadowToast.getTextOfLatestToast());
		// The record checked at the end expects "attitude":5 after these two taps in this order.
		tap(feedback, R.id.feedback_fun_like_btn);
		tap(feedback, R.id.feedback_unlike_as_expected_btn);
		type(feedback, R.id.editCommentText, "works " + me.name);
		tap(feedback, R.id.feedback_submit_btn);
		// Success starts SettingActivity and finishes the feedback screen, so both the next intent
		// and isFinishing are checked.
		assertEquals(SettingActivity.class.getName(), next(feedback).getComponent().getClassName());
		assertEquals(feedback.getString(R.string.process_success), ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		// All records are the failure message, so a miss prints everything recorded; the substring
		// also fixes the key order user_id, attitude, comment.
		assertTrue(records(), records().contains("\"user_id\":" + me.id + ",\"attitude\":5,\"comment\":\"works " + me.name + "\""));
	}

	/**
	 * J42: each service connects through its OAuth screen against the sign-in stand-in and
	 * disconnects again (backing out of the screen connects nothing); the version is shown.
	 */
	@Test
	public void connectAndDisconnect() throws Exception {
		new User("oa").signIn();
		// none connected, as on a fresh install (the repository is static: other tests leave theirs)
		OtherOauthUtil.initConnection(RuntimeEnvironment.getApplication());
		// Every label must start at "connect" before the loop below.
		for (String provider : new String[] {"facebook", "twitter", "linkedin"}) {
			OtherOauthUtil.getConnectionRepository().removeConnections(provider);
		}
		SettingActivity settings = AppDriver.launch(SettingActivity.class, new Intent());
		assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.view_personal_version)).getText().toString());
		// The order matches apis below: index 0 Facebook, 1 Twitter, 2 LinkedIn.
		int[] buttons = {R.id.facebook_tag, R.id.twitter_tag, R.id.linked_tag};
		for (int button : buttons) {
			TextView label = (TextView) settings.findViewById(button);
			assertEquals(settings.getString(R.string.connect), label.getText().toString());
			// Only Twitter is also backed out of first, which must leave its label at "connect".
			if (button == R.id.twitter_tag) {
				connect(settings, button, false);
				assertEquals(settings.getString(R.string.connect), label.getText().toString());
			}
			connect(settings, button, true);
			assertEquals(settings.getString(R.string.authorized_success), ShadowToast.getTextOfLatestToast());
			assertEquals(settings.getString(R.string.disconnected), label.getText().toString());
		}
		ConnectionRepository repo = OtherOauthUtil.getConnectionRepository();
		Class<?>[] apis = {Facebook.class, Twitter.class, LinkedIn.class};
		// Second pass: every provider now has a primary connection, and tapping the same button
		// disconnects it, resetting the label and removing the connection.
		for (int i = 0; i < 3; i++) {
			assertNotNull(repo.findPrimaryConnection(apis[i]));
			tap(settings, buttons[i]);
			assertEquals(settings.getString(R.string.connect), ((TextView) settings.findViewById(buttons[i])).getText().toString());
			assertNull(repo.findPrimaryConnection(apis[i]));
		}
	}

	/**
	 * Taps the button, lets the OAuth screen it opens be authorized (or backed out of) and hands
	 * its result back.
	 */
	static void connect(Activity settings, int button, boolean authorize) throws Exception {
		tap(settings, button);
		// Pops the intent the tap started for a result; its class is loaded by name, so one helper
		// serves whichever OAuth activity each provider opens.
		IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
		ActivityController<? extends Activity> oauth = Robolectric.buildActivity(
				Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent).setup();
		// Gives the OAuth screen time to load its authorize page into the WebView.
		AppDriver.idle(2000);
		if (authorize) {
			authorize(oauth);
		} else {
			oauth.get().onBackPressed();
		}
		// Delivers the OAuth screen's result code and data to settings as the system would when
		// that screen finishes; the request is matched by the same intent.
		shadowOf(settings).receiveResult(asked.intent, shadowOf(oauth.get()).getResultCode(), shadowOf(oauth.get()).getResultIntent());
	}

	/**
	 * What the web view and the system do: the authorize page redirects to the callback, which
	 * is Facebook's page (with the token) or a custom-scheme URL that brings the OAuth 1 screen
	 * back through its intent filter.
	 */
	static void authorize(ActivityController<?> oauth) throws Exception {
		Activity a = (Activity) oauth.get();
		// The WebView is taken as the first child of the content view.
		WebView web = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the response's Location header gives the callback URL
		// instead of the page it points to.
		c.setInstanceFollowRedirects(false);
		String callback = c.getHeaderField("Location");
		// An http callback reaches the client through onPageStarted, as a redirect in a web view
		// would; any other scheme must be claimed by shouldOverrideUrlLoading, which starts an
		// activity.
		if (callback.startsWith("http")) {
			shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
		} else {
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
			Intent view = shadowOf(a).getNextStartedActivity();
			// The started intent must resolve through the manifest back to this same OAuth
			// activity; newIntent then delivers it to the running instance.
			assertEquals(a.getClass().getName(), a.getPackageManager().resolveActivity(view, 0).activityInfo.name);
			oauth.newIntent(view);
		}
		// Polls up to 50 times 100 ms until the screen finishes, so its result is set before
		// connect reads it.
		for (int i = 0; i < 50 && !a.isFinishing(); i++) {
			AppDriver.idle(100);
		}
	}

	/** J44: About shows the version and goes back to settings. */
	@Test
	public void about() throws Exception {
		new User("ab").signIn();
		SettingActivity settings = AppDriver.launch(SettingActivity.class, new Intent());
		tap(settings, R.id.view_other_btnabout);
		Activity about = AppDriver.follow(settings, 3000);
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		// Going back starts SettingActivity, which next() checks.
		tap(about, R.id.about_back);
		assertEquals(SettingActivity.class.getName(), next(about).getComponent().getClassName());
	}

	/** J45: the drop-down offers home, my name and settings on each screen that has it, and each item leads where it says. */
	@Test
	public void quickMenu() throws Exception {
		User me = new User("qm").signIn();
		Activity people = PeopleTest.openPeople();
		// Each row: the screen, the button that opens its menu, the item position to click, and
		// the activity expected. Position 0 is HOME, 1 the user's name, 2 SETTINGS.
		Object[][] screens = {
				{people, R.id.title_bar_right, 1, ProfileActivity.class},
				{AppDriver.launch(FindVideoUserActivity.class, new Intent()), R.id.header_set_btn, 0, DashboardActivity.class},
				{AppDriver.launch(FeedBackActivity.class, new Intent()), R.id.header_set_btn, 2, SettingActivity.class},
				{AppDriver.launch(SettingActivity.class, new Intent()), R.id.titlebar_camera_setting, 0, DashboardActivity.class},
				{AppDriver.launch(ProfilePublicDetailActivity.class, new Intent().putExtra("user", me.model())), R.id.btn_setting, 2, SettingActivity.class}};
		for (Object[] s : screens) {
			Activity a = (Activity) s[0];
			tap(a, (Integer) s[1]);
			// The latest popup is the one this iteration's tap just opened.
			PopupWindow menu = shadowOf(a.getApplication()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			ListView items = (ListView) menu.getContentView().findViewById(R.id.listItems);
			List<String> labels = new ArrayList<String>();
			for (int i = 0; i < items.getCount(); i++) {
				labels.add(items.getItemAtPosition(i).toString());
			}
			// The middle item is the signed-in user's name upper-cased.
			assertEquals(Arrays.asList("HOME", me.name.toUpperCase(), "SETTINGS"), labels);
			int item = (Integer) s[2];
			click(items, item);
			assertEquals(((Class<?>) s[3]).getName(), next(a).getComponent().getClassName());
			// Clicking an item must also dismiss the menu.
			assertFalse(menu.isShowing());
		}
	}
}
