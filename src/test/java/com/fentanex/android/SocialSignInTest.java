package com.fentanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fentanex.android.constant.Constant;
import com.fentanex.android.oauthv1.other.FacebookWebOAuthActivity;
import com.fentanex.android.oauthv1.other.LinkedinWebOAuthActivity;
import com.fentanex.android.oauthv1.other.TwitterWebOAuthActivity;
import com.fentanex.android.ui.activity.DashboardActivity;
import com.fentanex.android.ui.activity.LoginWayActivity;
import com.fentanex.android.util.OtherOauthUtil;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.linkedin.api.LinkedIn;
import org.springframework.social.twitter.api.Twitter;

/**
 * J5 sign-in with Facebook, Twitter and LinkedIn through the stand-in. The WebView does not load
 * pages here: the test asks the stand-in's authorize page where it sends the browser and hands that
 * to the app as the WebView would (onPageStarted for Facebook's token redirect, the custom-scheme
 * callback for the OAuth 1 services).
 */
@RunWith(FentanexTestRunner.class)
public class SocialSignInTest {

	/**
	 * Reads the authorize page's Location without following it; null if the reply has none.
	 */
	private static String redirectOf(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		String location = c.getHeaderField("Location");
		c.disconnect();
		return location;
	}

	private static WebView webView(Activity a) {
		// The WebView is the first child of the OAuth screen's content view.
		return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Taps the service's button on LoginWayActivity, passes its OAuth screen through pass, returns
	 * that screen's result to LoginWayActivity and checks that the app signed in and opened the
	 * dashboard with the stored connection.
	 */
	private static void signIn(int button, Class<? extends Activity> oauth, Class<?> api, String provider) throws Exception {
		// never connected before on this device (the repository outlives a test in this JVM)
		OtherOauthUtil.initConnection(RuntimeEnvironment.getApplication());
		OtherOauthUtil.getConnectionRepository().removeConnections(provider);
		LoginWayActivity way = AppDriver.launch(LoginWayActivity.class, new Intent());
		Steps.tap(way, button);
		// The button starts the OAuth screen; the same intent is used again below to hand back its
		// result.
		Intent request = Steps.next(way, 1000);
		// Robolectric only records started activities, so the OAuth screen is built here from the
		// recorded intent.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(oauth, request).setup();
		// Lets the WebView's first load run before its URL is read.
		AppDriver.idle(3000);
		WebView web = webView(c.get());
		ShadowWebView shadow = shadowOf(web);
		// The last loaded URL is the authorize page; its redirect is what the browser would
		// follow.
		String to = redirectOf(shadow.getLastLoadedUrl());
		if (!provider.equals("facebook")) {
			shadow.getWebViewClient().shouldOverrideUrlLoading(web, to);
			Intent callback = Steps.next(c.get(), 0);
			// The callback must resolve through its custom scheme to the same OAuth activity,
			// since it is delivered to that screen as a new intent.
			assertEquals(oauth.getName(), RuntimeEnvironment.getApplication().getPackageManager()
					.resolveActivity(callback, 0).activityInfo.name);
			c.newIntent(callback);
		} else {
			// Facebook's token comes in the redirect URL itself, so the page start alone completes
			// the sign-in.
			shadow.getWebViewClient().onPageStarted(web, to, null);
		}
		AppDriver.idle(3000);
		assertNotNull(OtherOauthUtil.getConnectionRepository().findPrimaryConnection(api));
		// Returns the OAuth screen's result under the original request, as the framework would
		// when that screen finishes.
		shadowOf(way).receiveResult(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
		Intent next = Steps.next(way, 15000);
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("user_id" + next.getStringExtra("current_user_id"),
				RuntimeEnvironment.getApplication().getSharedPreferences("configuration", 0).getString("current_user_id", null));
	}

	/** A Facebook refusal without a description and a LinkedIn or Twitter callback without its request token end as a cancel. */
	@Test
	@SuppressWarnings("unchecked")
	public void failedSignInsCancel() throws Exception {
		Intent request = new Intent().putExtra("request_class_name", LoginWayActivity.class.getName());
		Activity fb = Robolectric.buildActivity(FacebookWebOAuthActivity.class, request).setup().get();
		shadowOf(webView(fb)).getWebViewClient().onPageStarted(webView(fb), "https://www.facebook.com/connect/login_success.html?error=access_denied", null);
		// Constant.ACTIVITY_RESULT_CODE is a static the OAuth screens set; it must hold the
		// cancel.
		assertTrue(fb.isFinishing() && Constant.ACTIVITY_RESULT_CODE == Activity.RESULT_CANCELED);
		for (Object[] service : new Object[][] {{LinkedinWebOAuthActivity.class, "request_token", "linkedin"},
				{TwitterWebOAuthActivity.class, "twitter_request_token", "twitter"}}) {
			// Reset to OK, so the check below sees this service's cancel and not the previous
			// one's.
			Constant.ACTIVITY_RESULT_CODE = Activity.RESULT_OK;
			// No stored request token for the callback to match.
			RuntimeEnvironment.getApplication().getSharedPreferences("configuration", 0).edit().remove((String) service[1]).commit();
			Activity callback = Robolectric.buildActivity((Class<? extends Activity>) service[0],
					new Intent(Intent.ACTION_VIEW, Uri.parse("fentanex-" + service[2] + "://oauth-response?oauth_verifier=v1"))).setup().get();
			AppDriver.idle(3000);
			assertTrue(callback.isFinishing() && Constant.ACTIVITY_RESULT_CODE == Activity.RESULT_CANCELED);
		}
	}

	@Test
	public void facebook() throws Exception {
		signIn(R.id.common_signwidget_facebookBtn, FacebookWebOAuthActivity.class, Facebook.class, "facebook");
	}

	@Test
	public void twitter() throws Exception {
		signIn(R.id.common_signwidget_twitterBtn, TwitterWebOAuthActivity.class, Twitter.class, "twitter");
	}

	@Test
	public void linkedin() throws Exception {
		signIn(R.id.common_signwidget_linkedinBtn, LinkedinWebOAuthActivity.class, LinkedIn.class, "linkedin");
	}
}
