/*
 * Login choice screen with three text buttons handled by one click listener that switches on the
 * view id. Join opens RegisterAccountActivity and keeps this screen in the back stack; look-around
 * opens DashboardActivity in a new task and finishes. Login either sends the user to
 * LoginWayActivity or, when the stored preferences show a non-first, not-signed-out session, runs
 * LoginAsyncTask. That task stores the auth state through BeanUtil.writeAuthInfo and moves to
 * DashboardActivity on success, or to LoginWayActivity with a toast of the failure message
 * otherwise.
 */
package com.fentanex.android.ui.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.util.BeanUtil;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;

public class LoginActivity extends AccountAuthenticatorActivity {

    private final String TAG = LoginActivity.class.getSimpleName();

    private Activity mContext;
    /**
     * Login endpoint set in onCreate; LoginAsyncTask reads it, which works because clicks can only
     * arrive after onCreate has run.
     */
    private String mOauthUrl;

    private TextView mLoginBtn, mLookaroundBtn, mJoinBtn;

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                // No finish here, so pressing back from registration returns to this screen.
                case R.id.button_join:
                    intent.setClass(mContext, RegisterAccountActivity.class);
                    startActivity(intent);
                    mContext.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    break;
                case R.id.button_login:
                    SharedPreferences sharedata = getSharedPreferences("configuration", Context.MODE_PRIVATE);
                    boolean sign = sharedata.getBoolean("sign_out", true);
                    boolean first = sharedata.getBoolean("first", true);

                    // Both keys default to true, so when either is missing or true the user is
                    // sent to choose a login method; background login runs only when both are
                    // stored as false.
                    if (sign || first) {
                        Intent login_intent = new Intent();
                        login_intent.setClass(LoginActivity.this, LoginWayActivity.class);
                        startActivity(login_intent);
                        finish();
                        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    } else {
                        new LoginAsyncTask().execute();
                    }
                    break;
                case R.id.button_lookaround:
                    intent.setClass(mContext, DashboardActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK starts the dashboard in a new task, and this screen
                    // is finished right after.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    mContext.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(LoginActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(LoginActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FentanexApplication.getInstance().addActivity(this);
        setContentView(R.layout.login);
        mContext = LoginActivity.this;
        mOauthUrl = "https://www.service-host.example/api/v1/login/";

        mLoginBtn = ((TextView) findViewById(R.id.button_login));
        mLookaroundBtn = ((TextView) findViewById(R.id.button_lookaround));
        mJoinBtn = ((TextView) findViewById(R.id.button_join));

        mLoginBtn.setOnClickListener(mButtonClickListener);
        mJoinBtn.setOnClickListener(mButtonClickListener);
        mLookaroundBtn.setOnClickListener(mButtonClickListener);

    }

    private class LoginAsyncTask extends BaseAsyncTask {

        @Override
        protected HashMap<String, Object> doInBackground(Object... params) {
            super.onStart(mOauthUrl);

            return HttpRequest.loginByOAuth(mOauthUrl, String.class);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> resMap) {
            super.onFinish(mOauthUrl);
            // A result map with no msg entry also fails this check and takes the failure branch.
            if ("success".equals(resMap.get("msg"))) {
                Log.d(TAG, resMap.get("obj").toString());

                Intent login_intent = new Intent();
                login_intent.setClass(LoginActivity.this, DashboardActivity.class);
                BeanUtil.writeAuthInfo(true);
                startActivity(login_intent);
                finish();
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            } else {
                // On failure the server's fail_msg is shown as a toast before switching to
                // LoginWayActivity, unlike the loading screen's task, which only logs it.
                Toast.makeText(mContext, resMap.get("fail_msg").toString(), Toast.LENGTH_SHORT).show();
                Log.d(TAG, resMap.get("fail_msg").toString());
                Intent login_intent = new Intent();
                BeanUtil.writeAuthInfo(false);
                login_intent.setClass(LoginActivity.this, LoginWayActivity.class);
                startActivity(login_intent);
                finish();
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }

        }

    }
}
