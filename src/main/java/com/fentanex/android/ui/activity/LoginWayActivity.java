/*
 * Drives a sign-in screen that offers two paths: email and password, or a Facebook, Twitter or
 * LinkedIn connection. For a password sign-in, the click listener validates the fields and runs
 * LoginAsyncTask, which chains into UserAsyncTask; that task saves the user to SharedPreferences
 * and opens DashboardActivity. For a social sign-in, a profile-fetch task runs right away if the
 * connection repository already holds a connection. Otherwise a web OAuth activity is started, and
 * onActivityResult runs the fetch when it returns. mProgressDialog is shared state: each click
 * creates it, and the background tasks later cancel it.
 */
package com.fentanex.android.ui.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.constant.Constant;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.oauthv1.other.FacebookWebOAuthActivity;
import com.fentanex.android.oauthv1.other.LinkedinWebOAuthActivity;
import com.fentanex.android.oauthv1.other.TwitterWebOAuthActivity;
import com.fentanex.android.ui.adapter.ConcatAdapter;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.OtherOauthUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.LoadingProgressDialog;
import com.fentanex.android.widget.PopMenuDialog;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.linkedin.api.LinkedIn;
import org.springframework.social.twitter.api.Twitter;

public class LoginWayActivity extends AccountAuthenticatorActivity {

	/**
	 * Log tag. CLASS_NAME is the fully qualified name sent to the OAuth activities under
	 * "request_class_name".
	 */
	private final String TAG = LoginWayActivity.class.getSimpleName();
	private final String CLASS_NAME = LoginWayActivity.class.getName();
	/**
	 * Replaced on every click and on every accepted activity result, so the async tasks always
	 * cancel whichever instance was created last.
	 */
	private LoadingProgressDialog mProgressDialog;

	private ImageButton mFacebookBtn;
	private ImageButton mTwitterBtn;
	private ImageButton mLinkedinBtn;
	private Button mSigninBtn;
	private TextView mForgetpwBtn;
	private TextView mCreateAccountBtn;

	private Facebook mFacebook;
	private LinkedIn mLinkedin;
	private Twitter mTwitter;
	private ConnectionRepository mConnectionRepository;

	private ImageView mHeadBack;

	private AutoCompleteTextView mEmail;
	private AutoCompleteTextView mPassword;

	private PopMenuDialog mPopMenuDialog;

	/**
	 * Same object as this. The listener and inner tasks use it as their Context and for
	 * overridePendingTransition.
	 */
	private Activity mContext;
	/**
	 * Set in onCreate and read by LoginAsyncTask, so the login task must not start before onCreate
	 * has run.
	 */
	private String mLoginUrl;

	private Dialog mCustomDialog;
	
