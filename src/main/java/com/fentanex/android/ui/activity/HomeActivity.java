package com.fentanex.android.ui.activity;

import android.os.Handler;

import com.fentanex.android.api.RefreshListener;
import com.fentanex.android.ui.fragment.WaterfallFragment;

/**
 * Hosts WaterfallFragment: the Dashboard's home tab, or a video feed page of VideoGroupActivity
 * or ProfilePublicDetailActivity (action com.fentanex.video.home with "url"); always embedded in
 * a parent.
 */
public class HomeActivity extends FragmentHostActivity<WaterfallFragment> implements RefreshListener {

    /**
     * Called once per onCreate; the fragment reads the action and "url" from this activity's
     * intent.
     */
    @Override
    protected WaterfallFragment createFragment() {
        return new WaterfallFragment();
    }

    /**
     * Called by the parent's refresh button; the fragment reloads and sends 1001 to handler when
     * done.
     */
    @Override
    public void handlerMessage(Handler handler) {
        // mFragment exists only after onCreate; the handler is passed on unchanged.
        mFragment.handlerMessage(handler);
    }
}
