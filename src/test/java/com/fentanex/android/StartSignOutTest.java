/*
 * Covers what the launcher screen decides at start, the welcome screen's buttons and sign-out from
 * the settings screen. start() launches LoadingActivity afresh and returns the class name of the
 * screen it starts, so each call is a new start against the prefs left by earlier steps. The
 * "configuration" prefs values authentication and current_user_id are set or read between those
 * starts to show which path was taken.
 */
package com.fentanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.ui.activity.DashboardActivity;
import com.fentanex.android.ui.activity.LoadingActivity;
import com.fentanex.android.ui.activity.LoginActivity;
import com.fentanex.android.ui.activity.LoginWayActivity;
import com.fentanex.android.ui.activity.RegisterAccountActivity;
import com.fentanex.android.ui.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J1 start, J3 welcome screen, J9 sign-out. */
@RunWith(FentanexTestRunner.class)
public class StartSignOutTest {

	private static SharedPreferences conf() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("configuration", Context.MODE_PRIVATE);
	}

	/** The screen the launcher goes to. */
	private static String start() {
		// Waits up to 15 s for the next screen; if none is started, next is null and getComponent
		// throws here.
		Intent next = Steps.next(AppDriver.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)), 15000);
		return next.getComponent().getClassName();
	}

	@Test
	public void nextStartSignsInByStoredTokenUnlessRefused() throws Exception {
		Steps.next(Steps.signIn(Steps.account(), Steps.PWD), 15000);
		// Cleared first so that reading true after the start proves the start set it.
		conf().edit().putBoolean("authentication", false).commit();
		assertEquals(DashboardActivity.class.getName(), start());
		assertTrue(conf().getBoolean("authentication", false));
		// a token the stand-in never issued, as after it was revoked
		RuntimeEnvironment.getApplication().getSharedPreferences(conf().getString("current_user", ""), 0).edit()
				.putString("accessToken", "revoked").commit();
		// A start with a token the server refuses goes to LoginWayActivity and leaves
		// authentication false.
		assertEquals(LoginWayActivity.class.getName(), start());
		assertFalse(conf().getBoolean("authentication", true));
		// the welcome screen's log-in tries the stored token too, and says why it failed
		Activity welcome = AppDriver.launch(LoginActivity.class, new Intent());
		Steps.tap(welcome, R.id.button_login);
		assertEquals(LoginWayActivity.class.getName(), Steps.next(welcome, 15000).getComponent().getClassName());
		// error_code_1_6 is also the message HttpRequestTest expects for an unknown token.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_code_1_6), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkShowsMessageAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity a = AppDriver.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		AppDriver.idle(1500);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.isnet), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// With 0 ms Steps.next checks once, so no screen may have been started.
		assertNull(Steps.next(a, 0));
	}

	@Test
	public void welcomeButtonsLeadToRegisterBrowseAndSignIn() {
		// buttons and screens pair by index: button i must start screens[i], each on a new welcome
		// screen.
		int[] buttons = {R.id.button_join, R.id.button_lookaround, R.id.button_login};
		Class<?>[] screens = {RegisterAccountActivity.class, DashboardActivity.class, LoginWayActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			Activity a = AppDriver.launch(LoginActivity.class, new Intent());
			Steps.tap(a, buttons[i]);
			assertEquals(screens[i].getName(), Steps.next(a, 0).getComponent().getClassName());
		}
	}

	@Test
	public void signOutClearsTheUserAndTheNextStartShowsLogin() throws Exception {
		Steps.next(Steps.signIn(Steps.account(), Steps.PWD), 15000);
		String userFile = conf().getString("current_user_id", null);
		// the screen behind the dashboard's Setting tab (the tab itself is DashboardActivityTest's)
		Activity settings = AppDriver.launch(SettingActivity.class, new Intent());
		// The sign-out tap; the next screen must be the welcome screen.
		Steps.tap(settings, R.id.view_other_btnsign);
		assertEquals(LoginActivity.class.getName(), Steps.next(settings, 0).getComponent().getClassName());
		assertNull(conf().getString("current_user_id", null));
		assertFalse(HttpRequest.isLogin());
		// The signed-in user's prefs file is emptied, and the next start goes to the welcome
		// screen rather than the dashboard.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(userFile, 0).getAll().isEmpty());
		assertEquals(LoginActivity.class.getName(), start());
	}
}
