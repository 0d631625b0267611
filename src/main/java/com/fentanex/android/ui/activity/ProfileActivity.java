package com.fentanex.android.ui.activity;

import android.content.Intent;

import com.fentanex.android.ui.fragment.ProfileFragment;

/**
 * Hosts ProfileFragment, the own profile ("authority" 1) or another user's ("user").
 */
public class ProfileActivity extends FragmentHostActivity<ProfileFragment> {

    /**
     * Called once per onCreate; the fragment reads "authority" or "user" from the intent.
     */
    @Override
    protected ProfileFragment createFragment() {
        return new ProfileFragment();
    }

    /**
     * Every way out returns result code 9 with the viewed user's follow status (0 not followed,
     * 1 followed, -1 unknown), which SelectVideoActivity reads for its follow button.
     */
    @Override
    public void finish() {
        // setResult must come before super.finish(), or the caller does not receive it.
        setResult(9, new Intent().putExtra("follow_status", mFragment.getFollowStatus()));
        super.finish();
    }
}
