/*
 * Runs the settings screen, which shows the app version and the link state of three social
 * accounts (LinkedIn, Facebook, Twitter). It also offers feedback, about, sign-out and a title-bar
 * popup menu. onCreate reads each account's link state from the shared connection repository into
 * three flags, and setStatus draws the buttons and icons from those flags. Tapping an account
 * either unlinks it at once or opens its OAuth screen. onActivityResult then updates the matching
 * flag and redraws. Navigation has two forms: when hosted inside a DashboardActivity parent it
 * switches that parent's tab, and when standalone it starts activities and finishes itself.
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.constant.Constant;
import com.fentanex.android.oauthv1.other.FacebookWebOAuthActivity;
import com.fentanex.android.oauthv1.other.LinkedinWebOAuthActivity;
import com.fentanex.android.oauthv1.other.TwitterWebOAuthActivity;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.OtherOauthUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.PopMenuDialog;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.facebook.connect.FacebookConnectionFactory;
import org.springframework.social.linkedin.connect.LinkedInConnectionFactory;
import org.springframework.social.twitter.connect.TwitterConnectionFactory;

public class SettingActivity extends Activity {

	/**
	 * Passed to each OAuth screen as the "request_class_name" extra.
	 */
	private final String CLASS_NAME = SettingActivity.class.getName();

	private Activity mContext;

	private ImageView mBack;
	private ImageView mSetting;
	private TextView mVersion;

	private Button mFeedBack;
	private Button mAbout;
	private Button mSignOut;
	private Button mLinkedinBtn;
	private Button mFacebookBtn;
	private Button mTwitterBtn;

	private ImageView mLinkedinImageView;
	private ImageView mFacebookImageView;
	private ImageView mTwitterImageView;

	/**
	 * The three factories are fetched again from OtherOauthUtil before each use, so these fields
	 * only cache the latest instance.
	 */
	private FacebookConnectionFactory mFaceBookConnectionFactory;
	private LinkedInConnectionFactory mLinkedinConnectionFactory;
	private TwitterConnectionFactory mTwitterConnectionFactory;

	private ConnectionRepository mConnectionRepository;

	/**
	 * True when this activity runs inside a parent; every navigation branch then casts getParent()
	 * to DashboardActivity, so any other parent type would throw ClassCastException.
	 */
	private boolean mHasParent;
	/**
	 * The three login flags drive setStatus. They are set in onCreate, cleared by the connect
	 * methods when unlinking, and set or cleared in onActivityResult.
	 */
	private boolean mHasLoginFacebook;
	private boolean mHasLoginLinkedin;
	private boolean mHasLoginTwitter;

	private ArrayList<String> mArrayListString = new ArrayList<String>();
	private Map<String, Object> mHashMap = new HashMap<String, Object>();

	private PopMenuDialog mPopMenuDialog;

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
		// Registers this activity with the application object.
		FentanexApplication.getInstance().addActivity(this);

		setContentView(R.layout.setting);

		if (getParent() != null) {
			mHasParent = true;
		}

		mContext = this;

		// initConnection must run before getConnectionRepository, because the repository and the
		// three isXConnected checks below read state it prepares.
		OtherOauthUtil.initConnection(mContext);
		mConnectionRepository = OtherOauthUtil.getConnectionRepository();
		mHasLoginFacebook = OtherOauthUtil
				.isFacebookConnected(mConnectionRepository);
		mHasLoginLinkedin = OtherOauthUtil
				.isLinkedinConnected(mConnectionRepository);
		mHasLoginTwitter = OtherOauthUtil
				.isTwitterConnected(mConnectionRepository);

		mSignOut = (Button) findViewById(R.id.view_other_btnsign);
		mAbout = (Button) findViewById(R.id.view_other_btnabout);
		mFeedBack = (Button) findViewById(R.id.view_other_btnfeedback);

		mBack = (ImageView) findViewById(R.id.titlebar_camera_back);
		mSetting = (ImageView) findViewById(R.id.titlebar_camera_setting);

		// The views and drawable ids are passed as two parallel lists in the same order: back,
		// then the function button.
		ArrayList<View> mList = new ArrayList<View>();
		mList.add(mBack);
		mList.add(mSetting);
		ArrayList<Integer> drawableIds = new ArrayList<Integer>();
		drawableIds.add(R.drawable.titlebar_camera_back_bg);
		drawableIds.add(R.drawable.titlebar_camera_function_bg);
		ViewUtil.showTitleBar(mList, drawableIds);

		((TextView) findViewById(R.id.titlebar_camera_title))
				.setText(getString(R.string.setting));

		// The row layouts and the small tag buttons wired later share one listener and map to the
		// same connect method.
		findViewById(R.id.view_other_llinkied)
				.setOnClickListener(clickListener);
		findViewById(R.id.view_other_ltwitter)
				.setOnClickListener(clickListener);
		findViewById(R.id.view_other_lfacebook)
				.setOnClickListener(clickListener);

		mBack.setOnClickListener(clickListener);
		mSetting.setOnClickListener(clickListener);
		mFeedBack.setOnClickListener(clickListener);
		mAbout.setOnClickListener(clickListener);
		mSignOut.setOnClickListener(clickListener);

		mHashMap = BeanUtil.getUserInfoByMap();

		// The popup's item clicks go to listener, whose positions 0 to 2 mean home, profile and
		// close.
		mPopMenuDialog = new PopMenuDialog(this, ViewUtil.setMenuItemAdapter(),
				0);
		mPopMenuDialog.setOnItemClickListener(listener);

		mLinkedinBtn = (Button) findViewById(R.id.linked_tag);
		mFacebookBtn = (Button) findViewById(R.id.facebook_tag);
		mTwitterBtn = (Button) findViewById(R.id.twitter_tag);

		mLinkedinImageView = (ImageView) findViewById(R.id.linkedin);
		mFacebookImageView = (ImageView) findViewById(R.id.fackbook);
		mTwitterImageView = (ImageView) findViewById(R.id.twitter);

		mVersion = (TextView) findViewById(R.id.view_personal_version);
		String ver = SystemUtil.getVersionName();

		// The version line is changed only when getVersionName returns text; otherwise the
		// layout's default text stays.
		if (StringUtil.hasText(ver)) {
			mVersion.setText(getResources().getString(R.string.setting_version)
					+ ver);
		}

		mLinkedinBtn.setOnClickListener(clickListener);
		mFacebookBtn.setOnClickListener(clickListener);
		mTwitterBtn.setOnClickListener(clickListener);

		// Must run after all buttons and image views are found, since setStatus dereferences each
		// of them.
		setStatus();

	}

	/**
	 * A linked account shows the "disconnected" label with the selected icon, and an unlinked one
	 * shows "connect" with the default icon. It reads only the flags, not the repository.
	 */
	private void setStatus() {
		if (mHasLoginLinkedin) {
			mLinkedinBtn.setText(getString(R.string.disconnected));
			mLinkedinImageView
					.setBackgroundResource(R.drawable.ic_linkedin_selected);
		} else {
			mLinkedinBtn.setText(getString(R.string.connect));
			mLinkedinImageView
					.setBackgroundResource(R.drawable.ic_linkedin_default);
		}

		if (mHasLoginFacebook) {
			mFacebookBtn.setText(getString(R.string.disconnected));
			mFacebookImageView
					.setBackgroundResource(R.drawable.ic_facebook_selected);
		} else {
			mFacebookBtn.setText(getString(R.string.connect));
			mFacebookImageView
					.setBackgroundResource(R.drawable.ic_facebook_default);
		}

		if (mHasLoginTwitter) {
			mTwitterBtn.setText(getString(R.string.disconnected));
			mTwitterImageView
					.setBackgroundResource(R.drawable.ic_twitter_selected);
		} else {
			mTwitterBtn.setText(getString(R.string.connect));
			mTwitterImageView
					.setBackgroundResource(R.drawable.ic_twitter_default);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// OAuth screens (request codes 1-3) always report the shared result code
		if ((requestCode == 1) || (requestCode == 2) || (requestCode == 3)) {
			resultCode = Constant.ACTIVITY_RESULT_CODE;
		}

		// For codes 1 to 3 the branch is decided by Constant.ACTIVITY_RESULT_CODE. A link is
		// recorded only if that value equals RESULT_OK (-1), and it is cleared if it equals
		// RESULT_CANCELED (0). The data intent is not read.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				mHasLoginFacebook = true;
				break;
			case 2:
				mHasLoginTwitter = true;
				break;
			case 3:
				mHasLoginLinkedin = true;
				break;
			default:
				break;
			}
			// The success toast shows for any RESULT_OK result, including request codes outside 1
			// to 3.
			Toast.makeText(mContext,
					mContext.getString(R.string.authorized_success),
					Toast.LENGTH_SHORT).show();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 1:
				mHasLoginFacebook = false;
				break;
			case 2:
				mHasLoginTwitter = false;
				break;
			case 3:
				mHasLoginLinkedin = false;
				break;
			default:
				break;
			}
		}

		// Redraws even when neither branch matched, so the UI always reflects the current flags
		// after any result.
		setStatus();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.titlebar_camera_back:
				// Inside the dashboard, back switches the parent to its home tab. Standalone, it
				// brings DashboardActivity forward with CLEAR_TOP and SINGLE_TOP (reusing an
				// existing instance), passes the home tab id, and closes this screen.
				if (mHasParent) {
					((DashboardActivity) getParent()).selectTab(
							R.id.home_button, true);
				} else {
					intent.setClass(SettingActivity.this,
							DashboardActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("id", R.id.home_button);
					intent.putExtra("TAG", 0);
					startActivity(intent);
					finish();
				}
				break;

			case R.id.titlebar_camera_setting:
				mPopMenuDialog.showAsDropDown(v);
				break;

			case R.id.view_other_btnfeedback:
				intent.setClass(SettingActivity.this, FeedBackActivity.class);
				// The action marks the child screen as opened from the hosted settings tab. Only
				// the standalone case finishes this activity, so a hosted tab is never closed.
				if (mHasParent) {
					intent.setAction("com.fentanex.setting.home");
				}
				startActivity(intent);
				if (!mHasParent) {
					finish();
				}
				break;

			case R.id.view_other_btnabout:
				intent.setClass(SettingActivity.this, AboutActivity.class);
				if (mHasParent) {
					intent.setAction("com.fentanex.setting.home");
				}
				startActivity(intent);
				if (!mHasParent) {
					finish();
				}
				break;

			case R.id.view_other_btnsign:
				// Sign-out first stops the upload service, addressed by action and restricted to
				// this package.
				stopService(new Intent("com.fentanex.android.service.UploadService").setPackage(getPackageName()));
				// These checks query the repository directly rather than the cached flags, so a
				// link made outside this screen is also removed.
				if (OtherOauthUtil.isFacebookConnected(mConnectionRepository)) {
					mFaceBookConnectionFactory = OtherOauthUtil
							.getFacebookConnectionFactory();
					OtherOauthUtil.disFaceBookConnect(mConnectionRepository,
							mFaceBookConnectionFactory);
				}

				if (OtherOauthUtil.isLinkedinConnected(mConnectionRepository)) {
					mLinkedinConnectionFactory = OtherOauthUtil
							.getLinkedinConnectionFactory();
					OtherOauthUtil.disLinkedinConnect(mConnectionRepository,
							mLinkedinConnectionFactory);
				}

				if (OtherOauthUtil.isTwitterConnected(mConnectionRepository)) {
					mTwitterConnectionFactory = OtherOauthUtil
							.getTwitterConnectionFactory();
					OtherOauthUtil.disTwitterConnect(mConnectionRepository,
							mTwitterConnectionFactory);
				}
				// Application data is cleared before LoginActivity starts and this screen
				// finishes.
				FentanexApplication.getInstance().clearData();
				intent.setClass(SettingActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;

			case R.id.view_other_llinkied:
			case R.id.linked_tag:
				connectLinked();
				break;

			case R.id.view_other_lfacebook:
			case R.id.facebook_tag:
				connectFacebook();
				break;

			case R.id.view_other_ltwitter:
			case R.id.twitter_tag:
				connectTwitter();
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 goes home the same way as the back button but without extras or flags.
			// Position 1 opens the profile with authority 1. Position 2 only closes the menu.
			switch (position) {
			case 0:
				if (mHasParent) {
					((DashboardActivity) getParent()).selectTab(
							R.id.home_button, true);
				} else {
					Intent homeintent = new Intent();
					homeintent.setClass(SettingActivity.this,
							DashboardActivity.class);
					startActivity(homeintent);
					finish();
				}
				break;
			case 1:
				Intent intent = new Intent();
				intent.putExtra("authority", 1);
				intent.setClass(SettingActivity.this, ProfileActivity.class);
				startActivity(intent);
				break;
			case 2:
				mPopMenuDialog.dismiss();
				break;
			default:
				break;
			}
			// Runs for every position, so the menu closes after any choice; the extra dismiss at
			// position 2 repeats it.
			mPopMenuDialog.dismiss();
		}
	};

	/**
	 * Acts as a toggle. When linked, it clears the flag and unlinks right away. When not linked,
	 * it starts the Twitter OAuth screen with request code 2 and leaves the flag unchanged until
	 * onActivityResult runs. The trailing setStatus therefore only changes the UI in the unlink
	 * case.
	 */
	private void connectTwitter() {
		mTwitterConnectionFactory = OtherOauthUtil
				.getTwitterConnectionFactory();

		if (mHasLoginTwitter) {
			mHasLoginTwitter = false;
			OtherOauthUtil.disTwitterConnect(mConnectionRepository,
					mTwitterConnectionFactory);
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, TwitterWebOAuthActivity.class);
			intent.putExtra("request_class_name", CLASS_NAME);
			startActivityForResult(intent, 2);
		}
		setStatus();
	}

	/**
	 * Same toggle for Facebook, using request code 1 for the OAuth screen.
	 */
	private void connectFacebook() {
		mFaceBookConnectionFactory = OtherOauthUtil
				.getFacebookConnectionFactory();

		if (mHasLoginFacebook) {
			mHasLoginFacebook = false;
			OtherOauthUtil.disFaceBookConnect(mConnectionRepository,
					mFaceBookConnectionFactory);
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, FacebookWebOAuthActivity.class);
			intent.putExtra("request_class_name", CLASS_NAME);
			startActivityForResult(intent, 1);
		}

		setStatus();
	}

	/**
	 * Same toggle for LinkedIn, using request code 3 for the OAuth screen.
	 */
	private void connectLinked() {
		mLinkedinConnectionFactory = OtherOauthUtil
				.getLinkedinConnectionFactory();

		if (mHasLoginLinkedin) {
			mHasLoginLinkedin = false;
			OtherOauthUtil.disLinkedinConnect(mConnectionRepository,
					mLinkedinConnectionFactory);
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, LinkedinWebOAuthActivity.class);
			intent.putExtra("request_class_name", CLASS_NAME);
			startActivityForResult(intent, 3);
		}

		setStatus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same rules as the title-bar back button: standalone, it returns to the
		// dashboard home tab and finishes; hosted, it switches the parent's tab.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!mHasParent) {
				Intent homeintent = new Intent();
				homeintent.setClass(SettingActivity.this,
						DashboardActivity.class);
				homeintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				homeintent.putExtra("id", R.id.home_button);
				homeintent.putExtra("TAG", 0);
				startActivity(homeintent);
				finish();
			} else {
				((DashboardActivity) getParent()).selectTab(R.id.home_button,
						true);
			}
		}

		// Returns true for every key code, so no key event reaches the default Activity handling.
		return true;
	}

}
