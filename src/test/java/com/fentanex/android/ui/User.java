package com.fentanex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fentanex.android.AppDriver;
import com.fentanex.android.FentanexApplication;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.model.FollowRelationModel;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.util.BeanUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An account on the stand-in, made and signed in through the app's own code, and the taps a user makes. */
class User {
	static final String REL = "http://api.videoapp.example/api/v1/users/{id}/relationship/";
	final String id, name;

	/** Registers as RegisterAccountActivity does; the reply's token becomes the one that signs requests. */
	User(String name) {
		// The nanoTime suffix keeps registrations unique, so sign-up never hits an existing login
		// name.
		this.name = name + System.nanoTime();
		UserModel u = new UserModel();
		u.setLoginName(this.name + "@example.com");
		u.setPwd("secret1");
		assertEquals("success", HttpRequest.postMultiValue("http://www.musicapp.example/api/v1/users/", u, new HashMap<String, Object>()).get("msg"));
		// The id is the stored current user with its prefix removed; for example "user_Token42"
		// gives "42". act() writes back the same form.
		id = config().getString("current_user", "").replace("user_Token", "");
	}

	/** Makes this user the one whose token signs requests. */
	User act() {
		// Every helper below calls this, so the last User used is the one that signs requests.
		// commit() writes synchronously, so the next request already sees the change.
		config().edit().putString("current_user", "user_Token" + id).commit();
		return this;
	}

	/** Signs in: the token and what LoginWayActivity stores after a login. */
	User signIn() {
		// act() runs first so the profile is fetched as this user.
		UserModel me = act().model();
		config().edit().putString("current_user_id", "user_id" + id).putBoolean("sign_out", false)
				.putBoolean("first", false).putBoolean("authentication", true).commit();
		BeanUtil.saveUserInfo(me);
		return this;
	}

	/** This user as the app reads it from the server. */
	@SuppressWarnings("unchecked")
	UserModel model() {
		return ((List<UserModel>) HttpRequest.getJson("http://www.musicapp.example/api/v1/users/{id}/", UserModel.class, id).get("obj")).get(0);
	}

	/** Whether the signed-in user follows this one, as the stand-in has it. */
	boolean followed() {
		return "success".equals(HttpRequest.getJson(REL, FollowRelationModel.class, id).get("msg"));
	}

	/** Follows the others through the app's request code. */
	User follows(User... others) {
		// The follows are made by this user, not by whoever acted last.
		act();
		for (User o : others) {
			assertEquals("success", HttpRequest.postJson(REL, null, o.id).get("msg"));
		}
		return this;
	}

	/** Picks instruments (ids) as the sign-up's preferences screen does. */
	User prefers(String instruments) {
		act();
		HashMap<String, Object> picks = new HashMap<String, Object>();
		picks.put("instrument_ids", instruments);
		assertEquals("success", HttpRequest.postJson("http://www.music-app.example/api/v1/users/self/preferences/", picks).get("msg"));
		return this;
	}

	/** Uploads a video (with the instrument ids, if given) as UploadVideoInfoActivity's service does; returns its id. */
	@SuppressWarnings("unchecked")
	String uploads(String title, String... instruments) throws Exception {
		act();
		VideoModel v = new VideoModel();
		v.setTitle(title);
		// Only the first string is sent; it holds comma-separated ids, and any further arguments
		// are ignored.
		v.setInstruments(instruments.length > 0 ? instruments[0] : null);
		File f = File.createTempFile("clip", ".mp4");
		// A small non-empty file for the multipart upload.
		Files.write(f.toPath(), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
		HashMap<String, Object> files = new HashMap<String, Object>();
		files.put("video_path", f.getPath());
		HashMap<String, Object> r = HttpRequest.postMultiValue("http://www.videoshare.example/api/v1/videos/", v, files);
		// The new video's id is read from the first entry of "data".
		return ((List<Map<String, Object>>) r.get("data")).get(0).get("id").toString();
	}

	User likes(String video) {
		act();
		assertEquals("success", HttpRequest.postJson("http://www.video-app.example/api/v1/videos/{id}/likes/", null, video).get("msg"));
		return this;
	}

	static SharedPreferences config() {
		return FentanexApplication.getInstance().getSharedPreferences("configuration", 0);
	}

	static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	static void tap(View v) {
		v.performClick();
		AppDriver.idle(1000);
	}

	/** Taps the row (header rows count) of a list, grid or gallery. */
	static void click(AdapterView<?> list, int position) {
		// The row must be laid out on screen, because the child index is relative to the first
		// visible row. For example, position 5 with row 3 first visible is child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		AppDriver.idle(1000);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The shown views with this id, embedded activities' windows included, in order. */
	static List<View> views(View root, int id) {
		List<View> all = new ArrayList<View>();
		// Hidden views are left out, so layouts kept but not shown are not counted.
		if (root.getId() == id && root.isShown()) {
			all.add(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			all.addAll(views(((ViewGroup) root).getChildAt(i), id));
		}
		return all;
	}

	static View find(Activity a, int id) {
		// Throws if no shown view has the id.
		return views(a.getWindow().getDecorView(), id).get(0);
	}

	static List<String> texts(Activity a, int id) {
		List<String> all = new ArrayList<String>();
		for (View v : views(a.getWindow().getDecorView(), id)) {
			all.add(((TextView) v).getText().toString());
		}
		return all;
	}

	/** The next screen the activity starts within a few seconds, or null. */
	static Intent next(Activity a) {
		long end = System.currentTimeMillis() + 5000;
		Intent next;
		// Each call takes the intent off the queue, so an intent is returned once only. After 5
		// seconds this gives null.
		while ((next = shadowOf(a).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			AppDriver.idle(100);
		}
		return next;
	}

	/** What the stand-in recorded (feedback and the like): GET /stub/records/. */
	static String records() throws Exception {
		try (InputStream in = new URL("http://www.videoshare.example/stub/records/").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
