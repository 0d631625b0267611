/*
 * Hosts FindVideoActivity and FindUserActivity as tabs of a TabHost, both given the launching
 * intent's "video" extra, with a radio group switching between them. The launching intent's "id"
 * picks the checked radio button and its int "TAG" picks the starting tab; reflection on TabHost's
 * mCurrentTab makes that first selection take effect. The header search button hands the typed
 * text to whichever child is current through SearchListener, while a text watcher toggles the
 * search icon. The header menu opens the dashboard, profile or settings, and back finishes with a
 * slide-out animation.
 */
package com.fentanex.android.ui.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.api.SearchListener;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.PopMenuDialog;
import com.google.analytics.tracking.android.EasyTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FindVideoUserActivity extends ActivityGroup {
    private static final String TAG = FindVideoUserActivity.class.getSimpleName();
    private RadioGroup mRadioGroup;
    private TabHost mTabHost;
    private ArrayList<String> mArrayListString = new ArrayList<String>();
    private Map<String, Object> mHashMap = new HashMap<String, Object>();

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
        FentanexApplication.getInstance().addActivity(this);
        setContentView(R.layout.find_video_user_layout);
        // Tabs are built before the header views are looked up; createBottomTab only uses the tab
        // host, the radio group and the launching intent.
        createBottomTab();
        mBack = (ImageView) findViewById(R.id.head_move_back_btn);
        mSetting = (ImageView) findViewById(R.id.header_set_btn);
        mSearch = (ImageView) findViewById(R.id.head_breakline_btn);
        mSearchClean = (ImageView) findViewById(R.id.head_search_clean);
        mSearchText = (EditText) findViewById(R.id.Header_search_text);

        ArrayList<View> mList = new ArrayList<View>();
        mList.add(mBack);
        mList.add(mSetting);
        ArrayList<Integer> drawableIds = new ArrayList<Integer>();
        drawableIds.add(R.drawable.head_back);
        drawableIds.add(R.drawable.head_set_btn);
        ViewUtil.showTitleBar(mList, drawableIds);
        FentanexApplication.getInstance().getSharedPreferences("configuration", Context.MODE_PRIVATE);
        mHashMap = BeanUtil.getUserInfoByMap();

        menuDialog = new PopMenuDialog(this, ViewUtil.setMenuItemAdapter(),0);
		menuDialog.setOnItemClickListener(listener);

        mBack.setOnClickListener(onClickListener);
        mSetting.setOnClickListener(onClickListener);
        mSearch.setOnClickListener(onClickListener);
        mSearchClean.setOnClickListener(onClickListener);
        mSearchText.addTextChangedListener(watcher);
        // With the settings button gone for users who are not logged in, menuDialog cannot be
        // opened.
        if (!HttpRequest.isLogin()) {
            mSetting.setVisibility(View.GONE);
        }
    }

    private ImageView mBack;
    private ImageView mSetting;
    private ImageView mSearch;
    private ImageView mSearchClean;
    private EditText mSearchText;
    private PopMenuDialog menuDialog;

    private void createBottomTab() {
        mTabHost = (TabHost) findViewById(R.id.tab_host_user);
        // Setup with the local activity manager is required before adding tabs whose content is an
        // Intent; without it addTab throws.
        mTabHost.setup(this.getLocalActivityManager());
        // Reset TabHost's private current tab index so the following tab changes are always applied
        try {
            Field currentTabField = mTabHost.getClass().getDeclaredField(
                    "mCurrentTab");
            currentTabField.setAccessible(true);
            // -2 rather than -1 also stops addTab from selecting the first tab on its own, since
            // it does that only when the index is -1.
            currentTabField.setInt(mTabHost, -2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent findVideoIntent = new Intent();
        findVideoIntent.putExtra("TAG", "About");
        // Tab "About" shows FindVideoActivity and tab "Related video" shows FindUserActivity; the
        // radio listener switches by these tags.
        findVideoIntent.putExtra("video", getIntent().getSerializableExtra("video"));
        findVideoIntent.setClass(this, FindVideoActivity.class);

        Intent findUserIntent = new Intent();
        findUserIntent.putExtra("TAG", "Related video");
        findUserIntent.putExtra("video", getIntent().getSerializableExtra("video"));
        findUserIntent.setClass(this, FindUserActivity.class);

        mTabHost.addTab(mTabHost.newTabSpec("About").setIndicator("About")
                .setContent(findVideoIntent));
        mTabHost.addTab(mTabHost.newTabSpec("Related video")
                .setIndicator("Related video").setContent(findUserIntent));

        mRadioGroup = (RadioGroup) findViewById(R.id.tab_rg_user_menu);
        // Checked before the listener is attached below, so this first check does not switch tabs;
        // the starting tab comes from tabid instead.
        mRadioGroup.check(getIntent().getIntExtra("id", R.id.rb_about));
        // 0 is the About tab and 1 the Related video tab, in the order they were added.
        int tabid = getIntent().getIntExtra("TAG", 0);
        try {
            Field currentTabField = mTabHost.getClass().getDeclaredField(
                    "mCurrentTab");
            currentTabField.setAccessible(true);

            // setCurrentTab ignores a request equal to the stored index, so the field is set to
            // the other tab: tabid 0 stores 1 and tabid 1 stores 0, and the call below always
            // switches.
            if (tabid == 0) {
                currentTabField.setInt(mTabHost, 1);
            } else {
                currentTabField.setInt(mTabHost, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        mTabHost.setCurrentTab(tabid);

        mRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Unknown ids fall back to About, the same as rb_about.
                        switch (checkedId) {
                            case R.id.rb_relatedvideo:
                                Log.i(TAG, "Related video");
                                mTabHost.setCurrentTabByTag("Related video");
                                break;
                            case R.id.rb_about:
                                Log.i(TAG, "About");
                                mTabHost.setCurrentTabByTag("About");
                                break;
                            default:
                                Log.i(TAG, "About");
                                mTabHost.setCurrentTabByTag("About");
                                break;
                        }
                    }

                });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_move_back_btn:
                    finish();
                    // The out_from_top exit animation applies to this finish; the back key does
                    // the same.
                    overridePendingTransition(R.anim.anim_no, R.anim.out_from_top);
                    break;
                case R.id.header_set_btn:
                    menuDialog.showAsDropDown(v);
                    break;
                case R.id.head_breakline_btn:
                    getCurrentActivity().getClass().getName().equals(FindVideoActivity.class.getName());
                    ((SearchListener) getCurrentActivity()).handlerMessage(mSearchText.getText().toString());
                    break;
                case R.id.head_search_clean:
                    // Clearing the text also fires the watcher, which restores the left search
                    // icon; the call below sets it again directly.
                    mSearchText.setText("");
                    mSearchText.setFocusable(true);
                    mSearchText.setFocusableInTouchMode(true);
                    mSearchText.requestFocus();
                    mSearchText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.search_drawleft), null, null, null);
                    break;
            }
        }
    };

    TextWatcher watcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // The left search icon shows only while the field is empty.
            if (!StringUtil.hasLength(s)) {
                mSearchText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.search_drawleft), null, null, null);
            } else {
                mSearchText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        public void beforeTextChanged(CharSequence text, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    };

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        public void onItemClick(android.widget.AdapterView<?> parent,
                                android.view.View view, int position, long id) {
            Intent intent;
            // Unlike the feedback screen's menu, these start the target without finishing this
            // screen, and the dashboard intent carries no flags or extras.
            switch (position) {
                case 0:
                    intent = new Intent();
                    intent.setClass(FindVideoUserActivity.this, DashboardActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    intent = new Intent();
                    intent.putExtra("authority", 1);
                    intent.setClass(FindVideoUserActivity.this, ProfileActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    startActivity(new Intent(FindVideoUserActivity.this, SettingActivity.class));
                    break;
                default:
                    break;
            }
            menuDialog.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled: the returned intent replaces getIntent(), so later
        // reads see its extras, but the tabs built in onCreate are not rebuilt.
        if (requestCode == 100)
            setIntent(data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, including back after finishing, so each key still gets
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            overridePendingTransition(R.anim.anim_no,R.anim.out_from_top);
            finish();
        }
        return false;
    }
}
