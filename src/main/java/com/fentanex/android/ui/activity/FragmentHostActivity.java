package com.fentanex.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Base of the activities that host one fragment. The fragment reads everything from this
 * activity's intent; it is added into a container view, as it builds no view without one.
 */
public abstract class FragmentHostActivity<F extends Fragment> extends FragmentActivity {

    protected F mFragment;

    /**
     * Called once in each onCreate; it must return a new, unattached fragment.
     */
    protected abstract F createFragment();

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop.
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
        // Assigned before the transaction so subclasses can reach mFragment once onCreate returns;
        // commit runs later, so the fragment's views may not exist yet.
        mFragment = createFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment)
                .commit();
    }
}