	private Button mForgetDialogCancelBtn;
	private Button mForgetDialogResetBtn;
	private EditText  mForgetEmail;
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		FentanexApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_loginway);

		// The connection must be initialised before getConnectionRepository is read on the next
		// line. The click and result handlers depend on that repository.
		OtherOauthUtil.initConnection(this);
		mConnectionRepository = OtherOauthUtil.getConnectionRepository();

		mContext = this;

		mLoginUrl = "https://www.app-server.example/api/v1/login/";

		mFacebookBtn = (ImageButton)findViewById(R.id.common_signwidget_facebookBtn);
		mLinkedinBtn = (ImageButton)findViewById(R.id.common_signwidget_linkedinBtn);
		mTwitterBtn = (ImageButton)findViewById(R.id.common_signwidget_twitterBtn);
		mSigninBtn = (Button)findViewById(R.id.activity_loginway_signinBtn);
		mForgetpwBtn = (TextView)findViewById(R.id.activity_loginway_forgetpwBtn);

		mEmail = (AutoCompleteTextView)findViewById(R.id.activity_loginway_email);
		
		// Email suggestions come from SystemUtil.getAccount and are copied into a new list for the
		// adapter. An empty result just means no suggestions.
		List<String> mArrayList = new ArrayList<String>();
		mArrayList.addAll(SystemUtil.getAccount(mContext));
		ConcatAdapter concatAdapter = new ConcatAdapter(mContext, 0, mArrayList);
		
		mEmail.setAdapter(concatAdapter);
		// Android raises a threshold of zero or less to 1, so suggestions appear once one
		// character is typed.
		mEmail.setThreshold(0);  
		mEmail.setDrawingCacheEnabled(false);
		mEmail.setDropDownBackgroundResource(R.color.white);
		mEmail.setLinkTextColor(2131492995);
		
		mPopMenuDialog = new PopMenuDialog(mContext, true);

		mPassword = (AutoCompleteTextView)findViewById(R.id.activity_loginway_password);

		mHeadBack = (ImageView)findViewById(R.id.referheadbar_backBtn);

		mCreateAccountBtn = (TextView)findViewById(R.id.activity_loginway_createAccount);
		
		// Show the back button in the title bar
		ArrayList<View> mList = new ArrayList<View>();
		// ViewUtil.showTitleBar pairs views with drawable ids by position. This list and
		// drawableIds must stay the same length and order.
		mList.add(mHeadBack);

		ArrayList<Integer> drawableIds = new ArrayList<Integer>();
		drawableIds.add(R.drawable.common_button_back);
		ViewUtil.showTitleBar(mList, drawableIds);
		
		((TextView)findViewById(R.id.referheadbar_title)).setText(getString(R.string.widget_loginway_title));
		mCreateAccountBtn.setText(ViewUtil.getSpannableString(getResources().getString(R.string.fentanex_Connect_loginway_create_account_hint)));
		mForgetpwBtn.setText(ViewUtil.getSpannableString(getResources().getString(R.string.forget_password_hint)));

		// One shared listener handles every button and dispatches on view id. The reset dialog's
		// buttons are registered with it later, in showCustomDia.
		mCreateAccountBtn.setOnClickListener(mButtonClickListener);
		mFacebookBtn.setOnClickListener(mButtonClickListener);
		mLinkedinBtn.setOnClickListener(mButtonClickListener);
		mTwitterBtn.setOnClickListener(mButtonClickListener);
		mSigninBtn.setOnClickListener(mButtonClickListener);
		mForgetpwBtn.setOnClickListener(mButtonClickListener);
		mHeadBack.setOnClickListener(mButtonClickListener);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 1, 2 and 3 are the Facebook, Twitter and LinkedIn OAuth launches from the
		// listener. For these, the returned code is replaced by Constant.ACTIVITY_RESULT_CODE, so
		// whether the RESULT_OK branch runs depends on that constant, not on what the OAuth
		// activity returned.
		if(requestCode == 1 || requestCode == 2 || requestCode == 3){
			resultCode = Constant.ACTIVITY_RESULT_CODE;
		}

		if (resultCode == RESULT_OK) {
			mProgressDialog = new LoadingProgressDialog(mContext);
			mProgressDialog.show(mContext.getResources().getString(R.string.common_signup_signing_id), true);

			// Each case reads the primary connection the OAuth activity stored in the repository,
			// then runs the matching profile-fetch task, passing it the dialog shown above.
			switch (requestCode) {
			case 1:
				mFacebook = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(Facebook.class).getApi();
				new OtherOauthUtil.FetchFaceBookProfileTask(mFacebook, mContext, mProgressDialog).execute();
				break;
			case 2:
				mTwitter = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(Twitter.class).getApi();
				new OtherOauthUtil.FetchTwitterProfileTask(mTwitter, mContext, mProgressDialog).execute();
				break;
			case 3:
				mLinkedin = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(LinkedIn.class).getApi();
				new OtherOauthUtil.FetchLinkedinProfileTask(mLinkedin, mContext, mProgressDialog).execute();
				break;

			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			Log.d("onActivityResult ", "cancel");
		}
	}

	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A fresh dialog and intent are made for every click, even for buttons that use
			// neither.
			mProgressDialog = new LoadingProgressDialog(mContext);
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.activity_loginway_signinBtn:

				if ( ViewUtil.VerifyFormat(mEmail, "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+",  ErrorConstant.EMAIL_FORMAT, false, ErrorConstant.EMAIL_REQUIRED)
						&& ViewUtil.VerifyFormat(mEmail, "[\\S\\s]{0,75}", ErrorConstant.EMAIL_FORMAT_LENGTH, false, ErrorConstant.EMAIL_REQUIRED) ){

					// An empty password stops here with a toast, before any request is built.
					if (!StringUtil.hasText(mPassword.getText().toString())) {
						Toast.makeText(FentanexApplication.getInstance().getApplicationContext(), ErrorConstant.PWD_REQUIRED, Toast.LENGTH_LONG).show();
						return;
					}

					UserModel user = new UserModel();
					user.setLoginName(mEmail.getText().toString());
					user.setPwd(mPassword.getText().toString());
					// The task runs asynchronously. The progress dialog below is shown right after
					// it is started and is cancelled by LoginAsyncTask on failure or by
					// UserAsyncTask.
					new LoginAsyncTask().execute(user);

					mProgressDialog = new LoadingProgressDialog(mContext);
					mProgressDialog.show(mContext.getResources().getString(R.string.common_signup_signing_id), true);

				}

				break;
			case R.id.activity_loginway_forgetpwBtn:
				showCustomDia();
				break;
			case R.id.activity_loginway_createAccount:
				intent.setClass(mContext, RegisterAccountActivity.class);
				startActivity(intent);
				mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.common_signwidget_facebookBtn:
				// If a stored Facebook connection exists, the profile is fetched directly. If not,
				// the OAuth activity is started with request code 1, which onActivityResult maps
				// back to Facebook.
				if (OtherOauthUtil.isFacebookConnected(mConnectionRepository)) {
					mProgressDialog.show(mContext.getResources().getString(R.string.common_signup_signing_id), true);
					mFacebook = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(Facebook.class).getApi();
					new OtherOauthUtil.FetchFaceBookProfileTask(mFacebook, mContext, mProgressDialog).execute();
				} else {
					intent.setClass(mContext, FacebookWebOAuthActivity.class);
					intent.putExtra("request_class_name", CLASS_NAME);
					startActivityForResult(intent, 1);
				}

				break;
			case R.id.common_signwidget_linkedinBtn:

				// Same pattern as Facebook, but LinkedIn uses request code 3.
				if (OtherOauthUtil.isLinkedinConnected(mConnectionRepository)) {
					mProgressDialog.show(mContext.getResources().getString(R.string.common_signup_signing_id), true);
					mLinkedin = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(LinkedIn.class).getApi();
					new OtherOauthUtil.FetchLinkedinProfileTask(mLinkedin, mContext, mProgressDialog).execute();
				} else {
					intent.setClass(mContext, LinkedinWebOAuthActivity.class);
					intent.putExtra("request_class_name", CLASS_NAME);
					startActivityForResult(intent, 3);
				}

				break;
			case R.id.common_signwidget_twitterBtn:
				// Same pattern again; Twitter uses request code 2.
				if (OtherOauthUtil.isTwitterConnected(mConnectionRepository)) {
					mProgressDialog.show(mContext.getResources().getString(R.string.common_signup_signing_id), true);
					mTwitter = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(Twitter.class).getApi();
					new OtherOauthUtil.FetchTwitterProfileTask(mTwitter, mContext, mProgressDialog).execute();
				} else {
					intent.setClass(mContext, TwitterWebOAuthActivity.class);
					intent.putExtra("request_class_name", CLASS_NAME);
					startActivityForResult(intent, 2);
				}

				break;
			case R.id.referheadbar_backBtn:
				// Back in the title bar returns to LoginActivity and finishes this screen, the
				// same as the hardware back key in onKeyDown.
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				finish();
				mContext.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.pw_dialog_cancelbtn:
				mCustomDialog.cancel();
			
				break;
			case R.id.pw_dialog_resetbtn:
				
				// The reset email goes through the same two checks as sign-in. The trimmed text is
				// sent, and the dialog closes as soon as the request starts, before any reply
				// arrives.
				if ( ViewUtil.VerifyFormat(mForgetEmail, "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+",  ErrorConstant.EMAIL_FORMAT, false, ErrorConstant.EMAIL_REQUIRED)
						&& ViewUtil.VerifyFormat(mForgetEmail, "[\\S\\s]{0,75}", ErrorConstant.EMAIL_FORMAT_LENGTH, false, ErrorConstant.EMAIL_REQUIRED) ){
				
					new ReSetPwdAsyncTask().execute(mForgetEmail.getText().toString().trim());
					mCustomDialog.cancel();
				}
			
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each call builds a new dialog and replaces mCustomDialog and the three dialog field
	 * references. The reset and cancel cases in the listener work on the most recent one.
	 */
	private void showCustomDia(){
		mCustomDialog = new Dialog(this,R.style.Dialog_Fullscreen);

		View dialogView = LayoutInflater.from(this).inflate( R.layout.widget_reset_dialog, null);
		
		mForgetDialogCancelBtn = (Button) dialogView.findViewById(R.id.pw_dialog_cancelbtn);
		mForgetDialogResetBtn = (Button) dialogView.findViewById(R.id.pw_dialog_resetbtn);
		mForgetEmail = (EditText) dialogView.findViewById(R.id.pw_dialog_email);
		
		mForgetDialogCancelBtn.setOnClickListener(mButtonClickListener);
		mForgetDialogResetBtn.setOnClickListener(mButtonClickListener);

		// The content view is set after show(). Its views are already bound to the fields above,
		// so the listener can read mForgetEmail.
		mCustomDialog.show();
		mCustomDialog.setContentView(dialogView);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the back key this opens LoginActivity and finishes with a reverse slide. The method
		// returns false for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			finish();
			mContext.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		} 
		return false;
	}

	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}
	
	/***************************** Asynctask******************************/
	private class LoginAsyncTask extends BaseAsyncTask {

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			// The base-class onStart and onFinish hooks are called with the same URL before and
			// after the request.
			super.onStart(mLoginUrl);
			// params[0] is the UserModel built from the email and password fields.
			return HttpRequest.loginByPwd(mLoginUrl, params[0]);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(mLoginUrl);
			// A "success" msg is expected to carry a "data" list whose first map holds "user_id".
			// That id starts the profile request. On any other msg, "fail_msg" is shown and the
			// dialog is dismissed.
			if ("success".equals(result.get("msg"))) {
				List<Map<String, Object>> dataList = (List<Map<String, Object>>)result.get("data");
				new UserAsyncTask().execute(dataList.get(0).get("user_id"));
			} else {
				mProgressDialog.cancel();
				Toast.makeText(getApplicationContext(), result.get("fail_msg").toString(),Toast.LENGTH_LONG).show();
			}
		}
	}

	private class ReSetPwdAsyncTask extends BaseAsyncTask{

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {

			HashMap<String,String> parms=new HashMap<String,String>();
			// The single parameter is the trimmed email from the reset dialog, sent as the "email"
			// field of a JSON post.
			parms.put("email", String.valueOf(params[0]));

			return HttpRequest.postJson( "https://www.app-server.example/api/v1/users/send-password-reset/" , parms);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			// Only a toast reports the outcome, since the dialog was already closed when the task
			// started.
			if("success".equals(result.get("msg"))){
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.pw_reset_hint), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getApplicationContext(), result.get("fail_msg").toString(), Toast.LENGTH_LONG).show();
			}
		}
	}

	private class UserAsyncTask extends BaseAsyncTask {

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart("https://www.app-server.example/api/v1/users/{id}/");
			// params carries the user_id from the login response and is passed along with the
			// "{id}" template URL. The parsed users are expected under "obj".
			return HttpRequest.getJson("https://www.app-server.example/api/v1/users/{id}/", UserModel.class, params);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish("https://www.app-server.example/api/v1/users/{id}/");

			// Cancelled before checking the result, so the spinner closes whether the fetch
			// succeeded or failed.
			mProgressDialog.cancel();

			if ("success".equals(result.get("msg"))) {

				//Clear login hisroty
				FentanexApplication.getInstance().removeHomeActivity();
				
				Intent login_intent = new Intent();
				login_intent.setClass(LoginWayActivity.this, DashboardActivity.class);
				// NEW_TASK together with CLEAR_TASK starts the dashboard in a fresh task and
				// removes the existing activities from it.
				login_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

				SharedPreferences configuration = FentanexApplication.getInstance().getSharedPreferences("configuration", Activity.MODE_PRIVATE);
				SharedPreferences.Editor configDataEditor = configuration.edit();

				UserModel user = ((List<UserModel>)result.get("obj")).get(0);

				// Keys are built as "user_id" plus the id. For id 42, current_user_id becomes
				// "user_id42", a key "user_id42" is stored with the same value, and the profile
				// goes into a separate preferences file also named "user_id42".
				configDataEditor.putString("current_user_id", "user_id" + user.getId());
				configDataEditor.putString("user_id" + user.getId(), "user_id" + user.getId());

				configDataEditor.putBoolean("sign_out", false);
				configDataEditor.putBoolean("first", false);

				configDataEditor.putBoolean("authentication", true);
				// Written synchronously so the flags are stored before the dashboard starts.
				configDataEditor.commit();

				SharedPreferences fentanexData = getSharedPreferences("user_id" + user.getId(), Activity.MODE_PRIVATE);
				SharedPreferences.Editor dataEditor = fentanexData.edit();
				// The user bean is turned into a map and each entry is written to that user's own
				// preferences file.
				BeanUtil.mapToSharedPreferences(dataEditor, BeanUtil.javabeanToMap(user));

				login_intent.putExtra("current_user_id", user.getId());

				startActivity(login_intent);
				mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

				// finish() after startActivity removes this screen so back does not return to it.
				finish();

			} else {
				Toast.makeText(getApplicationContext(), result.get("fail_msg").toString(),Toast.LENGTH_LONG).show();
			}
		}
	}
}
