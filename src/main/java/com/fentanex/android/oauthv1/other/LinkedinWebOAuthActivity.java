/*
 * Runs LinkedIn's three-legged OAuth 1 login in a WebView, split across two starts of this
 * activity. A start without intent data saves the caller's class name in the static
 * ComMsg.REQUEST_CLASS_NAME and fetches a request token in the background. It saves that token in
 * the "configuration" preferences and loads the authorize page. A start whose data URI has
 * oauth_verifier reads the saved token back and exchanges it for an access token, which is also
 * saved. It then builds a connection and adds it to the repository. The outcome goes to
 * Constant.ACTIVITY_RESULT_CODE, and displayLinkedinOptions returns an intent naming the stored
 * class.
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
import org.springframework.social.linkedin.api.LinkedIn;
import org.springframework.social.linkedin.connect.LinkedInConnectionFactory;
import org.springframework.social.oauth1.AuthorizedRequestToken;
import org.springframework.social.oauth1.OAuth1Parameters;
import org.springframework.social.oauth1.OAuthToken;

public class LinkedinWebOAuthActivity extends AbstractWebViewActivity {
	private static final String TAG = LinkedinWebOAuthActivity.class.getSimpleName();
	private ConnectionRepository connectionRepository;
	private LinkedInConnectionFactory connectionFactory;
	private SharedPreferences linkedinPreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		OtherOauthUtil.initConnection(this);
		connectionRepository = OtherOauthUtil.getConnectionRepository();
		connectionFactory = OtherOauthUtil.getLinkedinConnectionFactory();
		linkedinPreferences = getSharedPreferences("configuration", MODE_PRIVATE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	
		if(NetUtil.getNetWorkType(this)!=-1){
	
			Uri uri = getIntent().getData();
			
			// A data URI without oauth_verifier starts neither task and leaves the activity open.
			if (uri != null) {
				String oauthVerifier = uri.getQueryParameter("oauth_verifier");

				if (oauthVerifier != null) {
					getWebView().clearView();
					new LinkedinPostConnectTask().execute(oauthVerifier);
				}
			}else{
				// The caller's class name is kept in a static field because displayLinkedinOptions
				// reads it there, not from whichever intent is current at the end.
				ComMsg.REQUEST_CLASS_NAME = getIntent().getStringExtra("request_class_name");
				new LinkedinPreConnectTask().execute();				
			}
		}else{
			Toast.makeText(this, getResources().getString(R.string.message_loading_error), Toast.LENGTH_SHORT).show();
			finish();
		}	
	}
	
	private String getOAuthCallbackUrl() {
		return getString(R.string.linkedin_oauth_callback_url);
	}
	
	private class LinkedinPreConnectTask extends AsyncTask<Void, Void, OAuthToken> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.message_loading_intent));
		}

		@Override
		protected OAuthToken doInBackground(Void... params) {
			OAuthToken requestToken = null;
			try {
				// The null argument means no extra parameters are sent with the callback URL. On
				// any failure the token stays null, and onPostExecute shows the loading error and
				// finishes.
				requestToken = connectionFactory.getOAuthOperations().fetchRequestToken(getOAuthCallbackUrl(), null);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				finish();
			}
			return requestToken;
		}

		@Override
		protected void onPostExecute(OAuthToken requestToken) {
			if(requestToken !=null){
				dismissProgressDialog();
				displayLinkedinAuthorization(requestToken);
			}else{
				Toast.makeText(LinkedinWebOAuthActivity.this, getResources().getString(R.string.message_loading_error),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	private void displayLinkedinAuthorization(OAuthToken requestToken) {
		// The token must be saved before the page loads, because the verifier step reads it back
		// from preferences rather than from memory.
		saveRequestToken(requestToken);
		String authUrl = connectionFactory.getOAuthOperations().buildAuthorizeUrl(requestToken.getValue(), OAuth1Parameters.NONE);
		getWebView().loadUrl(authUrl);
	}
	
	private class LinkedinPostConnectTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.message_connecting));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// With no verifier argument nothing is exchanged and the task still reports success.
			if (params.length > 0) {
				String oauthVerifier = params[0];
				// Reads the token saved before authorization. If none was saved, both token and
				// secret are null. A failed exchange is logged and reported as a cancel.
				OAuthToken requestToken = retrieveRequestToken();
				AuthorizedRequestToken authorizedRequestToken = new AuthorizedRequestToken(
						requestToken, oauthVerifier);
				Connection<LinkedIn> connection;
				try {
					OAuthToken accessToken = connectionFactory.getOAuthOperations().exchangeForAccessToken(authorizedRequestToken, null);
					saveAccessToken(accessToken);
					connection = connectionFactory.createConnection(accessToken);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					return false;
				}
				// A connection that is already stored only gets logged, and the login still counts
				// as connected.
				try {
					connectionRepository.addConnection(connection);
				} catch (DuplicateConnectionException e) {
					Log.e(TAG, e.toString());
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean connected) {
			dismissProgressDialog();
			// RESULT_OK here means the token exchange and connection creation both worked; a false
			// result records a cancel.
			Constant.ACTIVITY_RESULT_CODE = connected ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
			displayLinkedinOptions();
		}
	}
	
	private void displayLinkedinOptions() {
		Intent intent = new Intent();
		try{
			// The result is RESULT_OK whenever the stored class name loads; the login outcome is
			// in Constant.ACTIVITY_RESULT_CODE, and a missing class is logged and gives
			// RESULT_CANCELED.
			Class mClass = Class.forName(ComMsg.REQUEST_CLASS_NAME);
			intent.setClass(this, mClass);
			setResult(Activity.RESULT_OK, intent);
		}
		catch(ClassNotFoundException e){
			Log.i(TAG, e.toString());
			setResult(Activity.RESULT_CANCELED, intent);
		}
		finish();
	}

	private void saveRequestToken(OAuthToken requestToken) {
		SharedPreferences.Editor editor = linkedinPreferences.edit();
		// Token and secret go to the shared "configuration" file under fixed keys, and commit()
		// writes them before returning.
		editor.putString("request_token", requestToken.getValue());
		editor.putString("request_token_secret", requestToken.getSecret());
		editor.commit();
	}

	private void saveAccessToken(OAuthToken accessToken) {
		SharedPreferences.Editor editor = linkedinPreferences.edit();
		// The access token and secret are kept under their own keys, so the request token entries
		// stay alongside them.
		editor.putString("access_token", accessToken.getValue());
		editor.putString("access_token_secret", accessToken.getSecret());
		editor.commit();
	}
	
	private OAuthToken retrieveRequestToken() {
		String token = linkedinPreferences.getString("request_token", null);
		String secret = linkedinPreferences.getString("request_token_secret", null);
		return new OAuthToken(token, secret);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// A back press records a cancel and goes through the same result path as a finished
		// exchange.
		Constant.ACTIVITY_RESULT_CODE = Activity.RESULT_CANCELED;
		displayLinkedinOptions();
	}

}
