package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.constant.ComMsg;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Main screen: a bottom bar switching the Home, Videos, People and Setting tabs, each an embedded
 * child activity, and a record button. Extra "id" (a bar button id, or one sent for the same tab)
 * or else "TAG" (tab index) picks the tab; the children read "index" and the profile actions from
 * this activity's intent.
 */
public class DashboardActivity extends ActivityGroup {

    /**
     * Bar buttons by tab index: 0 Home, 1 Videos, 2 People, 3 Setting.
     */
    private static final int[] TAB_BUTTONS = {R.id.dashboard_home, R.id.dashboard_videos,
            R.id.dashboard_people, R.id.dashboard_setting};

    private TabHost mTabHost;
    private RadioGroup mRadioGroup;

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
        setContentView(R.layout.activity_dashboard);
        // The tabs run under the bottom bar and their lists keep this bottom margin, so it is set
        // before the first tab is created by addTab.
        ComMsg.HOME_BOTTOM_BAR_HEIGHT = getResources().getDimensionPixelSize(
                R.dimen.bottombar_height);

        mTabHost = (TabHost) findViewById(R.id.dashboard_tabhost);
        // setup with the local activity manager is needed before tabs whose content is an Intent
        // can be added.
        mTabHost.setup(getLocalActivityManager());
        mTabHost.addTab(mTabHost.newTabSpec("Home").setIndicator("Home")
                .setContent(new Intent(this, HomeActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec("Videos").setIndicator("Videos")
                .setContent(new Intent(this, VideoGroupActivity.class)));
        // UserActivity reads the viewed user from its own intent, not from this one.
        mTabHost.addTab(mTabHost.newTabSpec("People").setIndicator("People")
                .setContent(new Intent(this, UserActivity.class)
                        .putExtra("user_id", getIntent().getStringExtra("user_id"))));
        mTabHost.addTab(mTabHost.newTabSpec("Setting").setIndicator("Setting")
                .setContent(new Intent(this, SettingActivity.class)));

        mRadioGroup = (RadioGroup) findViewById(R.id.dashboard_bottom_bar);
        // Guests only look around the home tab (the other tabs read the signed-in user); its login
        // button shows in the bar's place.
        if (!HttpRequest.isLogin()) {
            // Hidden but still wired: selectTab checks its buttons even while the bar is gone.
            mRadioGroup.setVisibility(View.GONE);
        }
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // false because the button is already checked; checking it again would only fire
                // this listener once more.
                selectTab(checkedId, false);
            }
        });
        findViewById(R.id.dashboard_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RecordActivity always comes back by starting a new DashboardActivity with these
                // extras, so this one is finished.
                int tab = mTabHost.getCurrentTab();
                // The embedded activity of the current tab, whose sub-page is carried to
                // RecordActivity and back.
                Activity child = getCurrentActivity();
                Intent intent = new Intent(DashboardActivity.this, RecordActivity.class);
                intent.putExtra("TAG", tab);
                // Sent back as "id" so the new dashboard checks the same bar button.
                intent.putExtra("id", TAB_BUTTONS[tab]);
                // index restores the sub-page of Videos or People; the other tabs get 0.
                intent.putExtra("index", child instanceof VideoGroupActivity
                        ? ((VideoGroupActivity) child).getCurrentIndex()
                        : child instanceof UserActivity
                        ? ((UserActivity) child).getCurrentIndex() : 0);
                startActivity(intent);
                finish();
            }
        });
        // A missing "id" gives 0, which getTabIndex resolves through "TAG", defaulting to 0
        // (Home).
        selectTab(getIntent().getIntExtra("id", 0), true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The children read "index" and the action through getParent().getIntent().
        setIntent(intent);
        selectTab(intent.getIntExtra("id", 0), true);
    }

    /**
     * Shows the tab of viewId; checkButton also checks that tab's button in the bottom bar.
     */
    public void selectTab(int viewId, boolean checkButton) {
        int tab = getTabIndex(viewId);
        // The tab is set before the check, whose listener then selects the same tab again without
        // checking.
        mTabHost.setCurrentTab(tab);
        if (checkButton) {
            mRadioGroup.check(TAB_BUTTONS[tab]);
        }
    }

    /**
     * Maps the bar buttons and the ids other screens send as "id" to a tab; any other id (the
     * record flow sends 0 when it got none) falls back to the intent's "TAG".
     */
    private int getTabIndex(int viewId) {
        // Ids sent from other screens are mapped too, so each screen can pass its own button id as
        // "id".
        switch (viewId) {
            case R.id.dashboard_home:
            case R.id.tab_btn0:
            case R.id.home_button:
            case R.id.home_btn:
                return 0;
            case R.id.dashboard_videos:
            case R.id.title_btn_me:
            case R.id.tv_profile:
                return 1;
            case R.id.dashboard_people:
            case R.id.people_btn:
                return 2;
            case R.id.dashboard_setting:
                return 3;
            default:
                // The "TAG" of the current intent, which onNewIntent has already replaced.
                return getIntent().getIntExtra("TAG", 0);
        }
    }
}
