package com.fentanex.android.ui.activity;

import com.fentanex.android.ui.fragment.InstrumentComposerSelectFragment;

/**
 * Hosts InstrumentComposerSelectFragment, which picks instruments or composers by the intent's
 * action and sets the result or updates the profile itself.
 */
public class InstrumentComposerSelectActivity extends FragmentHostActivity<InstrumentComposerSelectFragment> {

    /**
     * Called once per onCreate; the fragment reads the intent's action itself, so no arguments are
     * passed.
     */
    @Override
    protected InstrumentComposerSelectFragment createFragment() {
        return new InstrumentComposerSelectFragment();
    }
}
