package com.fentanex.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.R;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.oauthv1.OAuthUtils;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.JsonHelper;

import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The request layer: replies into models and messages, the OAuth 1 header, a dead server. */
@RunWith(FentanexTestRunner.class)
public class RequestTest {

	/** A Tastypie list and a single object become models as SyncExecuteRequest reads them. */
	@Test
	public void repliesBecomeModels() throws Exception {
		// total_count becomes getCount, not the size of objects: limit 1 and one object, yet the
		// count is 41.
		JsonHelper list = new JsonHelper("{\"meta\":{\"limit\":1,\"offset\":0,\"total_count\":41},\"objects\":[{\"id\":7,"
				+ "\"title\":\"Etude\",\"width\":320,\"composer\":{\"id\":3,\"first_name\":\"Ludwig van\",\"last_name\":\"Beethoven\"}}]}");
		assertEquals(41, list.getCount());
		List<VideoModel> videos = BeanUtil.listofBean(list.getListMap(), VideoModel.class);
		assertEquals("Etude", videos.get(0).getTitle());
		// The JSON key "width" lands in the imgWidth property, so the bean keys do not all match
		// the getter names.
		assertEquals(320, videos.get(0).getImgWidth());
		assertEquals("Beethoven", videos.get(0).getComposer().getLastName());
		// The numeric composer id 3 reads back as the string "3".
		assertEquals("3", videos.get(0).getComposer().getId());

		// A bare object with no "objects" array still yields a one-element list.
		List<UserModel> users = BeanUtil.listofBean(
				new JsonHelper("{\"id\":5,\"nick_name\":\"Ann\",\"following\":2}").getListMap(), UserModel.class);
		assertEquals("Ann", users.get(0).getNickName());
		assertEquals(2, users.get(0).getFollowing());
	}

	/** A model saved to preferences as the app saves the user reads back whole, its nested bean too. */
	@Test
	public void savedModelReadsBack() throws Exception {
		VideoModel video = BeanUtil.<VideoModel>listofBean(new JsonHelper("{\"id\":7,\"title\":\"Etude\",\"composer\":{\"id\":3,"
				+ "\"last_name\":\"Beethoven\"}}").getListMap(), VideoModel.class).get(0);
		// Written and read under the same preferences name and mode; the nested composer must
		// survive being flattened into preferences.
		BeanUtil.mapToSharedPreferences(FentanexApplication.getInstance().getSharedPreferences("saved", 0).edit(), BeanUtil.javabeanToMap(video));
		VideoModel back = (VideoModel) BeanUtil.mapToJavaBean((HashMap<String, Object>) BeanUtil.sharedPreferencesToMap("saved", 0), VideoModel.class);
		assertEquals("Etude", back.getTitle());
		assertEquals("Beethoven", back.getComposer().getLastName());
	}

	/** The stand-in's {ret, errcode, msg} body becomes the app's message for that code. */
	@Test
	public void errorBodyBecomesFailMessage() {
		UserModel user = new UserModel();
		// nanoTime makes a login name no account has, so the login is refused with error code 1-1.
		user.setLoginName("nobody" + System.nanoTime() + "@example.com");
		user.setPwd("secret1");
		Map<String, Object> result = HttpRequest.loginByPwd("https://www.app-server.example/api/v1/login/", user);
		assertEquals("fail", result.get("msg"));
		assertEquals(FentanexApplication.getInstance().getString(R.string.error_code_1_1), result.get("fail_msg"));
	}

	/** A refused connection is a failure that says so. */
	@Test
	public void refusedConnectionFails() throws Exception {
		// Port 0 binds any free port; closing it leaves a port nothing listens on, so the connect
		// is refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		Map<String, Object> result = HttpRequest.getJson("http://127.0.0.1:" + socket.getLocalPort() + "/api/v1/videos/",
				VideoModel.class);
		assertEquals("fail", result.get("msg"));
		assertEquals(ErrorConstant.ACCESS_REFUSED, result.get("fail_msg"));
	}

	/** The header holds the HMAC-SHA1 of the OAuth 1 base string, keyed by the stored token secret. */
	@Test
	public void signsWithStoredToken() throws Exception {
		// the login reply stores the token pair as the current user's
		new JsonHelper("{\"user_id\":42,\"accessToken\":\"tok\",\"accessTokenSecret\":\"sec\"}").getListMap();
		// The query parameters are signed along with the oauth_ ones.
		String header = OAuthUtils.accessToken("https://www.fentanex.me/api/v1/videos/?offset=0&limit=20", "GET")
				.getAuthorizationHeader();
		Map<String, String> p = new HashMap<String, String>();
		// The header is bare key=value pairs split on commas, with no scheme prefix or quotes, as
		// the last assertion also shows.
		for (String pair : header.split(",")) {
			p.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		}
		assertEquals("tok", p.get("oauth_token"));
		// All parameters sorted by name: limit comes before the oauth_ ones, and offset after
		// them.
		String params = "limit=20&oauth_consumer_key=YOUR_CONSUMER_KEY&oauth_nonce=" + p.get("oauth_nonce")
				+ "&oauth_signature_method=HMAC-SHA1&oauth_timestamp=" + p.get("oauth_timestamp")
				+ "&oauth_token=tok&oauth_version=1.0&offset=0";
		// Base string: method, the URL without its query, and the parameter string, the last two
		// percent-encoded and joined by '&'.
		String base = "GET&" + URLEncoder.encode("https://www.fentanex.me/api/v1/videos/", "UTF-8") + "&"
				+ URLEncoder.encode(params, "UTF-8");
		Mac mac = Mac.getInstance("HmacSHA1");
		// Key is consumer secret '&' token secret, and "sec" is the secret the login reply above
		// stored.
		mac.init(new SecretKeySpec("YOUR_CONSUMER_SECRET&sec".getBytes("UTF-8"), "HmacSHA1"));
		assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))), p.get("oauth_signature"));
		// query values are signed as they read: decoded once, a missing or empty one as empty
		header = OAuthUtils.accessToken("https://www.fentanex.me/api/v1/videos/?keyword=a%20b=&solo&tag=", "GET").getAuthorizationHeader();
		assertTrue(header, header.startsWith("keyword=a%20b%3D,") && header.contains(",solo=,tag=,"));
	}
}
