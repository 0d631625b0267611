/*
 * Connects the app to Facebook, Twitter and LinkedIn through Spring Social. initConnection must
 * run first, because it fills the static factories and the SQLite connection repository that the
 * getters and the sign-in task read. Three task families each pair a base class, which does the
 * work, with an abstract hook that each provider fills in. SignInTask turns a provider profile
 * plus the stored token into an app-server login, UserImageTask fetches and saves a profile
 * picture, and PostTask posts a status. Results come back through the dashboard opening, a toast,
 * or Handler messages 9, 10 and 15.
 */
package com.fentanex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.ui.activity.DashboardActivity;
import com.fentanex.android.widget.LoadingProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.security.crypto.encrypt.AndroidEncryptors;
import org.springframework.social.connect.ConnectionData;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.connect.sqlite.SQLiteConnectionRepository;
import org.springframework.social.connect.sqlite.support.SQLiteConnectionRepositoryHelper;
import org.springframework.social.connect.support.ConnectionFactoryRegistry;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.facebook.api.FacebookProfile;
import org.springframework.social.facebook.api.ImageType;
import org.springframework.social.facebook.connect.FacebookConnectionFactory;
import org.springframework.social.linkedin.api.LinkedIn;
import org.springframework.social.linkedin.api.LinkedInProfile;
import org.springframework.social.linkedin.connect.LinkedInConnectionFactory;
import org.springframework.social.twitter.api.Twitter;
import org.springframework.social.twitter.api.TwitterProfile;
import org.springframework.social.twitter.connect.TwitterConnectionFactory;

/**
 * @desc Facebook, Twitter and LinkedIn through Spring Social: the connection factories, the
 * connections kept in SQLite, and the tasks that sign in, import the profile picture and share.
 */
public class OtherOauthUtil {

	/**
	 * Log tag for the failures caught in the tasks below.
	 */
	private static final String TAG = OtherOauthUtil.class.getSimpleName();

	// application keys registered with each provider
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String FACEBOOK_APP_SECRET = "YOUR_FACEBOOK_APP_SECRET";
	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final String LINKEDIN_CONSUMER_KEY = "YOUR_LINKEDIN_CONSUMER_KEY";
	private static final String LINKEDIN_CONSUMER_SECRET = "YOUR_LINKEDIN_CONSUMER_SECRET";

	// social sign-in goes to the same login endpoint as the password login
	private static final String LOGIN_URL = "https://www.app-server.example/api/v1/login/";
	/**
	 * Its {id} placeholder is given the user_id returned by the login call.
	 */
	private static final String USER_URL = "https://www.app-server.example/api/v1/users/{id}/";

	/**
	 * Process-wide state that only initConnection sets. It stays null until that call, so the
	 * getters and SignInTask need initConnection to have run.
	 */
	private static FacebookConnectionFactory mFacebookConnectionFactory;
	private static TwitterConnectionFactory mTwitterConnectionFactory;
	private static LinkedInConnectionFactory mLinkedinConnectionFactory;
	private static ConnectionRepository mConnectionRepository;

