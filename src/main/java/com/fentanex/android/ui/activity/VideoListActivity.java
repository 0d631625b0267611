package com.fentanex.android.ui.activity;

import android.os.Handler;

import com.fentanex.android.api.RefreshListener;
import com.fentanex.android.ui.fragment.VideoListFragment;

/**
 * Hosts VideoListFragment, the list of a user's own videos ("user_id", default the logged-in user);
 * a page of VideoGroupActivity or ProfilePublicDetailActivity.
 */
public class VideoListActivity extends FragmentHostActivity<VideoListFragment> implements RefreshListener {

    /**
     * Called once per onCreate; without "user_id" in the intent the fragment shows the logged-in
     * user.
     */
    @Override
    protected VideoListFragment createFragment() {
        return new VideoListFragment();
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
