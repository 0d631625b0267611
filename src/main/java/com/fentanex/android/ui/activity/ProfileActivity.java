package com.fentanex.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.ui.fragment.ProfileFragment;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Hosts ProfileFragment, the own profile ("authority" 1) or another user's ("user").
 */
public class ProfileActivity extends FragmentActivity {

    private ProfileFragment mFragment;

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
        setContentView(R.layout.activity_fragment_host);
        // Added into a container view: the fragment builds no view without a container, and it
        // reads everything from this activity's intent.
        mFragment = new ProfileFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment)
                .commit();
    }

    /**
     * Every way out returns result code 9 with the viewed user's follow status (0 not followed,
     * 1 followed, -1 unknown), which SelectVideoActivity reads for its follow button.
     */
    @Override
    public void finish() {
        setResult(9, new Intent().putExtra("follow_status", mFragment.getFollowStatus()));
        super.finish();
    }
}
