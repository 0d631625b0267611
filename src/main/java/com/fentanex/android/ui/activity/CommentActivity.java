package com.fentanex.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.ui.fragment.CommentFragment;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Hosts CommentFragment, the comments of the video named by extra "id".
 */
public class CommentActivity extends FragmentActivity {

    private CommentFragment mFragment;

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
        mFragment = new CommentFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment)
                .commit();
    }
}
