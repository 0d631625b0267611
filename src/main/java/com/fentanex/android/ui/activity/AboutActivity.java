/*
 * Displays the app's about screen, filling in the version line only when SystemUtil reports a
 * version name. The on-screen back button and the hardware back key both go through back(), which
 * first reopens SettingActivity unless the launching action is the dashboard one, then finishes.
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.SystemUtil;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows the app's name, version and description; leaving it reopens SettingActivity unless the
 * launching action was "com.fentanex.setting.home" (settings hosted as a dashboard tab).
 */
public class AboutActivity extends Activity {

    private String action;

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
        setContentView(R.layout.activity_about);
        // Kept from the launching intent so back() can choose where to return.
        action = getIntent().getAction();
        String ver = SystemUtil.getVersionName();
        // A missing or empty version name leaves the layout's own text in place.
        if (StringUtil.hasText(ver)) {
            ((TextView) findViewById(R.id.about_version)).setText(
                    getString(R.string.setting_version) + ver);
        }
        findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void back() {
        // A null action is not the dashboard one, so SettingActivity is reopened.
        if (!"com.fentanex.setting.home".equalsIgnoreCase(action)) {
            startActivity(new Intent(AboutActivity.this, SettingActivity.class));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            // Returning true consumes the key, so the default back handling does not finish the
            // screen without reopening settings.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