	/**
	 * Builds the factories and the repository once per process. The tokens are stored without
	 * encryption: AndroidEncryptors.text needs the "Crypto" SecureRandom provider, which newer
	 * Android releases no longer have.
	 */
	public static void initConnection(Context context) {
		// The repository doubles as the already-built marker. A second call, even with another
		// context, keeps the first set of objects.
		if (mConnectionRepository == null) {
			mFacebookConnectionFactory = new FacebookConnectionFactory(FACEBOOK_APP_ID, FACEBOOK_APP_SECRET);
			mTwitterConnectionFactory = new TwitterConnectionFactory(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
			mLinkedinConnectionFactory = new LinkedInConnectionFactory(LINKEDIN_CONSUMER_KEY, LINKEDIN_CONSUMER_SECRET);
			// The registry lets the repository rebuild a connection for any of the three providers
			// from its stored row.
			ConnectionFactoryRegistry registry = new ConnectionFactoryRegistry();
			registry.addConnectionFactory(mFacebookConnectionFactory);
			registry.addConnectionFactory(mTwitterConnectionFactory);
			registry.addConnectionFactory(mLinkedinConnectionFactory);
			// The application context is passed, so the database helper does not hold on to the
			// calling activity.
			mConnectionRepository = new SQLiteConnectionRepository(
					new SQLiteConnectionRepositoryHelper(context.getApplicationContext()), registry, AndroidEncryptors.noOpText());
		}
	}

	public static ConnectionRepository getConnectionRepository() {
		return mConnectionRepository;
	}

	public static FacebookConnectionFactory getFacebookConnectionFactory() {
		return mFacebookConnectionFactory;
	}

	public static TwitterConnectionFactory getTwitterConnectionFactory() {
		return mTwitterConnectionFactory;
	}

	public static LinkedInConnectionFactory getLinkedinConnectionFactory() {
		return mLinkedinConnectionFactory;
	}

	/**
	 * Connected means the given repository holds a primary connection for that API type.
	 */
	public static boolean isFacebookConnected(ConnectionRepository connectionRepository) {
		return connectionRepository.findPrimaryConnection(Facebook.class) != null;
	}

	public static boolean isTwitterConnected(ConnectionRepository connectionRepository) {
		return connectionRepository.findPrimaryConnection(Twitter.class) != null;
	}

	public static boolean isLinkedinConnected(ConnectionRepository connectionRepository) {
		return connectionRepository.findPrimaryConnection(LinkedIn.class) != null;
	}

	public static void disFaceBookConnect(ConnectionRepository connectionRepository, FacebookConnectionFactory connectionFactory) {
		// Drops every stored connection under this provider id, after which the matching
		// is...Connected check returns false for this repository.
		connectionRepository.removeConnections(connectionFactory.getProviderId());
	}

	public static void disTwitterConnect(ConnectionRepository connectionRepository, TwitterConnectionFactory connectionFactory) {
		connectionRepository.removeConnections(connectionFactory.getProviderId());
	}

	public static void disLinkedinConnect(ConnectionRepository connectionRepository, LinkedInConnectionFactory connectionFactory) {
		connectionRepository.removeConnections(connectionFactory.getProviderId());
	}

	public static void skipToFacebookWebOauth(Activity activity, Class<?> webOAuthActivity, int requestCode) {
		// All three entry points open the screen the same way; they differ only in the class and
		// request code the caller passes.
		skipToWebOauth(activity, webOAuthActivity, requestCode);
	}

	public static void skipToTwitterWebOauth(Activity activity, Class<?> webOAuthActivity, int requestCode) {
		skipToWebOauth(activity, webOAuthActivity, requestCode);
	}

	public static void skipToLinkedinWebOauth(Activity activity, Class<?> webOAuthActivity, int requestCode) {
		skipToWebOauth(activity, webOAuthActivity, requestCode);
	}

	/**
	 * Opens the web OAuth screen; it sends its result back to the calling class.
	 */
	private static void skipToWebOauth(Activity activity, Class<?> webOAuthActivity, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, webOAuthActivity);
		intent.putExtra("request_class_name", activity.getClass().getName());
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Signs in with the app server from a provider profile: POST login/ with the profile and the
	 * provider's token (the server signs the account in, or signs it up first), then GET the user.
	 * On success the user is stored as after a password login and the dashboard opens.
	 */
	private static abstract class SignInTask extends BaseAsyncTask {

		/**
		 * API type whose primary connection supplies the provider id and tokens.
		 */
		private Class<?> mApiType;
		private Activity mActivity;
		private LoadingProgressDialog mProgressDialog;

		SignInTask(Class<?> apiType, Activity activity, LoadingProgressDialog progressDialog) {
			mApiType = apiType;
			mActivity = activity;
			mProgressDialog = progressDialog;
		}

		/**
		 * The provider profile as login body: uid (the provider's user id), name, first_name, last_name, email.
		 */
		protected abstract HashMap<String, String> fetchProfile();

		@SuppressWarnings("unchecked")
		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			// Paired with onFinish(LOGIN_URL) in onPostExecute.
			super.onStart(LOGIN_URL);
			HashMap<String, Object> result;
			try {
				HashMap<String, String> login = fetchProfile();
				// If no primary connection exists for mApiType, findPrimaryConnection returns null
				// and createData throws. The catch below turns that into a failed result.
				ConnectionData data = mConnectionRepository.findPrimaryConnection(mApiType).createData();
				login.put("provider", data.getProviderId());
				login.put("access_token", data.getAccessToken());
				login.put("access_token_secret", data.getSecret());
				result = HttpRequest.loginByPwd(LOGIN_URL, login);
			} catch (Exception e) {
				// the provider could not be reached or refused the token
				Log.e(TAG, e.toString());
				// Returns at once with the same msg and fail_msg shape as the server calls, so
				// onPostExecute handles both kinds of failure alike.
				result = new HashMap<String, Object>();
				result.put("msg", "fail");
				result.put("fail_msg", ErrorConstant.HANDLE_FAIL);
				return result;
			}
			// Only a successful login fetches the user, taking the user_id from the first data
			// row. A failed login result is returned unchanged, with the server's own fail_msg.
			if ("success".equals(result.get("msg"))) {
				List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("data");
				// This replaces the login result, so onPostExecute judges the lookup. A successful
				// login followed by a failed GET therefore still ends as a failure.
				result = HttpRequest.getJson(USER_URL, UserModel.class, dataList.get(0).get("user_id"));
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(LOGIN_URL);
			if ("success".equals(result.get("msg"))) {
				UserModel user = ((List<UserModel>) result.get("obj")).get(0);
				FentanexApplication.getInstance().removeHomeActivity();

				SharedPreferences.Editor configDataEditor = FentanexApplication.getInstance()
						.getSharedPreferences("configuration", Activity.MODE_PRIVATE).edit();
				// Keys are "user_id" followed by the id. For example, id 42 gives current_user_id
				// = "user_id42", plus a key "user_id42" holding that same value.
				configDataEditor.putString("current_user_id", "user_id" + user.getId());
				configDataEditor.putString("user_id" + user.getId(), "user_id" + user.getId());
				configDataEditor.putBoolean("sign_out", false);
				configDataEditor.putBoolean("first", false);
				configDataEditor.putBoolean("authentication", true);
				configDataEditor.commit();
				// written to the "user_id<id>" file named by current_user_id
				BeanUtil.saveUserInfo(user);

				Intent intent = new Intent(mActivity, DashboardActivity.class);
				// NEW_TASK with CLEAR_TASK empties the back stack, so Back from the dashboard does
				// not return to the sign-in screens.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("current_user_id", user.getId());
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				mActivity.finish();
			} else {
				// On failure the user stays on the current screen and sees fail_msg.
				Toast.makeText(mActivity.getApplicationContext(), result.get("fail_msg").toString(), Toast.LENGTH_LONG).show();
			}
			// The dialog closes on both outcomes.
			mProgressDialog.cancel();
		}
	}

	public static class FetchFaceBookProfileTask extends SignInTask {

		private Facebook mFacebook;

		public FetchFaceBookProfileTask(Facebook facebook, Activity activity, LoadingProgressDialog progressDialog) {
			super(Facebook.class, activity, progressDialog);
			mFacebook = facebook;
		}

		@Override
		protected HashMap<String, String> fetchProfile() {
			// Runs on the worker thread inside doInBackground, so these network calls do not block
			// the UI; any exception lands in SignInTask's catch.
			FacebookProfile profile = mFacebook.userOperations().getUserProfile();
			HashMap<String, String> login = new HashMap<String, String>();
			login.put("uid", profile.getId());
			login.put("name", profile.getName());
			login.put("first_name", profile.getFirstName());
			login.put("last_name", profile.getLastName());
			login.put("email", profile.getEmail());
			return login;
		}
	}

	public static class FetchTwitterProfileTask extends SignInTask {

		private Twitter mTwitter;

		public FetchTwitterProfileTask(Twitter twitter, Activity activity, LoadingProgressDialog progressDialog) {
			super(Twitter.class, activity, progressDialog);
			mTwitter = twitter;
		}

		@Override
		protected HashMap<String, String> fetchProfile() {
			TwitterProfile profile = mTwitter.userOperations().getUserProfile();
			HashMap<String, String> login = new HashMap<String, String>();
			// Twitter's numeric id is sent as its decimal string. Only uid and name are sent, with
			// no email and no split name.
			login.put("uid", String.valueOf(profile.getId()));
			login.put("name", profile.getName());
			return login;
		}
	}

	public static class FetchLinkedinProfileTask extends SignInTask {

		private LinkedIn mLinkedin;

		public FetchLinkedinProfileTask(LinkedIn linkedin, Activity activity, LoadingProgressDialog progressDialog) {
			super(LinkedIn.class, activity, progressDialog);
			mLinkedin = linkedin;
		}

		@Override
		protected HashMap<String, String> fetchProfile() {
			LinkedInProfile profile = mLinkedin.getUserProfile();
			HashMap<String, String> login = new HashMap<String, String>();
			login.put("uid", profile.getId());
			// name joins first and last name with a space; first name X and last name Y give "X
			// Y".
			login.put("name", profile.getFirstName() + " " + profile.getLastName());
			login.put("first_name", profile.getFirstName());
			login.put("last_name", profile.getLastName());
			return login;
		}
	}

	/**
	 * Imports the provider's profile picture: saves it to ComMsg.REGISTER_PICTURE_DIR and sends
	 * message 15 with the Bitmap under that key; on failure message 9 closes the caller's dialog.
	 */
	private static abstract class UserImageTask extends AsyncTask<Void, Void, Bitmap> {

		private Handler mHandler;

		UserImageTask(Handler handler) {
			mHandler = handler;
		}

		/**
		 * Returns the raw image bytes. It is called on the worker thread, and any exception it
		 * throws becomes a null result.
		 */
		protected abstract byte[] fetchImage();

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				// The picture is written as a full-quality JPEG to the fixed path in
				// ComMsg.REGISTER_PICTURE_DIR, overwriting any earlier import. Bytes that do not
				// decode give a null bitmap, whose write throws, so the catch reports failure.
				Bitmap bitmap = BitmapUtil.decodeByteArray(fetchImage());
				BitmapUtil.writeBitmap(bitmap, ComMsg.REGISTER_PICTURE_DIR);
				return bitmap;
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null) {
				mHandler.sendEmptyMessage(9);
				return;
			}
			Message msg = mHandler.obtainMessage(15);
			// The path constant doubles as the bundle key. Bitmap is Parcelable, so it can travel
			// in the message data.
			msg.getData().putParcelable(ComMsg.REGISTER_PICTURE_DIR, bitmap);
			mHandler.sendMessage(msg);
		}
	}

	public static class FetchFaceBookUserImageTask extends UserImageTask {

		private Facebook mFacebook;

		public FetchFaceBookUserImageTask(Facebook facebook, Handler handler) {
			super(handler);
			mFacebook = facebook;
		}

		@Override
		protected byte[] fetchImage() {
			return mFacebook.userOperations().getUserProfileImage(ImageType.LARGE);
		}
	}

	public static class FetchTwitterUserImageTask extends UserImageTask {

		private Twitter mTwitter;

		public FetchTwitterUserImageTask(Twitter twitter, Handler handler) {
			super(handler);
			mTwitter = twitter;
		}

		@Override
		protected byte[] fetchImage() {
			String imageUrl = mTwitter.userOperations().getUserProfile().getProfileImageUrl();
			// Twitter and LinkedIn return only an image URL, so the bytes come from a plain GET
			// through the API binding's rest operations.
			return mTwitter.restOperations().getForObject(imageUrl, byte[].class);
		}
	}

	public static class FetchLinkedinUserImageTask extends UserImageTask {

		private LinkedIn mLinkedin;

		public FetchLinkedinUserImageTask(LinkedIn linkedin, Handler handler) {
			super(handler);
			mLinkedin = linkedin;
		}

		@Override
		protected byte[] fetchImage() {
			String imageUrl = mLinkedin.getUserProfile().getPictureUrl();
			return mLinkedin.restOperations().getForObject(imageUrl, byte[].class);
		}
	}

	/**
	 * Posts the share text; message 10 carries the outcome as "share_text".
	 */
	private static abstract class PostTask extends AsyncTask<Void, Void, Boolean> {

		private Handler mHandler;

		PostTask(Handler handler) {
			mHandler = handler;
		}

		/**
		 * Makes the provider call on the worker thread. Returning normally counts as success and
		 * any exception as failure.
		 */
		protected abstract void post();

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				post();
				return true;
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			Message msg = mHandler.obtainMessage(10);
			// The caller gets a status string rather than the exception; for example, a refused
			// token gives HANDLE_FAIL.
			msg.getData().putString("share_text", success ? ErrorConstant.HANDLE_SUCCESS : ErrorConstant.HANDLE_FAIL);
			mHandler.sendMessage(msg);
		}
	}

	public static class FacebookPostTweetTask extends PostTask {

		private String mText;
		private Facebook mFacebook;

		public FacebookPostTweetTask(String text, Facebook facebook, Handler handler) {
			super(handler);
			mText = text;
			mFacebook = facebook;
		}

		@Override
		protected void post() {
			mFacebook.feedOperations().updateStatus(mText);
		}
	}

	public static class TwitterPostTweetTask extends PostTask {

		private String mText;
		private Twitter mTwitter;

		public TwitterPostTweetTask(String text, Twitter twitter, Handler handler) {
			super(handler);
			mText = text;
			mTwitter = twitter;
		}

		@Override
		protected void post() {
			mTwitter.timelineOperations().updateStatus(mText);
		}
	}

	public static class LinkedinPostTweetTask extends PostTask {

		private LinkedIn mLinkedin;
		private String mText;

		/**
		 * Takes the LinkedIn binding before the text, unlike the argument order of the other two
		 * post tasks.
		 */
		public LinkedinPostTweetTask(LinkedIn linkedin, String text, Handler handler) {
			super(handler);
			mLinkedin = linkedin;
			mText = text;
		}

		@Override
		protected void post() {
			mLinkedin.share(mText);
		}
	}
}
