package com.fentanex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fentanex.android.ui.activity.LoginWayActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What the sign-in tests do as a user: type, tap, wait for the screen the app starts; and
 * accounts made and records read on the stand-in.
 */
class Steps {
	/**
	 * The password of every account made here; it passes the length check that refuses "12345".
	 */
	static final String PWD = "secret12";

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Lets the work the click posted run before the caller checks anything.
		AppDriver.idle(100);
	}

	/** The intent of the next screen started within ms, null if none. */
	static Intent next(Activity a, long ms) {
		// A wall-clock deadline; with ms 0 the queue is checked once, with no idling.
		long end = System.currentTimeMillis() + ms;
		Intent next;
		// getNextStartedActivity removes the intent it returns, so each call sees the next start
		// only once.
		while ((next = shadowOf(a).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			AppDriver.idle(100);
		}
		return next;
	}

	/** Signs in on LoginWayActivity with e-mail and password; returns that screen. */
	static LoginWayActivity signIn(String email, String pwd) {
		LoginWayActivity a = AppDriver.launch(LoginWayActivity.class, new Intent());
		type(a, R.id.activity_loginway_email, email);
		type(a, R.id.activity_loginway_password, pwd);
		tap(a, R.id.activity_loginway_signinBtn);
		return a;
	}

	/** A fresh account on the stand-in with password PWD. */
	static String account() throws Exception {
		// nanoTime keeps each address new, so registration never hits a taken e-mail.
		String email = "u" + System.nanoTime() + "@example.com";
		stand("POST", "/api/v1/users/", "{\"login_name\":\"" + email + "\",\"pwd\":\"" + PWD + "\"}");
		return email;
	}

	static String stand(String method, String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.app-server.example" + path).openConnection();
		c.setRequestMethod(method);
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
