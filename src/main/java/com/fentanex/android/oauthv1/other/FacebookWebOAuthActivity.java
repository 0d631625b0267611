/*
 * Runs Facebook's implicit-grant login inside a WebView and records the outcome for the activity
 * that asked for it. The WebView client is installed in onCreate before onStart loads the
 * authorize URL, so the redirect can be caught. When a page starts with an access_token fragment,
 * the token goes to a background task that creates the connection and stores it in the repository.
 * An error parameter, a back press or the finished task each write the outcome to the static
 * Constant.ACTIVITY_RESULT_CODE, then call displayFacebookOptions, which returns an intent naming
 * the caller's class and finishes.
 */
package com.fentanex.android.oauthv1.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fentanex.android.R;
import com.fentanex.android.constant.Constant;
import com.fentanex.android.util.NetUtil;
import com.fentanex.android.util.OtherOauthUtil;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.facebook.connect.FacebookConnectionFactory;
import org.springframework.social.oauth2.AccessGrant;
import org.springframework.social.oauth2.GrantType;
import org.springframework.social.oauth2.OAuth2Parameters;

public class FacebookWebOAuthActivity extends AbstractWebViewActivity {
	private static final String TAG = FacebookWebOAuthActivity.class.getSimpleName();
	private FacebookConnectionFactory connectionFactory;
	private ConnectionRepository connectionRepository;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWebView().getSettings().setJavaScriptEnabled(true);

		OtherOauthUtil.initConnection(this);
		connectionRepository = OtherOauthUtil.getConnectionRepository();
		connectionFactory = OtherOauthUtil.getFacebookConnectionFactory();

		showProgressDialog(getString(R.string.message_loading_intent));
		getWebView().setWebViewClient(new FacebookOAuthWebViewClient());
	}
	
	@Override
	public void onStart() {
		super.onStart();
	
		// Without a network the activity shows the loading error and finishes before any page is
		// requested. Otherwise the URL is loaded on every onStart.
		if(NetUtil.getNetWorkType(this)!=-1){
			getWebView().loadUrl(getAuthorizeUrl());
		}else{
			Toast.makeText(this, getResources().getString(R.string.message_loading_error), Toast.LENGTH_SHORT).show();
			finish();
		}	
	}
	
	private String getAuthorizeUrl() {
		String redirectUri = getString(R.string.fb_redirect_uri);
		String scope = getString(R.string.fb_scope);

		OAuth2Parameters params = new OAuth2Parameters();
		params.setRedirectUri(redirectUri);
		params.setScope(scope);
		params.add("display", "touch");

		// The implicit grant makes Facebook return the token in the redirect's URL fragment rather
		// than as a code, which is why the client parses fragments. "display=touch" asks for the
		// mobile login page.
		return connectionFactory.getOAuthOperations().buildAuthorizeUrl(GrantType.IMPLICIT_GRANT, params);
	}
	
	private class FacebookOAuthWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Uri uri = Uri.parse(url);
			// the fragment carries the access token, so it is left out of the log
			Log.d(TAG, url.split("#")[0]);
			String uriFragment = uri.getFragment();
			if (uriFragment != null && uriFragment.startsWith("access_token=")) {
				try {
					// For "access_token=abc&expires_in=60" this takes "abc". An empty token leaves
					// no element at index 1, and that exception is caught and logged, so no task
					// starts.
					String accessToken = uriFragment.split("&")[0].split("=")[1];
					AccessGrant accessGrant = new AccessGrant(accessToken);

					dismissProgressDialog();
					FetchConnectionTask task = new FetchConnectionTask();
					task.execute(accessGrant);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
			String error = uri.getQueryParameter("error");
			if (error != null) {
				// getQueryParameter does not turn '+' into a space, hence the replace. Without a
				// description the error itself is shown.
				String description = uri.getQueryParameter("error_description");
				CharSequence text = (description != null ? description : error).replace("+", " ");
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
				Constant.ACTIVITY_RESULT_CODE = Activity.RESULT_CANCELED;
				displayFacebookOptions();
			}
		}
	}
	
	private class FetchConnectionTask extends AsyncTask<Object, Void, Connection<Facebook>> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.message_connecting));
		}

		@Override
		protected Connection<Facebook> doInBackground(Object... params) {
			// This runs off the UI thread. The AccessGrant carries only the token. A failure is
			// logged and gives null, reported as a cancel.
			try {
				return connectionFactory.createConnection((AccessGrant) params[0]);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(Connection<Facebook> con) {
			// Only a successful connection is stored, and the result code follows whether one was
			// made.
			if (con != null) {
				connectionRepository.addConnection(con);
			}
			dismissProgressDialog();
			Constant.ACTIVITY_RESULT_CODE = con != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
			displayFacebookOptions();
		}
	}
	
	private void displayFacebookOptions() {
		Intent intent = new Intent();
		try{
			// The result is RESULT_OK whenever the named class loads, whatever the login outcome;
			// callers read the outcome from Constant.ACTIVITY_RESULT_CODE.
			Class mClass = Class.forName(getIntent().getStringExtra("request_class_name"));
			intent.setClass(this, mClass);
			setResult(Activity.RESULT_OK, intent);
		}
		catch(ClassNotFoundException e){
			Log.e(TAG, e.toString());
			setResult(Activity.RESULT_CANCELED, intent);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// A back press records a cancel and goes through the same result path as a failed login.
		Constant.ACTIVITY_RESULT_CODE = Activity.RESULT_CANCELED;
		displayFacebookOptions();
	}

}
