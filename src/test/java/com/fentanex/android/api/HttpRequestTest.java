/*
 * Calls the app's request classes directly: HttpRequest's static get, post, delete and login
 * methods, HttpMultipartPost for an upload and SyncExecuteRequest for a binary fetch. Each
 * HttpRequest call returns a HashMap whose "msg" is "success" or "fail", with "fail_msg" holding a
 * string resource's text and "obj" or "data" the parsed reply. The URLs use many host names, yet
 * the tests expect one shared server behind them, since data written through one host is read back
 * through another. Requests go out with the accessToken kept in the prefs file that prefs() finds,
 * so each register or login changes which token later calls send.
 */
package com.fentanex.android.api;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.fentanex.android.AppDriver;
import com.fentanex.android.FentanexApplication;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.R;
import com.fentanex.android.model.FollowRelationModel;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The app's request code against the stand-in server, with the URLs of the screens that call it. */
@RunWith(FentanexTestRunner.class)
@SuppressWarnings("unchecked")
public class HttpRequestTest {
	static final String LOGIN = "https://www.app-server.example/api/v1/login/";
	static final String OAUTH = "https://www.service-host.example/api/v1/login/";
	static final String REL = "http://api.videoapp.example/api/v1/users/{id}/relationship/";
	static final String LIKES = "http://www.video-app.example/api/v1/videos/{id}/likes/";
	static final String CHECK = "https://www.videoapp.example/api/v1/videos/{id}/likes/check/";
	static final String LIKED = "http://www.videofeed.example/api/v1/users/{id}/videos/liked/";

	@Test
	public void registerAndLoginStoreTheTokenThatSignsRequests() throws Exception {
		// other is registered first, so the session left afterwards is the second account's, whose
		// id is id.
		String email = "a" + System.nanoTime() + "@example.com", other = register("b" + email, null);
		String id = register(email, file(".jpg", jpeg()));
		UserModel me = ((List<UserModel>) HttpRequest.getJson("http://www.musicapp.example/api/v1/users/{id}/",
				UserModel.class, id).get("obj")).get(0);
		// The photo sent with registration must be stored under a path segment "/u" plus the new
		// user's id.
		assertTrue(me.getImgPath(), me.getImgPath().contains("/u" + id + "/"));
		HashMap<String, Object> r = HttpRequest.loginByPwd(LOGIN, login(email, "secret1"));
		assertEquals("success", r.get("msg"));
		// The token in the login reply must equal the one now stored in prefs.
		assertEquals(prefs().getAll().get("accessToken"), ((List<Map<String, Object>>) r.get("data")).get(0).get("accessToken"));
		assertEquals("success", HttpRequest.loginByOAuth(OAUTH, String.class).get("msg"));

		// Creates the relationship with other as the signed-in user; the null body sends no
		// fields.
		assertEquals("success", HttpRequest.postJson(REL, null, other).get("msg"));
		r = HttpRequest.getJson(REL, FollowRelationModel.class, other);
		// The relation read back must name the signed-in user as its UserID.
		assertEquals(id, ((List<FollowRelationModel>) r.get("obj")).get(0).getUserID());
		assertEquals("success", HttpRequest.delete("http://www.app.example/api/v1/users/{id}/relationship/", null, other).get("msg"));
		// After the delete, reading the relation fails with error_code_1_201.
		assertEquals(text(R.string.error_code_1_201), HttpRequest.getJson(REL, FollowRelationModel.class, other).get("fail_msg"));
	}

	/** An unknown e-mail is RequestTest.errorBodyBecomesFailMessage. */
	@Test
	public void wrongPasswordAndUnknownTokenFail() throws Exception {
		String email = "c" + System.nanoTime() + "@example.com";
		register(email, null);
		HashMap<String, Object> r = HttpRequest.loginByPwd(LOGIN, login(email, "wrong11"));
		assertEquals("fail", r.get("msg"));
		assertEquals(text(R.string.error_code_1_2), r.get("fail_msg"));
		// The current user's token is overwritten, so the OAuth login sends a token the server
		// never issued.
		prefs().edit().putString("accessToken", "unknown").commit();
		r = HttpRequest.loginByOAuth(OAUTH, String.class);
		assertEquals("fail", r.get("msg"));
		assertEquals(text(R.string.error_code_1_6), r.get("fail_msg"));
	}

