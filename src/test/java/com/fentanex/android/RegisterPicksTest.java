/*
 * Drives registration from the welcome screen and the two pick screens after it, then reads the
 * saved account back from the server through Steps.stand to check what the app sent. Each screen
 * is reached with AppDriver.follow from the one before, so the steps must run in this order. A
 * second test runs the register form's input checks, each on a fresh RegisterAccountActivity. The
 * composer part depends on the server's popular list: othersPickTheFirstComposerOfPageTwo changes
 * it between the first and second page so that the second page repeats an entry of the first.
 */
package com.fentanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.fentanex.android.model.BaseModel;
import com.fentanex.android.ui.activity.DashboardActivity;
import com.fentanex.android.ui.activity.LoginActivity;
import com.fentanex.android.ui.activity.RegisterAccountActivity;
import com.fentanex.android.ui.activity.SignUpInstrumentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J7 register and J8 the instrument and composer picks that follow it. */
@RunWith(FentanexTestRunner.class)
public class RegisterPicksTest {

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.signup_common_topic_activity_grid);
	}

	/**
	 * Clicks the image inside the i-th child view of the grid, so i counts laid-out cells, not
	 * adapter positions; the 100 ms idle lets the click's handlers run before the next tap.
	 */
	private static void tapCell(Activity a, int i) {
		grid(a).getChildAt(i).findViewById(R.id.instrument_image).performClick();
		AppDriver.idle(100);
	}

	/** Drags the list up to its end, then past it, as a user asks for the next page. */
	private static void pullUp(Activity a) {
		View v = a.findViewById(R.id.signup_common_topic_activity_pull_refresh_scrollview);
		// Each of the two drags starts 5 px above the view's bottom and moves in 50 steps of 10
		// px, 500 px in all, over 500 ms of event time, lifting at 600 ms; the 1500 ms idle after
		// each lets the list settle or load.
		for (int drag = 0; drag < 2; drag++) {
			long t = SystemClock.uptimeMillis();
			float x = v.getWidth() / 2f, y = v.getHeight() - 5;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 50; i++) {
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
			}
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 500, 0));
			AppDriver.idle(1500);
		}
	}

	@Test
	public void registerThenPickInstrumentsAndComposers() throws Exception {
		Activity login = AppDriver.launch(LoginActivity.class, new Intent());
		Steps.tap(login, R.id.button_join);
		Activity register = AppDriver.follow(login, 1000);
		// nanoTime makes the address new on each run, so the server never reports it taken.
		String email = "r" + System.nanoTime() + "@example.com";
		Steps.type(register, R.id.user_email, email);
		Steps.type(register, R.id.user_password, Steps.PWD);
		Steps.tap(register, R.id.create_account);
		Activity instruments = AppDriver.follow(register, 15000);
		assertEquals(SignUpInstrumentActivity.class, instruments.getClass());
		// current_user_id names the per-user prefs file, and the register step must have written
		// the typed e-mail there.
		String userFile = RuntimeEnvironment.getApplication().getSharedPreferences("configuration", 0).getString("current_user_id", "");
		assertEquals(email, RuntimeEnvironment.getApplication().getSharedPreferences(userFile, 0).getString("email", null));
		AppDriver.idle(2000);
		// The grid shows 21 entries on its first page, the same on both pick screens.
		assertEquals(21, grid(instruments).getCount());
		tapCell(instruments, 0);
		tapCell(instruments, 2);
		Steps.tap(instruments, R.id.bottombar_btn_next);
		Activity composers = AppDriver.follow(instruments, 1000);
		AppDriver.idle(2000);
		assertEquals(21, grid(composers).getCount());
		// Taps positions 0 to 20, all 21 cells of the first page; after them the latest toast must
		// be the limit message.
		for (int i = 0; i <= 20; i++) {
			tapCell(composers, i);
		}
		assertEquals(string(R.string.can_select_max_instrument_suffix), ShadowToast.getTextOfLatestToast());
		othersPickTheFirstComposerOfPageTwo();
		pullUp(composers);
		// After the pull the grid holds 40 entries: the first page's 21 plus 19 more.
		assertEquals(40, grid(composers).getCount());
		// the popular list moved meanwhile: page 2 starts with the last composer of page 1 again
		assertEquals(id(composers, 20), id(composers, 21));
		// Positions 20 and 21 hold one composer id, so the saved list still names it once: the
		// expected composer_ids below run over positions 2 to 20, 19 ids.
		for (int i : new int[] {0, 1, 20, 21}) {
			tapCell(composers, i);
		}
		assertEquals(string(R.string.amount_of_choices_error), ShadowToast.getTextOfLatestToast());
		// a save the server refuses (no token signs it) keeps the screen and its picks
		SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("configuration", 0);
		String token = config.getString("current_user", "");
		// current_user names the prefs file holding accessToken, so pointing it at another name
		// sends the save without that token; the old value is put back before the second tap.
		config.edit().putString("current_user", "user_Token0").commit();
		Steps.tap(composers, R.id.bottombar_btn_next);
		AppDriver.idle(3000);
		// The refused save leaves the activity open, so its picks are still there for the retry.
		assertFalse(composers.isFinishing());
		config.edit().putString("current_user", token).commit();
		Steps.tap(composers, R.id.bottombar_btn_next);
		assertEquals(DashboardActivity.class.getName(), Steps.next(composers, 15000).getComponent().getClassName());
		// userFile is "user_id" followed by the id, so substring(7) drops that seven-letter
		// prefix: "user_id42" gives "42".
		JSONObject me = new JSONObject(Steps.stand("GET", "/api/v1/users/" + userFile.substring(7) + "/", null));
		// instrument_ids must be the ids of cells 0 and 2, comma-joined in tap order.
		assertEquals(id(instruments, 0) + "," + id(instruments, 2), me.getString("instrument_ids"));
		StringBuilder picked = new StringBuilder();
		for (int i = 2; i <= 20; i++) {
			picked.append(i > 2 ? "," : "").append(id(composers, i));
		}
		assertEquals(picked.toString(), me.getString("composer_ids"));
	}

	private static String id(Activity a, int i) {
		return ((BaseModel) grid(a).getItemAtPosition(i)).getId();
	}

	private static String composerAt(int offset) throws Exception {
		return new JSONObject(Steps.stand("GET", "/api/v1/composers/popular/?limit=1&offset=" + offset, null))
				.getJSONArray("objects").getJSONObject(0).getString("id");
	}

	/** Other people pick the composer at offset 21 of the popular list until it moves onto page 1. */
	private static void othersPickTheFirstComposerOfPageTwo() throws Exception {
		// Takes the id now at offset 21 and loops until a different id sits there; each round
		// registers a new account and posts that id as its only composer preference, raising it in
		// the popular list.
		String id = composerAt(21);
		while (id.equals(composerAt(21))) {
			String token = new JSONObject(Steps.stand("POST", "/api/v1/users/", "{\"login_name\":\"o" + System.nanoTime()
					+ "@example.com\",\"pwd\":\"" + Steps.PWD + "\"}")).getString("accessToken");
			Steps.stand("POST", "/api/v1/users/self/preferences/?oauth_token=" + token, "{\"composer_ids\":\"" + id + "\"}");
		}
	}

	@Test
	public void registerChecksAndTakenEmailShowTheirMessages() throws Exception {
		// The third address is 1 + 70 + 12 = 83 characters and must trip the length check; the
		// last case uses an account that already exists on the server.
		String[][] cases = {{"", Steps.PWD, string(R.string.login_email_require)},
				{"not-an-address", Steps.PWD, string(R.string.email_format)},
				{"a" + "b".repeat(70) + "@example.com", Steps.PWD, string(R.string.email_format_length)},
				{"someone@example.com", "", string(R.string.login_pwd_require)},
				{"someone@example.com", "12345", string(R.string.pwd_format)},
				{Steps.account(), Steps.PWD, string(R.string.error_code_1_3)}};
		for (String[] c : cases) {
			Activity a = AppDriver.launch(RegisterAccountActivity.class, new Intent());
			Steps.type(a, R.id.user_email, c[0]);
			Steps.type(a, R.id.user_password, c[1]);
			Steps.tap(a, R.id.create_account);
			AppDriver.idle(1500);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			// With 0 ms, Steps.next checks once: no screen may have been started.
			assertNull(Steps.next(a, 0));
		}
	}
}
