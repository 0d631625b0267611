/*
 * Edits the signed-in user's profile: the screen is filled from a user object passed in the
 * launching intent, and the check button validates each field. It then copies the values into a
 * separate edit object and sends them to the server in a background PUT. Only when the server
 * reports success are the edits copied onto the original user, written to that user's preferences
 * file and returned to the caller as the activity result. On failure the original user is left
 * untouched and the server's message is shown.
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.LoadingProgressDialog;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileEditActivity extends Activity{
	private ImageView mHead_back;
	private ImageView mHead_check;
	private UserModel mUser;
	/**
	 * Staging copy of the edited values; it is copied into mUser only after the server confirms
	 * the update, so a failed request leaves mUser unchanged.
	 */
	private UserModel mUserEdit = new UserModel();
	private TextView mTitle;
	private TextView mNickname;
	private TextView mFirstname;
	private TextView mLastname;
	private TextView mEmail;
	private TextView mPhone;
	private TextView mWebsite;
	private ViewUtil.MyEditText mBio;
	private RadioGroup mRadioGroup;
	private LoadingProgressDialog mProgressDialog;
	private Activity mContext;
	/**
	 * The website field is shown without this prefix and saved with it; see dealWithWebSite and
	 * the save step in check_listener.
	 */
	private String strBegin = "http://";
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the analytics tracker sees when this screen is
		// visible.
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
		// Registers this activity with the application object's activity list.
		FentanexApplication.getInstance().addActivity(this);
		setContentView(R.layout.cpy_edit_profile_view);
		mContext = this;
		//create button for back
		mHead_back = (ImageView) this.findViewById(R.id.head_back);
		mHead_check = (ImageView) this.findViewById(R.id.head_check);
		ArrayList<View> mList = new ArrayList<View>();
		mList.add(mHead_back);
		mList.add(mHead_check);
		ArrayList<Integer> drawableIds = new ArrayList<Integer>();
		drawableIds.add(R.drawable.btn_cpy_back_selector);
		drawableIds.add(R.drawable.btn_cpy_check_selector);
		// Views and drawables are paired by position, so both lists must keep the same order: back
		// first, then check.
		ViewUtil.showTitleBar(mList, drawableIds);
		//set title for head
		((TextView)findViewById(R.id.head_title)).setText(this.getString(R.string.txt_title_edit_profile));
		mHead_back.setOnClickListener(back_listener);
		mHead_check.setOnClickListener(check_listener);
		mNickname = (TextView)findViewById(R.id.nick_name);
		mFirstname = (TextView)findViewById(R.id.first_name);
		mLastname = (TextView)findViewById(R.id.last_name);
		mEmail = (TextView)findViewById(R.id.email);
		mPhone = (TextView)findViewById(R.id.phone);
		mWebsite = (TextView)findViewById(R.id.website);
		mTitle = (TextView)findViewById(R.id.title);
		// The bio editor is built in code instead of being looked up from the layout like the
		// other fields.
		mBio = new ViewUtil.MyEditText(this);
		
		mRadioGroup = (RadioGroup)findViewById(R.id.radioGroup1);
		//get the user passed in the intent
		Intent intent = getIntent();
		// The caller must supply the user under the "user" key, because its id is later used to
		// build the update URL.
		mUser = (UserModel) intent.getSerializableExtra("user");
		BeanUtil.removeNUllOfJavaBean(mUser);
		
		//set information
		setShow(this.mUser);
	}
	
	private View.OnClickListener back_listener = new View.OnClickListener(){
		public void onClick(View v){
			ProfileEditActivity.this.finish();
		}
	};
	
	private View.OnClickListener check_listener = new View.OnClickListener(){
		public void onClick(View v){
			// The checks run left to right and stop at the first that fails. Website, email and
			// phone are checked twice, once for format and once for length, and each failure uses
			// its own error constant.
			if(ViewUtil.VerifyFormat(
					mNickname,
					"[\\S\\s]{0,30}",
					ErrorConstant.NICK_NAME_LEN, true,
					null)
			&& ViewUtil.VerifyFormat(
					mLastname,
					"[\\S\\s]{0,30}",
					ErrorConstant.LAST_NAME_LEN, true,
					null)
			&& ViewUtil.VerifyFormat(
					mFirstname,
					"[\\S\\s]{0,30}",
					ErrorConstant.FIRST_NAME_LEN, true,
					null)
			&& ViewUtil.VerifyFormat(
					mTitle,
					"[\\S\\s]{0,50}",
					ErrorConstant.TITLE_LEN, true,
					null)
			&&ViewUtil.VerifyFormat(
					mWebsite,
					"([a-zA-z]+://){0,1}[^\\s]*",
					ErrorConstant.WEBSITE_FORMAT, true,
					null)
			&&ViewUtil.VerifyFormat(
					mWebsite,
					"[\\S\\s]{0,200}",
					ErrorConstant.WEBSITE_FORMAT, true,
					null)
			&&ViewUtil.VerifyFormat(
					mEmail,
					"[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+",
					ErrorConstant.EMAIL_FORMAT, true,
					null)
			&& ViewUtil.VerifyFormat(
					mEmail,
					"[\\S\\s]{0,75}",
					ErrorConstant.EMAIL_FORMAT_LENGTH, true,
					null)
			&& ViewUtil.VerifyFormat(
					mPhone,
					"[0-9\\-]{0,30}",
					ErrorConstant.PHONE_FORMAT, true,
					null)
					&& ViewUtil.VerifyFormat(
							mPhone,
							"[\\S\\s]{0,30}",
							ErrorConstant.PHONE_FORMAT, true,
							null)){
				mUserEdit.setNickName(mNickname.getText().toString());
				mUserEdit.setFirstName(mFirstname.getText().toString());
				mUserEdit.setLastName(mLastname.getText().toString());
				mUserEdit.setEmail(mEmail.getText().toString());
				String website = dealWithWebSite(mWebsite.getText().toString());
				if(website.length() == 0){
					mUserEdit.setWebsite("");
				}
				else{
					mUserEdit.setWebsite(website.indexOf("://") != -1 ? website : strBegin+website);
				}
				mUserEdit.setBio(mBio.getText().toString());
				mUserEdit.setPhone(mPhone.getText().toString());
				mUserEdit.setTitle(mTitle.getText().toString());
				// Gender is stored as "F" or "M", or null when neither button is checked.
				if(mRadioGroup.getCheckedRadioButtonId() == R.id.female){
					mUserEdit.setGender("F");
				}
				else if(mRadioGroup.getCheckedRadioButtonId() == R.id.male){
					mUserEdit.setGender("M");
				}	
				else{
					mUserEdit.setGender(null);
				}			
				
				// mUserEdit becomes params[0] in doInBackground.
				new ProfileEidtAysncTask().execute(mUserEdit);
				mProgressDialog = new LoadingProgressDialog(mContext);
				mProgressDialog.show(mContext.getResources().getString(R.string.txt_progress_edit),
						true);
			}
		}
	};

	//edit profile
	private class ProfileEidtAysncTask extends BaseAsyncTask{

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			String strHttpUrl = "http://www.service.example/api/v1/users/{id}/";
			super.onStart(strHttpUrl);
			// Sends the edit object as a PUT, with the user's id filling the {id} part of the URL.
			return HttpRequest.put(strHttpUrl, params[0], mUser.getId().toString());
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			String strHttpUrl = "http://www.service.example/api/v1/users/{id}/";
			super.onFinish(strHttpUrl);
			// The dialog is cancelled before the result is inspected, so it closes on both success
			// and failure.
			mProgressDialog.cancel();
			// Success is decided only by the "msg" entry being the string "success".
			if("success".equals(result.get("msg"))){
				mUser.setNickName(mUserEdit.getNickName());
				mUser.setFirstName(mUserEdit.getFirstName());
				mUser.setLastName(mUserEdit.getLastName());
				mUser.setEmail(mUserEdit.getEmail());
				mUser.setGender(mUserEdit.getGender());
				mUser.setWebsite(mUserEdit.getWebsite());
				mUser.setTitle(mUserEdit.getTitle());
				mUser.setPhone(mUserEdit.getPhone());
				mUser.setBio(mUserEdit.getBio());
				
				SharedPreferences fentanexData = getSharedPreferences("configuration", Context.MODE_PRIVATE);
				// The preferences file is named by the stored current user id, or by the literal
				// "current_user_id" when that key is absent.
				SharedPreferences userData = getSharedPreferences(
						fentanexData.getString("current_user_id", "current_user_id"),
						Context.MODE_PRIVATE);
				SharedPreferences.Editor userEditor = userData.edit();
				BeanUtil.mapToSharedPreferences(userEditor,
						BeanUtil.javabeanToMap(mUser));
				
				Intent intent = new Intent();
				intent.putExtra("user", mUser);
				// Hands the updated user back to the launching activity, which can read it from
				// the "user" extra.
				setResult(RESULT_OK, intent);
				finish();
			}
			else{
				// On failure the map is expected to hold a "fail_msg" entry; it is shown as a
				// short toast and the screen stays open.
				Toast.makeText(getApplicationContext(),
						result.get("fail_msg").toString(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/*
	 * deal with the format of the website
	 */
	private String dealWithWebSite(String webSite){
		// Null or text-free input becomes "", which the save step turns into an empty website.
		if(!StringUtil.hasText(webSite)){
			return "";
		}
		
		if(webSite.indexOf(this.strBegin) == 0)
		{
			return webSite.substring(this.strBegin.length());
		}
		else
		{
			return webSite;
		}		
	}
	
	//set show information
	private void setShow(UserModel mUser){
		// Clears nulls again so that the setText calls below receive no null values.
		BeanUtil.removeNUllOfJavaBean(mUser);
		mNickname.setText(mUser.getNickName());
				
		mFirstname.setText(mUser.getFirstName());
		mLastname.setText(mUser.getLastName());	
		mEmail.setText(mUser.getEmail());
		mPhone.setText(mUser.getPhone());
		mBio.setText(mUser.getBio());
		mWebsite.setText(dealWithWebSite(mUser.getWebsite()));
		mTitle.setText(mUser.getTitle());
		// When the gender is neither "F" nor "M", no radio button is checked.
		if("F".equals(mUser.getGender())){
			mRadioGroup.check(R.id.female);
		}
		else if("M".equals(mUser.getGender())){
			mRadioGroup.check(R.id.male);
		}		
	}
}
