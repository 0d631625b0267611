package com.fentanex.android.ui.activity;

import android.os.Handler;

import com.fentanex.android.api.RefreshListener;
import com.fentanex.android.ui.fragment.FollowerFragment;

/**
 * Hosts FollowerFragment, the followers of a user ("user_id"); a page of UserActivity or
 * ProfilePublicDetailActivity.
 */
public class FollowerActivity extends FragmentHostActivity<FollowerFragment> implements RefreshListener {

    /**
     * Called once per onCreate; the fragment gets no arguments and reads "user_id" from this
     * activity's intent.
     */
    @Override
    protected FollowerFragment createFragment() {
        return new FollowerFragment();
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
