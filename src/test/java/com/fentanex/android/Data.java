package com.fentanex.android;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.fentanex.android.api.CallbackListener;
import com.fentanex.android.api.HttpMultipartPost;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.util.BeanUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Data for the job tests, made through the app's own request code against the stand-in: an
 * account signed in as RegisterAccountActivity leaves it, and videos uploaded by HttpMultipartPost.
 */
@SuppressWarnings("unchecked")
public class Data {
	public static final String USERS = "http://www.musicapp.example/api/v1/users/";

	/** Registers name+nanoTime@example.com and signs it in; returns the user. */
	public static UserModel signUp(String name) {
		UserModel login = new UserModel();
		// nanoTime makes the login differ on every call, so each run registers a new account.
		login.setLoginName(name + System.nanoTime() + "@example.com");
		login.setPwd("secret1");
		// The app's own registration call stores the session in preferences, which the next line
		// reads.
		assertEquals("success", HttpRequest.postMultiValue(USERS, login, new HashMap<String, Object>()).get("msg"));
		// configuration/current_user names the preferences file holding user_id.
		SharedPreferences token = prefs(prefs("configuration").getString("current_user", ""));
		UserModel user = ((List<UserModel>) HttpRequest.getJson(USERS + "{id}/", UserModel.class,
				token.getAll().get("user_id")).get("obj")).get(0);
		// commit writes synchronously, so later reads in the same test see these keys at once.
		prefs("configuration").edit().putString("current_user_id", "user_id" + user.getId())
				.putString("user_id" + user.getId(), "user_id" + user.getId()).putBoolean("sign_out", false)
				.putBoolean("first", false).putBoolean("authentication", true).commit();
		// The user's fields go to a preferences file named after the id, where BeanUtil looks up
		// the signed-in user.
		BeanUtil.mapToSharedPreferences(prefs("user_id" + user.getId()).edit(), BeanUtil.javabeanToMap(user));
		return user;
	}

	/** Uploads a video of the signed-in user with a width x height cover; returns it as listed. */
	public static VideoModel upload(String title, int width, int height) throws Exception {
		VideoModel v = new VideoModel();
		v.setTitle(title);
		// An array, so the anonymous listener can set the value.
		final String[] status = {null};
		Map<String, Object> files = new HashMap<String, Object>();
		files.put("cover_path", file(".jpg", jpeg(width, height)));
		files.put("video_path", file(".mp4", Data.class.getResourceAsStream("/clip.mp4").readAllBytes()));
		HttpMultipartPost post = new HttpMultipartPost("http://www.videoshare.example/api/v1/videos/", v, files);
		post.setListener(new CallbackListener() {
			public void show(String msg) {
				status[0] = msg;
			}
		});
		post.execute();
		// Waits up to about 5 seconds (50 rounds of 100 ms) for the listener.
		for (int i = 0; i < 50 && status[0] == null; i++) {
			AppDriver.idle(100);
		}
		// 201 is the HTTP status for a created resource.
		assertEquals("201", status[0]);
		// Reads back the first entry of the user's video feed, with limit 1.
		return videos(USERS + "{id}/videos/", 0, 1, BeanUtil.getUserInfoByModel().getId()).get(0);
	}

	/** A page of the feed at url as the signed-in user sees it. */
	public static List<VideoModel> videos(String url, int offset, int limit, Object... vars) {
		Map<String, Integer> page = new HashMap<String, Integer>();
		page.put("offset", offset);
		page.put("limit", limit);
		Object obj = HttpRequest.getJson(url, page, VideoModel.class, vars).get("obj");
		// an empty feed comes back as the "No data." failure
		return obj instanceof List ? (List<VideoModel>) obj : new ArrayList<VideoModel>();
	}

	/** The stand-in's fields of the single object at url, e.g. a video's "plays". */
	public static Map<String, Object> get(String url, Object... vars) {
		// Only the first element of data is returned; an empty list throws.
		return ((List<Map<String, Object>>) HttpRequest.getJson(url, HashMap.class, vars).get("data")).get(0);
	}

	public static HashMap<String, Object> map(Object... kv) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		// Keys and values alternate. An odd count fails on the missing value, and a non-String key
		// fails the cast.
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	public static SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE.
		return FentanexApplication.getInstance().getSharedPreferences(name, 0);
	}

	public static String file(String suffix, byte[] data) throws Exception {
		// Temporary files are not deleted after the test.
		File f = File.createTempFile("data", suffix);
		Files.write(f.toPath(), data);
		return f.getPath();
	}

	public static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new BufferedImage is all black, so the image has only the given size.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}
}
