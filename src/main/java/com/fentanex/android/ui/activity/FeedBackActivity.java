/*
 * Collects a one-of-six attitude and an optional comment, then posts them with the user id from a
 * background task. The two radio groups act as a single choice: picking in either one clears the
 * other, swaps the thumb images, and sets choice to 1–3 for like or 4–6 for unlike. Submit needs
 * either a choice or a non-empty comment. CommitAsyncTask posts the map; on a "success" msg it
 * clears the comment and leaves the screen, otherwise it toasts fail_msg. The header menu jumps to
 * the dashboard, the profile or the settings screen.
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.PopMenuDialog;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for sending a feedback attitude and/or comment; every way out (cancel, back, hardware
 * key, successful submit) reopens SettingActivity first unless the launching action was
 * "com.fentanex.setting.home".
 */
public class FeedBackActivity extends Activity {

    private static final String TAG = FeedBackActivity.class.getSimpleName();
    /**
     * True while the like group was the last one picked; each listener reads it to decide whether
     * the other group still holds a check that must be cleared.
     */
    private boolean mLikeFlag = false;
    private ImageView mHeadBackBtn;
    private ImageView mHeadSetBtn;
    private ImageView mFeedbackLikeBtn;
    private ImageView mFeedbackUnLikeBtn;
    private RadioGroup mGroupLike;
    private RadioGroup mGroupUnLike;
    private Button mCommit;
    private Button mCancel;
    private ViewUtil.MyEditText mComment;
    /**
     * Intent action from the launch; when it equals "com.fentanex.setting.home", ignoring case,
     * every exit only finishes instead of also starting SettingActivity.
     */
    private String action;
    private PopMenuDialog mPopMenuDialog;

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * Called when the activity is first created.
         */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        action = getIntent().getAction();
        mHeadBackBtn = (ImageView) findViewById(R.id.head_move_back_btn);
        mHeadSetBtn = (ImageView) findViewById(R.id.header_set_btn);
        ArrayList<View> mList = new ArrayList<View>();
        mList.add(mHeadBackBtn);
        mList.add(mHeadSetBtn);
        ArrayList<Integer> drawableIds = new ArrayList<Integer>();
        drawableIds.add(R.drawable.head_back);
        drawableIds.add(R.drawable.head_set_btn);
        ViewUtil.showTitleBar(mList, drawableIds);
        ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.feedback_title));
        mFeedbackLikeBtn = (ImageView) findViewById(R.id.feedback_like_btn);
        mFeedbackUnLikeBtn = (ImageView) findViewById(R.id.feedback_unlike_btn);
        mCommit = (Button) findViewById(R.id.feedback_submit_btn);
        mCancel = (Button) findViewById(R.id.feedback_cancel_btn);
        // This wraps the layout's comment field (edit_text_counter), so its text is what submit
        // reads.
        mComment = new ViewUtil.MyEditText(this);
        mGroupLike = (RadioGroup) findViewById(R.id.feedback_like_radiogroup);
        mGroupUnLike = (RadioGroup) findViewById(R.id.feedback_unlike_radiogroup);
        mHeadSetBtn.setOnClickListener(mButtonClickListener);
        mHeadBackBtn.setOnClickListener(mButtonClickListener);
        mCommit.setOnClickListener(mButtonClickListener);
        mCancel.setOnClickListener(mButtonClickListener);
        mGroupLike.setOnCheckedChangeListener(mGroupLikeCheckChangedListener);
        mGroupUnLike.setOnCheckedChangeListener(mGroupUnLikeCheckChangedListener);
        // Menu item clicks go to listener, which handles positions 0, 1 and 2.
        mPopMenuDialog = new PopMenuDialog(this, ViewUtil.setMenuItemAdapter(), 0);
        mPopMenuDialog.setOnItemClickListener(listener);
    }

    /**
     * Selected attitude: 0 means none, 1–3 come from the like group and 4–6 from the unlike group;
     * it is sent as "attitude" only when above 0.
     */
    private int choice = 0;
    private RadioGroup.OnCheckedChangeListener mGroupLikeCheckChangedListener = new RadioGroup.OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // clearCheck notifies the unlike listener synchronously, so it runs before the lines
            // below; it sees mLikeFlag still false and so does not clear this group back.
            if (!mLikeFlag) {
                mGroupUnLike.clearCheck();
            }
            // Set only after clearCheck, and the images are set after that, so the unlike
            // listener's image swap during the clear is overwritten here.
            mLikeFlag = true;
            mFeedbackLikeBtn.setImageResource(R.drawable.feedback_like_over);
            mFeedbackUnLikeBtn.setImageResource(R.drawable.feedback_unlike);

            // An id that matches none of the three cases leaves choice as it was.
            switch (checkedId) {
                case R.id.feedback_fun_like_btn:
                    choice = 1;
                    Log.d(TAG, "fun_to_use");
                    break;
                case R.id.feedback_charming_like_btn:
                    choice = 2;
                    Log.d(TAG, "charming");
                    break;
                case R.id.feedback_easy_like_btn:
                    choice = 3;
                    Log.d(TAG, "easy");
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener mGroupUnLikeCheckChangedListener = new RadioGroup.OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Mirrors the like listener: clears the like group only if it was last active, then
            // takes the flag; picks map to 4, 5 and 6.
            if (mLikeFlag) {
                mGroupLike.clearCheck();
            }
            mLikeFlag = false;
            mFeedbackLikeBtn.setImageResource(R.drawable.feedback_like);
            mFeedbackUnLikeBtn.setImageResource(R.drawable.feedback_unlike_over);

            switch (checkedId) {
                case R.id.feedback_unlike_frustrsating_btn:
                    choice = 4;
                    Log.d(TAG, "frustrsating");
                    break;
                case R.id.feedback_unlike_as_expected_btn:
                    choice = 5;
                    Log.d(TAG, "as_expected");
                    break;
                case R.id.feedback_unlike_not_bad_btn:
                    choice = 6;
                    Log.d(TAG, "not_bad");
                    break;
            }
        }
    };

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.header_set_btn:
                    mPopMenuDialog.showAsDropDown(v);
                    break;
                case R.id.feedback_cancel_btn:
                    // Cancel and the header back button take the same exit path.
                    if (!"com.fentanex.setting.home".equalsIgnoreCase(action)) {
                        startActivity(new Intent(FeedBackActivity.this, SettingActivity.class));
                    }
                    finish();
                    break;
                case R.id.head_move_back_btn:
                    if (!"com.fentanex.setting.home".equalsIgnoreCase(action)) {
                        startActivity(new Intent(FeedBackActivity.this, SettingActivity.class));
                    }
                    finish();
                    break;
                case R.id.feedback_submit_btn:
                    // Rejects only when both are missing; for example, choice 0 with comment "hi"
                    // passes and sends just comment and user_id.
                    if (choice <= 0 && mComment.getText().toString().length() <= 0) {
                        Toast.makeText(getBaseContext(), ErrorConstant.COMMENT_EMOTICON_REQUIRED, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Map<String, Object> map = new HashMap<String, Object>();
                    if (choice > 0) {
                        map.put("attitude", choice);
                    }
                    if (mComment.getText().toString().length() > 0) {
                        map.put("comment", mComment.getText().toString());
                    }
                    // user_id is always added, as the string form of the stored user info's "id"
                    // entry.
                    map.put("user_id", BeanUtil.getUserInfoByMap().get("id").toString());
                    // The post runs off the UI thread; the screen stays open until onPostExecute
                    // has the result.
                    new CommitAsyncTask().execute(map);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
            Intent intent;
            // Position 2 returns to settings, 1 opens the profile with authority 1, and 0 opens
            // the dashboard; each finishes this screen.
            switch (position) {
                case 2:
                    if ("com.fentanex.setting.home".equalsIgnoreCase(action)) {
                        finish();
                    } else {
                        startActivity(new Intent(FeedBackActivity.this, SettingActivity.class));
                        finish();
                    }
                    break;
                case 1:
                    intent = new Intent();
                    intent.putExtra("authority", 1);
                    intent.setClass(FeedBackActivity.this, ProfileActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 0:
                    intent = new Intent();
                    intent.setClass(FeedBackActivity.this, DashboardActivity.class);
                    intent.putExtra("id", R.id.home_btn);
                    intent.putExtra("TAG", 0);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing DashboardActivity in the task
                    // and drops the activities above it, instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                default:
                    break;
            }
            // Runs for every position, including those that match no case.
            mPopMenuDialog.dismiss();
        }
    };

    /**
     * Posts the feedback map as JSON and reports the outcome on the UI thread.
     */
    private class CommitAsyncTask extends BaseAsyncTask {

        @Override
        protected HashMap<String, Object> doInBackground(Object... params) {
            // The same URL is handed to onStart here and to onFinish once the result arrives,
            // bracketing the request for BaseAsyncTask.
            super.onStart("http://www.videoshare.example/api/v1/feedbacks/");
            // params[0] is the map built by the submit click; the returned map is what
            // onPostExecute reads.
            return HttpRequest.postJson("http://www.videoshare.example/api/v1/feedbacks/", params[0]);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onFinish("http://www.videoshare.example/api/v1/feedbacks/");

            // Putting the literal first keeps a missing "msg" on the failure branch rather than
            // throwing.
            if ("success".equals(result.get("msg"))) {
                mComment.setText("");
                Toast.makeText(getApplicationContext(), ErrorConstant.HANDLE_SUCCESS, Toast.LENGTH_LONG).show();
                if (!"com.fentanex.setting.home".equalsIgnoreCase(action)) {
                    startActivity(new Intent(FeedBackActivity.this, SettingActivity.class));
                }
                finish();
            } else {
                // The failure branch expects a "fail_msg" entry and shows its string form.
                Toast.makeText(getApplicationContext(), result.get("fail_msg").toString(), Toast.LENGTH_LONG).show();
            }

        }
    }


    /**
     * Any key press, not only back, leaves the screen; returning true tells the framework the key
     * was handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!"com.fentanex.setting.home".equalsIgnoreCase(action)) {
            startActivity(new Intent(FeedBackActivity.this, SettingActivity.class));
        }
        finish();
        return true;
    }
}
