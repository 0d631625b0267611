/*
 * Splash screen that creates storage directories, sizes the logo relative to the screen, starts
 * the app's background service and fades in the loading layout. When the fade-in ends,
 * onAnimationEnd checks connectivity and the "first" and "sign_out" preferences and posts a code
 * to the handler, which picks the next screen. Code 1 opens DashboardActivity, 2 opens
 * LoginActivity, 3 shows a no-network toast and closes, and 0 starts LoginAsyncTask. That task
 * logs in in the background, records the auth state with BeanUtil.writeAuthInfo and moves to
 * DashboardActivity or LoginWayActivity. Each of these routes finishes this activity.
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.service.FentanexService;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.NetUtil;
import com.fentanex.android.util.ViewUtil;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.HashMap;

public class LoadingActivity extends Activity {

    private final String TAG = LoadingActivity.class.getSimpleName();

    private Activity mContext;
    private int mNetType;
    /**
     * Created on the main thread as the activity is constructed, so each message is handled on the
     * UI thread, where the screen changes below run.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Code 0 is only posted when onAnimationEnd read sign_out as false with a
                    // default of true, so the key exists and is false; this re-read therefore
                    // normally starts LoginAsyncTask, and the LoginWayActivity branch applies only
                    // if the value changed in between.
                    boolean sign = getSharedPreferences("configuration", Context.MODE_PRIVATE).getBoolean("sign_out", false);
                    if (sign) {
                        Intent loginWayIntent = new Intent(mContext, LoginWayActivity.class);
                        loginWayIntent.putExtra("", "");
                        startActivity(loginWayIntent);
                        finish();
                        mContext.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    } else {
                        new LoginAsyncTask().execute();
                    }
                    break;
                case 1:
                    // The bundle is empty, so the dashboard starts with no extras.
                    Bundle bundle = new Bundle();
                    Intent dashboardIntent = new Intent(mContext, DashboardActivity.class);
                    dashboardIntent.putExtras(bundle);
                    startActivity(dashboardIntent);
                    finish();
                    mContext.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    break;
                case 2:
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    loginIntent.putExtra("", "");
                    startActivity(loginIntent);
                    finish();
                    mContext.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    break;
                case 3:
                    // No network: shows the isnet string and closes this screen without moving on
                    // to another one.
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.isnet), Toast.LENGTH_SHORT).show();
                    mContext.finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(LoadingActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(LoadingActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FentanexApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.loading);
        mContext = LoadingActivity.this;

        // Creates the three directories whose paths come from ComMsg; mkdirs returns false without
        // throwing when they already exist, so running it on every launch changes nothing once
        // they are there.
        new File(ComMsg.SDCARD_DIR).mkdirs();
        new File(ComMsg.AVADIODATA_V).mkdirs();
        new File(ComMsg.AVADIODATA_P).mkdirs();

        RelativeLayout mLogoContainerLayout = (RelativeLayout) findViewById(R.id.logo_container);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mLogoContainerLayout.getLayoutParams();
        // Top margin is 7.5% of the screen height, truncated to int; on an 800 px tall screen that
        // is 60 px.
        mlp.setMargins(mlp.leftMargin, (int) (ViewUtil.getScreenHeight(mContext) * 0.075), mlp.rightMargin, mlp.bottomMargin);
        // Logo is 83.75% of the width by 34.875% of the height; a 480x800 screen gives 402x279 px
        // after truncation.
        RelativeLayout.LayoutParams mRLayoutParams = new RelativeLayout.LayoutParams(
                (int) (ViewUtil.getScreenWidth(mContext) * 0.8375), (int) (ViewUtil.getScreenHeight(mContext) * 0.34875));
        ((ImageView) findViewById(R.id.logo)).setLayoutParams(mRLayoutParams);

        // 打开service服务
        getApplication().startService(new Intent(mContext, FentanexService.class));

        RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.loading);
        Animation logoAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_in);
        mRelativeLayout.startAnimation(logoAnimation);
        logoAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mNetType = NetUtil.getNetWorkType(mContext);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Decision order: no network gives 3; otherwise a first launch gives 1 even when
                // signed out; otherwise signed out gives 2, else 0. Both preferences default to
                // true, so a fresh install with network goes straight to the dashboard.
                if (NetUtil.isInternetAvailable(mContext)) {
                    SharedPreferences sharedata = getSharedPreferences("configuration", Context.MODE_PRIVATE);
                    boolean sign = sharedata.getBoolean("sign_out", true);
                    boolean first = sharedata.getBoolean("first", true);

                    if (first) {
                        handler.sendEmptyMessage(1);
                    } else if (sign) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Same login flow as LoginActivity's task, but with a fixed endpoint and no toast on failure.
     */
    private class LoginAsyncTask extends BaseAsyncTask {

        @Override
        protected HashMap<String, Object> doInBackground(Object... params) {
            super.onStart("https://www.service-host.example/api/v1/login/");

            return HttpRequest.loginByOAuth("https://www.service-host.example/api/v1/login/", String.class);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> resMap) {
            super.onFinish("https://www.service-host.example/api/v1/login/");
            // Comparing from the literal means a result map with no msg entry also takes the
            // failure branch.
            if ("success".equals(resMap.get("msg"))) {
                Log.d(TAG, resMap.get("obj").toString());

                Intent login_intent = new Intent();
                login_intent.setClass(LoadingActivity.this, DashboardActivity.class);
                // Stores the success flag before leaving; the failure branch below stores false
                // instead.
                BeanUtil.writeAuthInfo(true);
                startActivity(login_intent);
                finish();
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            } else {
                Log.d(TAG, resMap.get("fail_msg").toString());
                Intent login_intent = new Intent();
                login_intent.setClass(LoadingActivity.this, LoginWayActivity.class);
                BeanUtil.writeAuthInfo(false);

                startActivity(login_intent);
                finish();
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }

        }

    }

}
