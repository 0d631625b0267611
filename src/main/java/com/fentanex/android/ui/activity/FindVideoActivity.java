package com.fentanex.android.ui.activity;

import com.fentanex.android.api.SearchListener;
import com.fentanex.android.ui.fragment.FindVideoFragment;

/**
 * Hosts FindVideoFragment, the video search tab of FindVideoUserActivity.
 */
public class FindVideoActivity extends FragmentHostActivity<FindVideoFragment> implements SearchListener {

    @Override
    protected FindVideoFragment createFragment() {
        // A new fragment each time the activity is created.
        return new FindVideoFragment();
    }

    /**
     * Called by FindVideoUserActivity's search button with the typed keyword.
     */
    @Override
    public void handlerMessage(String query) {
        // Forwards the typed keyword unchanged; the fragment runs the video search.
        mFragment.handlerMessage(query);
    }
}
