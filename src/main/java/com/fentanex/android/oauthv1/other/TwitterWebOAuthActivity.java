/*
 * Connects a Twitter account through OAuth 1.0a in a WebView, across two launches of this
 * activity. On a launch with no intent data, onStart stores the caller's class name and runs
 * TwitterPreConnectTask, which fetches a request token, saves it to the "configuration"
 * preferences and loads the authorize page. When the callback URL brings the activity back with an
 * oauth_verifier, TwitterPostConnectTask rebuilds the request token from those preferences,
 * exchanges it for an access token and adds the connection to the repository. Both tasks and the
 * back key finish through displayTwitterOptions, after the outcome is put in
 * Constant.ACTIVITY_RESULT_CODE.
 */
package com.fentanex.android.oauthv1.other;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.fentanex.android.R;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.constant.Constant;
import com.fentanex.android.util.NetUtil;
import com.fentanex.android.util.OtherOauthUtil;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.connect.DuplicateConnectionException;
import org.springframework.social.oauth1.AuthorizedRequestToken;
import org.springframework.social.oauth1.OAuth1Parameters;
import org.springframework.social.oauth1.OAuthToken;
import org.springframework.social.twitter.api.Twitter;
import org.springframework.social.twitter.connect.TwitterConnectionFactory;

/**
 * The OAuth 1.0a flow spans two launches, as in LinkedinWebOAuthActivity. The first fetches a
 * request token and opens the authorize page. The callback (R.string.twitter_oauth_callback_url)
 * relaunches with an oauth_verifier, which is exchanged for the access token.
 */
public class TwitterWebOAuthActivity extends AbstractWebViewActivity {
	private static final String TAG = TwitterWebOAuthActivity.class.getSimpleName();
	private ConnectionRepository connectionRepository;
	private TwitterConnectionFactory connectionFactory;
	/**
	 * Holds both token pairs across the two launches, under the keys passed to saveToken.
	 */
	private SharedPreferences twitterPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		OtherOauthUtil.initConnection(this);
		connectionRepository = OtherOauthUtil.getConnectionRepository();
		connectionFactory = OtherOauthUtil.getTwitterConnectionFactory();
		twitterPreferences = getSharedPreferences("configuration", MODE_PRIVATE);
	}

	@Override
	public void onStart() {
		super.onStart();

		// -1 skips both tasks and ends the screen with the loading-error toast.
		if (NetUtil.getNetWorkType(this) != -1) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				// A callback URI without oauth_verifier starts no task, so the screen stays as it
				// is.
				String oauthVerifier = uri.getQueryParameter("oauth_verifier");
				if (oauthVerifier != null) {
					// Blanks the callback page the WebView was showing while the exchange runs.
					getWebView().clearView();
					new TwitterPostConnectTask().execute(oauthVerifier);
				}
			} else {
				// static, because the callback launch does not carry request_class_name
				ComMsg.REQUEST_CLASS_NAME = getIntent().getStringExtra("request_class_name");
				new TwitterPreConnectTask().execute();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.message_loading_error), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private class TwitterPreConnectTask extends AsyncTask<Void, Void, OAuthToken> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.message_loading_intent));
		}

		@Override
		protected OAuthToken doInBackground(Void... params) {
			try {
				// Any failure here becomes null, which onPostExecute reports with a toast and
				// finish.
				return connectionFactory.getOAuthOperations().fetchRequestToken(getString(R.string.twitter_oauth_callback_url), null);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(OAuthToken requestToken) {
			dismissProgressDialog();
			if (requestToken != null) {
				// committed before the authorize page loads: the callback launch reads it back
				saveToken("twitter_request_token", "twitter_request_token_secret", requestToken);
				getWebView().loadUrl(connectionFactory.getOAuthOperations().buildAuthorizeUrl(requestToken.getValue(), OAuth1Parameters.NONE));
			} else {
				Toast.makeText(TwitterWebOAuthActivity.this, getResources().getString(R.string.message_loading_error),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	private class TwitterPostConnectTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.message_connecting));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Read back from the preferences, not from a field, because the first launch saved it
			// and the callback may arrive in a new instance.
			OAuthToken requestToken = new OAuthToken(twitterPreferences.getString("twitter_request_token", null),
					twitterPreferences.getString("twitter_request_token_secret", null));
			// a failed exchange is logged and reported as a cancel
			Connection<Twitter> connection;
			try {
				OAuthToken accessToken = connectionFactory.getOAuthOperations().exchangeForAccessToken(
						new AuthorizedRequestToken(requestToken, params[0]), null);
				// Saved before createConnection, so a failure after this line leaves the new
				// access token stored but returns false.
				saveToken("twitter_access_token", "twitter_access_token_secret", accessToken);
				connection = connectionFactory.createConnection(accessToken);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return false;
			}
			// relinking the same account still ends with RESULT_OK
			try {
				connectionRepository.addConnection(connection);
			} catch (DuplicateConnectionException e) {
				Log.e(TAG, e.toString());
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean connected) {
			dismissProgressDialog();
			// The outcome goes through the static field, because displayTwitterOptions sets
			// RESULT_OK whenever the class name resolves, even after a failed exchange.
			Constant.ACTIVITY_RESULT_CODE = connected ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
			displayTwitterOptions();
		}
	}

	/**
	 * setResult reflects only whether the stored class name resolves. The outcome is in
	 * Constant.ACTIVITY_RESULT_CODE, which each caller reads.
	 */
	private void displayTwitterOptions() {
		Intent intent = new Intent();
		try {
			// Throws ClassNotFoundException when the first launch had no request_class_name extra.
			intent.setClass(this, Class.forName(ComMsg.REQUEST_CLASS_NAME));
			setResult(Activity.RESULT_OK, intent);
		} catch (ClassNotFoundException e) {
			Log.i(TAG, e.toString());
			setResult(Activity.RESULT_CANCELED, intent);
		}
		finish();
	}

	private void saveToken(String tokenKey, String secretKey, OAuthToken token) {
		SharedPreferences.Editor editor = twitterPreferences.edit();
		editor.putString(tokenKey, token.getValue());
		editor.putString(secretKey, token.getSecret());
		// commit writes synchronously, so the stored token is there before the next step reads it.
		editor.commit();
	}

	@Override
	public void onBackPressed() {
		// Overwrites any RESULT_OK left in the static field by an earlier connect, so the caller
		// sees a cancel.
		Constant.ACTIVITY_RESULT_CODE = Activity.RESULT_CANCELED;
		displayTwitterOptions();
	}
}
