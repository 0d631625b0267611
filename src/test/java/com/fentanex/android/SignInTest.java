/*
 * Signs in on LoginWayActivity through Steps.signIn and checks what the app stores in
 * SharedPreferences and which screen it starts next. Input checks run one case per fresh activity,
 * and the reset test reads the server's records through Steps.stand.
 */
package com.fentanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.fentanex.android.ui.activity.DashboardActivity;
import com.fentanex.android.ui.activity.LoginWayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4 sign-in with e-mail and password, its input checks, and J6 password reset. */
@RunWith(FentanexTestRunner.class)
public class SignInTest {

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void signInStoresUserAndOpensDashboard() throws Exception {
		String email = Steps.account();
		Intent next = Steps.next(Steps.signIn(email, Steps.PWD), 15000);
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
		SharedPreferences conf = RuntimeEnvironment.getApplication().getSharedPreferences("configuration", Context.MODE_PRIVATE);
		String userFile = conf.getString("current_user_id", null);
		// The stored prefs-file name is "user_id" plus the id the dashboard intent carries.
		assertEquals("user_id" + next.getStringExtra("current_user_id"), userFile);
		// The default is true, so false proves the sign-in wrote the flag.
		assertEquals(false, conf.getBoolean("sign_out", true));
		assertEquals(email, RuntimeEnvironment.getApplication().getSharedPreferences(userFile, 0).getString("email", null));
		// current_user names the prefs file that holds the session's accessToken.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(conf.getString("current_user", ""), 0).contains("accessToken"));
	}

	@Test
	public void checksAndWrongPasswordShowTheirMessages() throws Exception {
		// The third address has 1 + 70 + 12 = 83 characters; the last case uses an existing
		// account with a wrong password.
		String[][] cases = {{"", "x", string(R.string.login_email_require)},
				{"not-an-address", "x", string(R.string.email_format)},
				{"a" + "b".repeat(70) + "@example.com", "x", string(R.string.email_format_length)},
				{"someone@example.com", "", string(R.string.login_pwd_require)},
				{Steps.account(), "wrong-pwd", string(R.string.error_code_1_2)}};
		for (String[] c : cases) {
			LoginWayActivity a = Steps.signIn(c[0], c[1]);
			AppDriver.idle(1500);
			assertEquals(c[2], toast());
			assertNull(Steps.next(a, 0));
		}
	}

	@Test
	public void passwordResetIsRecordedForTheAddress() throws Exception {
		String email = Steps.account();
		LoginWayActivity a = AppDriver.launch(LoginWayActivity.class, new Intent());
		Steps.tap(a, R.id.activity_loginway_forgetpwBtn);
		// The latest dialog is the one the forgot-password tap opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.pw_dialog_email)).setText(email);
		dialog.findViewById(R.id.pw_dialog_resetbtn).performClick();
		AppDriver.idle(2000);
		assertEquals(string(R.string.pw_reset_hint), toast());
		// The server's /stub/records/ reply must contain the address as an "email" JSON field.
		assertTrue(Steps.stand("GET", "/stub/records/", null).contains("\"email\":\"" + email + "\""));
	}
}
