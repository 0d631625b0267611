package com.fentanex.android.ui.activity;

import android.os.Handler;

import com.fentanex.android.api.RefreshListener;
import com.fentanex.android.ui.fragment.FollowingFragment;

/**
 * Hosts FollowingFragment, the users a user follows; a page of UserActivity or
 * ProfilePublicDetailActivity.
 */
public class FollowingActivity extends FragmentHostActivity<FollowingFragment> implements RefreshListener {

    /**
     * Called once per onCreate; the fragment gets no arguments and reads the user from this
     * activity's intent.
     */
    @Override
    protected FollowingFragment createFragment() {
        return new FollowingFragment();
    }

    /**
     * Called by the parent's refresh button; the fragment reloads and sends 1001 to handler when
     * done.
     */
    @Override
    public void handlerMessage(Handler handler) {
        // mFragment exists only after onCreate.
        mFragment.handlerMessage(handler);
    }
}
