/*
 * Runs account sign-up: once the email and password pass their format checks, one background task
 * posts the form and an image path to the users endpoint. On success, a second task fetches the
 * created user's record. That record is saved into preferences, and the instrument sign-up screen
 * opens as the root of a new task. The progress dialog is shared by both tasks: it is shown on
 * submit, and cancelled either when the first request fails or when the second one finishes.
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.OtherOauthUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.LoadingProgressDialog;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterAccountActivity extends Activity {
	private static final String TAG = RegisterAccountActivity.class
			.getSimpleName();
	private Button mCreateAccountBtn;
	private ImageView mHeadBackBtn;
	private EditText mUserEmail, mUserPassword;
	private Activity mContext;
	private LoadingProgressDialog mProgressDialog;
	/**
	 * Assigned in onCreate; used as the POST target and as the key passed to the BaseAsyncTask
	 * start and finish hooks.
	 */
	private String mUrl;
	/**
	 * Sent twice: as the "img_path" multipart value and inside the UserModel built by getUserInfo.
	 */
	private String mUserImageUrl;
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.create_account:

				if (ViewUtil.VerifyFormat(mUserEmail,
						"[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+",
						ErrorConstant.EMAIL_FORMAT, false,
						ErrorConstant.EMAIL_REQUIRED)
						&& ViewUtil.VerifyFormat(mUserEmail,
								"[\\S\\s]{0,75}",
								ErrorConstant.EMAIL_FORMAT_LENGTH, false,
								ErrorConstant.EMAIL_REQUIRED)

						&& ViewUtil.VerifyFormat(mUserPassword,
								"\\S{6,16}", ErrorConstant.PWD_FORMAT,
								false, ErrorConstant.PWD_REQUIRED)) {
					// This map arrives in doInBackground as params[0] and is cast back to
					// Map<String, String> there.
					HashMap<String, String> imageParams = new HashMap<String, String>();
					imageParams.put("img_path", mUserImageUrl);
					new UserAsyncTask().execute(imageParams);
					// The dialog is assigned after execute, but onPostExecute runs on the UI
					// thread only after this handler returns, so both tasks find the field set
					// when they cancel it.
					mProgressDialog = new LoadingProgressDialog(mContext);
					mProgressDialog.show(mContext.getResources().getString(
							R.string.user_register_loading), true);
				}
				break;
			case R.id.image_header_backbtn:
				RegisterAccountActivity.this.finish();
				// Called after finish so that the closing screen slides out with the
				// left_in/right_out pair.
				mContext.overridePendingTransition(R.anim.left_in,
						R.anim.right_out);
				break;

			default:
				break;
			}
		}
	};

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

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in the application's activity list.
		FentanexApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_account);
		OtherOauthUtil.initConnection(this);
		mContext = this;
		mUrl = "https://www.musicapp.example/api/v1/users/";
		mUserEmail = (EditText) findViewById(R.id.user_email);
		mUserPassword = (EditText) findViewById(R.id.user_password);
		mCreateAccountBtn = (Button) findViewById(R.id.create_account);
		mHeadBackBtn = (ImageView) findViewById(R.id.image_header_backbtn);

		// The single back button is paired by position with its single icon in the parallel list.
		ArrayList<View> mList = new ArrayList<View>();
		mList.add(mHeadBackBtn);
		ArrayList<Integer> drawableIds = new ArrayList<Integer>();
		drawableIds.add(Integer.valueOf(R.drawable.icon_title_back));
		ViewUtil.showTitleBar(mList, drawableIds);

		TextView header_title = (TextView) findViewById(R.id.header_title_text);

		header_title.setText(getString(R.string.create_account));
		mHeadBackBtn.setOnClickListener(mButtonClickListener);
		mCreateAccountBtn.setOnClickListener(mButtonClickListener);

	}

	/**
	 * Reads the field text at the moment of the call, which happens inside the background task
	 * rather than at click time.
	 */
	private UserModel getUserInfo() {
		UserModel user = new UserModel();
		user.setImgPath(mUserImageUrl);
		user.setPwd(mUserPassword.getText().toString());
		user.setLoginName(mUserEmail.getText().toString());

		return user;

	}

	/**
	 * The back key finishes the screen with the same animation as the header button; false is
	 * returned for every key code.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			finish();
			mContext.overridePendingTransition(R.anim.left_in,
					R.anim.right_out);
		}
		return false;
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private class UserAsyncTask extends BaseAsyncTask {
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(mUrl);
			// The preference name is read from "configuration" under "current_user", falling back
			// to the literal "current_user". That named file is loaded as a map, and its "user_id"
			// value is passed to the second task.
			if ("success".equals(result.get("msg"))) {
				SharedPreferences preferences = getSharedPreferences(
						"configuration", MODE_PRIVATE);
				String user_id = preferences.getString(
						"current_user", "current_user");
				Map<String, Object> maps = BeanUtil.sharedPreferencesToMap(
						user_id, Context.MODE_PRIVATE);
				String id = maps.get("user_id").toString();
				new UserInfoAsyncTask().execute(id);
			} else {
				// On failure, the dialog is dismissed here, because the second task that would
				// otherwise cancel it never starts.
				mProgressDialog.cancel();
				Toast.makeText(getApplicationContext(),
						result.get("fail_msg").toString(),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(mUrl);
			return HttpRequest.postMultiValue(mUrl, getUserInfo(),
					(Map<String, String>) params[0]);

		}
	}

	private class UserInfoAsyncTask extends BaseAsyncTask {
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish("http://www.musicapp.example/api/v1/users/{id}/");
			// The dialog is cancelled before the branch, so both outcomes dismiss it.
			mProgressDialog.cancel();
			if ("success".equals(result.get("msg"))) {
				Intent login_intent = new Intent();
				login_intent.setClass(RegisterAccountActivity.this,
						SignUpInstrumentActivity.class);
				// With both flags, the instrument screen starts a fresh task, and this and earlier
				// activities leave the back stack.
				login_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);

				SharedPreferences configuration = FentanexApplication
						.getInstance().getSharedPreferences(
								"configuration",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor configDataEditor = configuration
						.edit();
				@SuppressWarnings("unchecked")
				UserModel user = ((List<UserModel>) result
						.get("obj")).get(0);
				// For id 42, "current_user_id" and the key "user_id42" both hold "user_id42",
				// which is also the name of the preference file written below.
				configDataEditor.putString("current_user_id", "user_id"
						+ user.getId());
				configDataEditor.putString("user_id" + user.getId(), "user_id"
						+ user.getId());
				configDataEditor.putBoolean("sign_out", false);
				configDataEditor.putBoolean("first", false);
				configDataEditor.putBoolean("authentication", true);
				configDataEditor.commit();

				SharedPreferences fentanexData = getSharedPreferences("user_id"
						+ user.getId(), Context.MODE_PRIVATE);
				SharedPreferences.Editor dataEditor = fentanexData.edit();
				// Copies the bean's properties into that user's own preference file through
				// BeanUtil.
				Map<String, Object> userMap = BeanUtil.javabeanToMap(user);
				BeanUtil.mapToSharedPreferences(dataEditor, userMap);

				// The same user also travels to the next screen as the serializable extra
				// "userInfo".
				Bundle bun = new Bundle();
				bun.putSerializable("userInfo", user);
				login_intent.putExtras(bun);
				startActivity(login_intent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						result.get("fail_msg").toString(),
						Toast.LENGTH_LONG).show();
			}

		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart("http://www.musicapp.example/api/v1/users/{id}/");
			return HttpRequest.getJson(
					"http://www.musicapp.example/api/v1/users/{id}/", UserModel.class,
					params);
		}

	}
}
