/*
 * Shows three child activities (following, follower and "me") as pages of a ViewPager, with a
 * RadioGroup that mirrors the selected page and a title bar offering back, refresh and a settings
 * drop-down menu. onCreate sets up a LocalActivityManager, and InitViewPager starts each child
 * through it, putting the child's decor view in listViews and the child activity in sparse under
 * the same page position. Page changes and radio checks fetch the child's view again and update
 * index and ComMsg.PEOPLE_GROUP_CHILD_ID. Refresh asks the child at that position to refresh and
 * waits on handler for message 1001. The code expects a parent activity: it reads "index" and an
 * action from the parent's intent and casts the parent to DashboardActivity for navigation.
 */
package com.fentanex.android.ui.activity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.RefreshListener;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.ui.adapter.WaterFollPagerAdapter;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.PopMenuDialog;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class UserActivity extends FragmentActivity {
    private static final String TAG = UserActivity.class.getSimpleName();
    private ViewPager     mViewPager;

    private RadioGroup    mRadioGroup;

    private ImageView     mBack;
    private ImageView     mRefresh;
    private ImageView     mSetting;

    /**
     * Created with single-activity mode in onCreate; every getView call starts or fetches a child
     * through it, so it must exist before InitViewPager runs.
     */
    private LocalActivityManager manager = null;
    private WaterFollPagerAdapter mpAdapter = null;
    /**
     * Position-aligned with the pager: entry 0 is following, 1 is follower and 2 is me, and the
     * page handlers replace entries by those same positions.
     */
    private List<View> listViews;
    private Intent mFollowingIntent;
    private Intent mFollowerIntent;

    private ArrayList<String> mArrayListString = new ArrayList<String>();

    private PopMenuDialog mPopMenuDialog;
    /**
     * Blocks overlapping refreshes: onClick sets it false, and only a 1001 message to handler sets
     * it true again.
     */
    private boolean mRefreshFinish = true;

    /**
     * Page position 0 to 2, written by onResume, onPageSelected and the radio listener.
     */
    private int index;

    private UserModel mUserModel = new UserModel();
    /**
     * Maps page position to the child activity. The refresh click looks up the child here by
     * ComMsg.PEOPLE_GROUP_CHILD_ID, so only keys 0 to 2 are filled.
     */
    private SparseArray<Context> sparse = new SparseArray<Context>();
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
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FentanexApplication.getInstance().addActivity(this);
        setContentView(R.layout.user_activity);
        mUserModel = BeanUtil.getUserInfoByModel();

        // dispatchCreate must run before InitViewPager, because getView starts the child
        // activities through this manager.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        mViewPager = (ViewPager)findViewById(R.id.user_view_pager);
        InitViewPager();
        mRadioGroup = (RadioGroup)findViewById(R.id.following_group);
        mBack = (ImageView)findViewById(R.id.title_bar_left);
        mRefresh = (ImageView)findViewById(R.id.title_bar_middle);
        mSetting = (ImageView)findViewById(R.id.title_bar_right);

        // mList and drawableIds are parallel lists: back gets the first drawable and setting the
        // second. Refresh is not in them and is made visible directly.
        ArrayList<View> mList = new ArrayList<View>();
        mList.add(mBack);
        mList.add(mSetting);
        ArrayList<Integer> drawableIds = new ArrayList<Integer>();
        drawableIds.add(R.drawable.profile_back_selector);
        drawableIds.add(R.drawable.setting_normal);
        mRefresh.setVisibility(View.VISIBLE);
        ViewUtil.showTitleBar(mList, drawableIds);

        ((TextView)findViewById(R.id.subTitle)).setText(getString(R.string.you_me));

        mBack.setOnClickListener(onClickListener);
        mRefresh.setOnClickListener(onClickListener);
        mSetting.setOnClickListener(onClickListener);
        mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // Menu positions 0, 1 and 2 are handled by listener.
        mPopMenuDialog = new PopMenuDialog(this, ViewUtil.setMenuItemAdapter(),0);
        mPopMenuDialog.setOnItemClickListener(listener);
    }
    private void InitViewPager()
    {
        mFollowingIntent = new Intent(this, FollowingActivity.class);
        mFollowingIntent.putExtra("People_tag", "Following");
        mFollowerIntent = new Intent(this, FollowerActivity.class);
        mFollowerIntent.putExtra("People_tag", "Following");
        // Forwards this activity's own user_id extra to the follower page; it is null if the
        // launching intent had none.
        mFollowerIntent.putExtra("user_id", getIntent().getStringExtra("user_id"));

        listViews = new ArrayList<View>();
        mpAdapter = new WaterFollPagerAdapter(listViews);//构造适配器

        View followingView = getView("following",mFollowingIntent);
        View followerView = getView("follower",mFollowerIntent);
        View meView = getView("me",new Intent(this, MeActivity.class));
        // Child activities are stored by the position their view takes in listViews, so page 1
        // refreshes the follower child.
        sparse.put(0, manager.getActivity("following"));
        sparse.put(1, manager.getActivity("follower"));
        sparse.put(2, manager.getActivity("me"));
        listViews.add(followingView);//添加要显示的view到列表中
        listViews.add(followerView);
        listViews.add(meView);

        mViewPager.setAdapter(mpAdapter);//设置适配器
        mViewPager.setCurrentItem(0);//默认显示第一项
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());//ViewPager滑动界面监听
    }
    public int getCurrentIndex(){
        return index;
    }
    /**
     * Reads "index" from the parent's intent, defaulting to 0, and returns -1 only when the parent
     * has no intent.
     */
    public int getRealIndex() {
        int tempIndex = -1;
        if(getParent().getIntent() != null) {
            tempIndex = getParent().getIntent().getIntExtra("index", 0);
        }
        return tempIndex;
    }
    /**
     * Removes "index" from the parent's intent so later reads fall back to the default.
     */
    public void clearIndex() {
        if(getParent().getIntent() != null) {
            if(getParent().getIntent().hasExtra("index")){
                getParent().getIntent().removeExtra("index");
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        // The page index comes from the parent's intent, not this one. Clearing this intent
        // afterwards makes later resumes keep the current page until onNewIntent supplies a new
        // intent. For example, a parent intent with index 2 opens the me page once.
        if(getIntent() != null) {
            index = getParent().getIntent().getIntExtra("index", 0);
            mViewPager.setCurrentItem(index);
            setIntent(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the intent lets the next onResume apply the parent's index again.
        setIntent(intent);
    }
    private View getView(String id, Intent intent) {
        return manager.startActivity(id, intent).getDecorView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Clearing the parent's action makes isFromProfile false after this pause, so back goes to
        // the people tab unless the action is set again.
        getParent().getIntent().setAction(null);
    }
    /**
     * True only when a parent exists, has an intent, and that intent's action equals
     * "com.fentanex.profile.people", ignoring case.
     */
    private boolean isFromProfile() {
        return ((getParent() != null) && (getParent().getIntent() != null) && ("com.fentanex.profile.people".equalsIgnoreCase
                (getParent().getIntent().getAction())));
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to ProfileActivity with the "me" action when opened from a profile,
        // otherwise it selects the people tab in the DashboardActivity parent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isFromProfile()) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ProfileActivity.class);
                intent.setAction("com.fentanex.profile.me");
                startActivity(intent);
            } else {
                ((DashboardActivity)this.getParent()).selectTab(R.id.people_btn, true);
            }
        }
        // Returns true for every key code, so every key event stops here, including back.
        return true;
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Resumes the current child in the manager before its view is fetched again and
            // swapped into listViews.
            manager.dispatchResume();
            switch (position) {
                case 0:
                    index = 0;
                    mRadioGroup.check(R.id.radio_left);
                    listViews.set(0, getView("following",mFollowingIntent));
                    mpAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    index = 1;
                    mRadioGroup.check(R.id.radio_middle);
                    listViews.set(1, getView("follower",mFollowerIntent));
                    mpAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    index = 2;
                    mRadioGroup.check(R.id.radio_right);
                    listViews.set(2, getView("me",new Intent(UserActivity.this,
                            MeActivity.class)));
                    mpAdapter.notifyDataSetChanged();
                    break;
            }
            // Publishes the page to the shared static read by the refresh click. A position
            // outside 0 to 2 leaves index and this value unchanged.
            ComMsg.PEOPLE_GROUP_CHILD_ID = index;
        }
    }

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup
            .OnCheckedChangeListener() {
        // Each case replaces the page's view, then moves the pager. onPageSelected then checks the
        // same radio button, which RadioGroup ignores when it is already checked, so the two
        // listeners do not loop.
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_left:
                    index = 0;
                    listViews.set(0, getView("following",mFollowingIntent));
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.radio_middle:
                    index = 1;
                    listViews.set(1, getView("follower",mFollowerIntent));
                    mViewPager.setCurrentItem(1);
                    break;
                case R.id.radio_right:
                    index = 2;
                    listViews.set(2, getView("me",new Intent(UserActivity.this,
                            MeActivity.class)));
                    mViewPager.setCurrentItem(2);
                    break;
            }

        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.title_bar_left:
                    if(isFromProfile()) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), ProfileActivity.class);
                        intent.setAction("com.fentanex.profile.me");
                        startActivity(intent);
                    } else {
                        ((DashboardActivity)getParent()).selectTab(R.id.people_btn, true);
                    }
                    break;
                case R.id.title_bar_middle:
                    Log.d(TAG, "child id:"+ComMsg.PEOPLE_GROUP_CHILD_ID);
                    // The child at the current page position must implement RefreshListener. It
                    // receives handler and is expected to send 1001 when done. Until then the
                    // button shows the focused image and spins.
                    if(mRefreshFinish) {
                        mRefreshFinish = false;
                        ((RefreshListener)sparse.get(ComMsg.PEOPLE_GROUP_CHILD_ID)).handlerMessage
                            (handler);
                        mRefresh.setImageResource(R.drawable.refresh_focused_bg);
                        mRefresh.startAnimation(AnimationUtils.loadAnimation(UserActivity.this, R
                            .anim.rotate_center));
                    }
                    break;
                case R.id.title_bar_right:
                    mPopMenuDialog.showAsDropDown(v);
                    break;
            }

        }
    };
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 1001 ends the refresh started by onClick: it stops the spin, restores the normal
                // image and allows the next refresh. Other message codes are ignored.
                case 1001:
                    mRefresh.clearAnimation();
                    mRefresh.setImageResource(R.drawable.refresh_selector);
                    mRefreshFinish = true;
                    break;
            }
        }

    };

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 goes to the people tab, 1 opens ProfileActivity with authority 1, and 2
            // opens settings and finishes this activity.
            switch (position){
                case 0:
                    ((DashboardActivity)getParent()).selectTab(R.id.people_btn, true);
                    break;
                case 1:
                    Intent intent = new Intent();
                    intent.putExtra("authority",1);
                    intent.setClass(UserActivity.this, ProfileActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    startActivity(new Intent(UserActivity.this,SettingActivity.class));
                    finish();
                    break;
            }
            // Dismisses the menu after any item, including positions without a case.
            mPopMenuDialog.dismiss();
        }
    };


    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 is the only code handled, and it sets isExit.
                case 0:
                    isExit = true;
                    break;
            }
        }
    };
    /**
     * Static, so one value is shared by every instance of this activity. Only mHandler sets it to
     * true.
     */
    private static boolean isExit = false;
    private long exitTime=0;


}
