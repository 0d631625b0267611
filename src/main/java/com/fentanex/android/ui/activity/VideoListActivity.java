package com.fentanex.android.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.RefreshListener;
import com.fentanex.android.ui.fragment.VideoListFragment;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Hosts VideoListFragment, the list of a user's own videos ("user_id", default the logged-in user);
 * a page of VideoGroupActivity or ProfilePublicDetailActivity.
 */
public class VideoListActivity extends FragmentActivity implements RefreshListener {

    private VideoListFragment mFragment;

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
        mFragment = new VideoListFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment)
                .commit();
    }

    /**
     * Called by the parent's refresh button; the fragment reloads and sends 1001 to handler when
     * done.
     */
    @Override
    public void handlerMessage(Handler handler) {
        mFragment.handlerMessage(handler);
    }
}
