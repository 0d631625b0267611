package com.fentanex.android.ui.activity;

import com.fentanex.android.api.SearchListener;
import com.fentanex.android.ui.fragment.FindUserFragment;

/**
 * Hosts FindUserFragment, the user search tab of FindVideoUserActivity.
 */
public class FindUserActivity extends FragmentHostActivity<FindUserFragment> implements SearchListener {

    @Override
    protected FindUserFragment createFragment() {
        // A new fragment each time the activity is created.
        return new FindUserFragment();
    }

    /**
     * Called by FindVideoUserActivity's search button with the typed keyword.
     */
    @Override
    public void handlerMessage(String query) {
        // Forwards the typed keyword unchanged; the fragment runs the user search.
        mFragment.handlerMessage(query);
    }
}