	@Test
	public void uploadedVideoIsListedAndTakesCommentsAndLikes() throws Exception {
		String title = "clip" + System.nanoTime(), id = register(title + "@example.com", null);
		VideoModel v = new VideoModel();
		v.setTitle(title);
		final String[] status = {null};
		// Uploads title plus two temp files as multipart parts named cover_path and video_path;
		// the result comes back only through the listener.
		HttpMultipartPost post = new HttpMultipartPost("http://www.videoshare.example/api/v1/videos/", v,
				map("cover_path", file(".jpg", jpeg()), "video_path", file(".mp4", new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'})), (Object) null);
		post.setListener(new CallbackListener() {
			public void show(String msg) {
				status[0] = msg;
			}
		});
		post.execute();
		// Polls for up to 50 rounds of 200 ms idle, about 10 s, until the listener has a status.
		for (int i = 0; i < 50 && status[0] == null; i++) {
			AppDriver.idle(200);
		}
		assertEquals("201", status[0]);
		// Offset 0 and limit 1000, so the new video should fall in one page.
		HashMap<String, Object> q = map("offset", 0, "limit", 1000);
		assertNotNull(find("http://videos.example/api/v1/videos/popular/", q, title));
		VideoModel mine = find("http://www.videofeed.example/api/v1/videos/latest/", q, title);
		// A keyword search on the unique title must find the same video id as the latest list.
		assertEquals(mine.getId(), find("https://www.videoservice.example/api/v1/videos/search/", map("keyword", title), title).getId());
		assertNotNull(SyncExecuteRequest.binaryRequest(mine.getImgPathMiddle()).get("bitmap"));

		String vid = mine.getId(), comments = "http://www.fentanex.me/api/v1/videos/{id}/comments/";
		HashMap<String, Object> body = map("content", "nice " + title, "user_id", id, "video_id", vid);
		assertEquals("success", HttpRequest.postMultiValue(comments, body, null, vid).get("msg"));
		assertTrue(HttpRequest.getJson(comments, q, VideoModel.class, vid).get("data").toString().contains("nice " + title));
		assertEquals("success", HttpRequest.postJson(LIKES, body, vid).get("msg"));
		assertEquals("success", HttpRequest.getJson(CHECK, VideoModel.class, vid).get("msg"));
		// vars fills {id} with the user's id, giving the list of videos that user liked.
		assertNotNull(find(LIKED, q, title, id));
		assertEquals("success", HttpRequest.delete(LIKES, body, vid).get("msg"));
		// After the unlike, the like check fails with error_code_1_202 and the liked list no
		// longer holds the video.
		assertEquals(text(R.string.error_code_1_202), HttpRequest.getJson(CHECK, VideoModel.class, vid).get("fail_msg"));
		assertNull(find(LIKED, q, title, id));
	}

	/** Registers as RegisterAccountActivity does (a photo as part img_path); returns the stored user_id. */
	static String register(String email, String photo) {
		// Without a photo no file part is sent.
		HashMap<String, Object> files = photo == null ? map() : map("img_path", photo);
		assertEquals("success", HttpRequest.postMultiValue("http://www.musicapp.example/api/v1/users/",
				login(email, "secret1"), files).get("msg"));
		// Registration stores user_id in the current user's prefs file; it is read back as text.
		return prefs().getAll().get("user_id").toString();
	}

	static UserModel login(String email, String pwd) {
		UserModel user = new UserModel();
		user.setLoginName(email);
		user.setPwd(pwd);
		return user;
	}

	static VideoModel find(String url, Map<String, Object> query, String title, Object... vars) {
		Object list = HttpRequest.getJson(url, query, VideoModel.class, vars).get("obj");
		// An "obj" that is null or not a List is treated as empty, so null comes back.
		for (Object v : list instanceof List ? (List<Object>) list : List.of()) {
			if (title.equals(((VideoModel) v).getTitle())) {
				return (VideoModel) v;
			}
		}
		return null;
	}

	static HashMap<String, Object> map(Object... kv) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		// Even positions are keys, odd positions their values: map("a", 1, "b", 2) holds a=1 and
		// b=2; an odd count throws ArrayIndexOutOfBoundsException at the last key.
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The prefs file JsonHelper keeps the current user's token in. */
	static SharedPreferences prefs() {
		FentanexApplication app = FentanexApplication.getInstance();
		// Two lookups: configuration's current_user gives the name of the prefs file that holds
		// the token.
		return app.getSharedPreferences(app.getSharedPreferences("configuration", 0).getString("current_user", ""), 0);
	}

	static String text(int id) {
		return FentanexApplication.getInstance().getString(id);
	}

	static String file(String suffix, byte[] data) throws Exception {
		// Each call makes a new temp file whose name ends with suffix, such as .jpg or .mp4.
		File f = File.createTempFile("api", suffix);
		Files.write(f.toPath(), data);
		return f.getPath();
	}

	static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 640 by 480 image with no pixels set, encoded as JPEG in memory.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}
}
