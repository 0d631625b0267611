package com.fentanex.android.ui.activity;

import com.fentanex.android.ui.fragment.CommentFragment;

/**
 * Hosts CommentFragment, the comments of the video named by extra "id".
 */
public class CommentActivity extends FragmentHostActivity<CommentFragment> {

    @Override
    protected CommentFragment createFragment() {
        // The fragment shows the video named by the "id" extra of this activity's intent.
        return new CommentFragment();
    }
}
