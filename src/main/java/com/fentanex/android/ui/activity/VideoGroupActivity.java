/*
 * Hosts four feed screens (following, popular, liked, own videos) as child activities inside one
 * swipeable pager, with a radio group acting as tabs and a title bar for back, refresh and a
 * pop-up menu. onCreate builds a LocalActivityManager, and InitViewPager starts every child
 * through getView, whose decor views become the pager pages. Swiping and tapping a radio button
 * both record the chosen page in index and rebuild that page's view. Refresh taps are forwarded to
 * the current child, which answers on handler when it is done. Back navigation and the start page
 * depend on the parent activity's intent, so this screen must run embedded in a parent.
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

/**
 * Every navigation path below calls getParent(), so this activity is meant to run inside a parent
 * activity, such as the dashboard that the back handling casts it to.
 */
public class VideoGroupActivity extends FragmentActivity{

    private ViewPager 		  mViewPager;

    
    /**
     * Pager pages in order: following, popular, like, me. Positions 0 to 3 match the radio
     * buttons, the sparse keys and the video_group_child extras.
     */
    private List<View>        listViews;
    private PopMenuDialog     mPopMenuDialog;
    private ArrayList<String> mArrayListString = new ArrayList<String>();
  
    private Intent            mFollowingIntent;
    private Intent            mPopularIntent;
    private Intent            mMeIntent;
    private Intent            mLikeIntent;
    
    private UserModel         mUserModel = new UserModel();
    private LocalActivityManager manager = null;
    private WaterFollPagerAdapter mpAdapter = null;
    /**
     * Guards refresh. It is false from a refresh tap until the child sends message 1001 to
     * handler, and further taps are ignored meanwhile.
     */
    private boolean mRefreshFinish = true;

    private ImageView         mBack;
    private ImageView         mRefresh;
    private ImageView         mQuery;
    private ImageView		  mSetting;

    /**
     * Maps page position to the child activity started for it, so a refresh can reach the child of
     * the current page.
     */
    private SparseArray<Context> sparse = new SparseArray<Context>();
    private RadioGroup mRadioGroup;

    
    /**
     * Position of the page last chosen by tap, swipe or onResume. getCurrentIndex returns it.
     */
    private int index;
    private static final String TAG = VideoGroupActivity.class.getSimpleName();

    /**
     * Tapping a tab rebuilds that page's view from the manager, stores it back at the same
     * position, tells the adapter and moves the pager there.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_following:
                	index=0;
                    listViews.set(0, getView("following", mFollowingIntent));
                    mpAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.radio_popular:
                	index=1;
                    listViews.set(1, getView("popular", mPopularIntent));
                    mpAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(1);
                    break;
                case R.id.radio_like:
                	index=2;
                    listViews.set(2, getView("like", mLikeIntent));
                    mpAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(2);
                    break;
                case R.id.radio_me:
                	index=3;
                    // The me page is rebuilt from a fresh intent for the same class rather than
                    // mMeIntent. The comparison that ignores extras still sees it as the same
                    // target.
                    listViews.set(3, getView("me", new Intent(VideoGroupActivity.this, VideoListActivity.class)));
                    mpAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(3);
                    break;
                default:
                    break;
            }
        }
    };
    
    
	/**
	 * Shared by all four title-bar buttons. The query button is registered too but has no case
	 * here, so its taps do nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_refresh:
				Log.d(TAG, "child id:" + ComMsg.VIDEO_GROUP_CHILD_ID);
				// Child lookup uses ComMsg.VIDEO_GROUP_CHILD_ID, which onPageSelected keeps equal
				// to the shown page. The child must implement RefreshListener and post message
				// 1001 to the handler passed here. Until it does, the spinning icon stays and
				// refresh stays locked.
				if (mRefreshFinish) {
					mRefreshFinish = false;
					((RefreshListener) sparse
							.get(ComMsg.VIDEO_GROUP_CHILD_ID))
							.handlerMessage(handler);
					mRefresh.setImageResource(R.drawable.iv_title_on);
					mRefresh.startAnimation(AnimationUtils.loadAnimation(VideoGroupActivity.this, R.anim.anim_refresh_loading));
				}
				break;
			case R.id.iv_setting:
				mPopMenuDialog.showAsDropDown(v);
				break;
			case 	R.id.iv_back:
					// Screens opened from the profile go back to the profile's own view. Anything
					// else returns to the dashboard's first tab.
					if(isFromProfile()){
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), ProfileActivity.class);
						intent.setAction("com.fentanex.profile.me");
						startActivity(intent);
					}else{
						((DashboardActivity)getParent()).selectTab(R.id.tab_btn0,true);
					}
					break;
			}
		}
	};
	/**
	 * Completion callback for refresh. Message 1001 stops the animation, restores the idle icon
	 * and unlocks refresh.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				mRefresh.clearAnimation();
				mRefresh.setImageResource(R.drawable.iv_title_refresh);
				mRefreshFinish = true;
				break;
			}
		}
	};
	/**
	 * Pop-up menu rows: 0 returns to the first dashboard tab, 1 opens the profile with authority
	 * 1, and 2 opens settings and closes this screen. The menu is dismissed after any row,
	 * including unknown ones.
	 */
	private AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
				switch (position) {
				case 0:
					((DashboardActivity)getParent()).selectTab(R.id.tab_btn0,true);
					break;
				case 1:
					Intent intent=new Intent();
					intent.putExtra("authority", 1);
					intent.setClass(VideoGroupActivity.this, ProfileActivity.class);
					startActivity(intent);
					break;
				case 2:
					startActivity(new Intent(VideoGroupActivity.this, SettingActivity.class));
					finish();
					break;
				default:
					break;
				}
				mPopMenuDialog.dismiss();
		}
	};
	/**
	 * Message 0 sets isExit. Because the field is static, the flag is shared by every instance of
	 * this activity.
	 */
	public Handler mHandler = new Handler () { 
		@Override 
        public void handleMessage(Message msg)  
        { 
          super.handleMessage(msg); 
          switch(msg.what) 
          { 
            case 0 : 
            	isExit = true; 
              break;
          }
        } 
  }; 
	private static boolean isExit = false;
	private long exitTime = 0L;
    @Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		// The check is needed because onResume sets the intent to null after using it, so a later
		// onStart can find none.
		if (getIntent() != null) {
			realIndex = getIntent().getIntExtra("index", 0);
		}
	}
 
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FentanexApplication.getInstance().addActivity(this);
        setContentView(R.layout.fragment_video_home);
        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        mRadioGroup = (RadioGroup)findViewById(R.id.segment_container);
        
        mUserModel = BeanUtil.getUserInfoByModel();
        // In single mode, the manager keeps only one child active at a time.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
       
        InitViewPager();
        mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mPopMenuDialog=new PopMenuDialog(VideoGroupActivity.this,ViewUtil.setMenuItemAdapter(),0);
		mPopMenuDialog.setOnItemClickListener(listener);
		//去掉search
        mBack = (ImageView)findViewById(R.id.iv_back);
        mRefresh = (ImageView)findViewById(R.id.iv_refresh);
        mQuery = (ImageView)findViewById(R.id.iv_query);
        mSetting=(ImageView)findViewById(R.id.iv_setting);
        // The views and icons are listed in the same order (back, query, setting) so each view
        // gets its matching icon. Refresh is left out of the list and shown separately.
        ArrayList<View> mList = new ArrayList<View>();
        mList.add(mBack);
        mList.add(mQuery);
        mList.add(mSetting);
        
        ArrayList<Integer> drawableIds = new ArrayList<Integer>();
        drawableIds.add(R.drawable.back_setting_selector);
        drawableIds.add(R.drawable.iv_title_search);
        drawableIds.add(R.drawable.iv_title_setting);
        
        mRefresh.setVisibility(View.VISIBLE);
        ViewUtil.showTitleBar(mList,drawableIds);
        
        TextView title=(TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.str_video));
        // Hidden after showTitleBar, so this call decides the search button's final visibility.
        mQuery.setVisibility(View.GONE);
        
        mBack.setOnClickListener(onClickListener);
        mRefresh.setOnClickListener(onClickListener);
        mQuery.setOnClickListener(onClickListener);
        mSetting.setOnClickListener(onClickListener);
    }
    /**
     * Builds the four child intents, starts each child once, and fills sparse and listViews in the
     * same position order. Must run after manager.dispatchCreate.
     */
    private void InitViewPager(){
    	//初始化following,popular,like和me Intent
    	mFollowingIntent = new Intent();
        // Each feed child receives visiable=false, its page position as video_group_child and its
        // feed address as url. The following and like feeds are per-user and also carry the user's
        // id as video_id.
        mFollowingIntent.putExtra("visiable", false);
		mFollowingIntent.setClass(VideoGroupActivity.this, HomeActivity.class);
		mFollowingIntent.setAction("com.fentanex.video.home");
		mFollowingIntent.putExtra("url", "http://www.videofeed.example/api/v1/users/{id}/videos/following/");
		mFollowingIntent.putExtra("video_group_child", 0);
		mFollowingIntent.putExtra("video_id", mUserModel.getId());
		
		mPopularIntent = new Intent();
		mPopularIntent.putExtra("visiable", false);
		mPopularIntent.setClass(VideoGroupActivity.this, HomeActivity.class);
		mPopularIntent.putExtra("video_group_child", 1);
		mPopularIntent.setAction("com.fentanex.video.home");
		mPopularIntent.putExtra("url", "http://www.videofeed.example/api/v1/videos/latest/");
		
		mLikeIntent = new Intent();
		mLikeIntent.putExtra("visiable", false);
		mLikeIntent.setClass(VideoGroupActivity.this, HomeActivity.class);
		mLikeIntent.putExtra("video_group_child", 2);
		mLikeIntent.setAction("com.fentanex.video.home");
		mLikeIntent.putExtra("url", "http://www.videofeed.example/api/v1/users/{id}/videos/liked/");
		mLikeIntent.putExtra("video_id", mUserModel.getId());
		
		mMeIntent=new Intent();
		mMeIntent.setClass(VideoGroupActivity.this,VideoListActivity.class);
        listViews = new ArrayList<View>();
        mpAdapter = new WaterFollPagerAdapter(listViews);
		View followingView =getView("following",mFollowingIntent);
		View popularView=getView("popular", mPopularIntent);
		View likeView=getView("like", mLikeIntent);
		View meView=getView("me", mMeIntent);
		
		// Filled only after the getView calls above, because the manager has no activity under an
		// id until that id has been started.
		sparse.put(0, manager.getActivity("following"));
		sparse.put(1, manager.getActivity("popular"));
		sparse.put(2, manager.getActivity("like"));
		sparse.put(3, manager.getActivity("me"));
		
		listViews.add(followingView);
		listViews.add(popularView);
		listViews.add(likeView);
		listViews.add(meView);
		
        // The page listener is attached only after page 0 is set, so that first selection does not
        // go through onPageSelected.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(mpAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d(TAG, "onResume()");
    	// Jumps once per delivered intent. The parent's index extra (0 if absent) picks the page,
    	// and the intent is then set to null so later resumes keep the user's page until
    	// onNewIntent supplies a new one.
    	if(getIntent()!=null){
			index=getParent().getIntent().getIntExtra("index", 0);
			mViewPager.setCurrentItem(index);
			setIntent(null);
		}
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	setIntent(intent);
    }
    private View getView(String id, Intent intent) {
        return manager.startActivity(id, intent).getDecorView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the hosted children with this activity, telling them whether it is finishing
        // for good.
        manager.dispatchDestroy(isFinishing());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Clearing the parent's action makes isFromProfile false afterwards, so back returns to
        // the dashboard once this screen has been paused.
        getParent().getIntent().setAction(null);
    }

    public int getCurrentIndex(){
    	return index;
    }
    private int realIndex;
    /**
     * Reads the parent's index extra directly. It returns 0 when the extra is missing and -1 when
     * the parent has no intent; the realIndex field is not consulted.
     */
    public int getRealIndex(){
    	int tempIndex = -1;
    	if(getParent().getIntent()!=null){
    		tempIndex = getParent().getIntent().getIntExtra("index", 0);
    	}
    	return tempIndex;
    }
    public void clearIndex(){
		if(getParent().getIntent()!=null&&getParent().getIntent().hasExtra("index")){
			getParent().getIntent().removeExtra("index");
		}
    }
    private boolean isFromProfile(){
    	// True only when the parent was opened with the profile-videos action. The comparison
    	// ignores case, and a null parent or intent gives false.
    	return getParent()!=null&&getParent().getIntent()!=null&&"com.fentanex.profile.videos".equalsIgnoreCase(getParent().getIntent().getAction());
    }
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			Log.d(TAG, "onPageScrollStateChanged");
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			Log.d(TAG, "onPageScrolled");
			
		}

		@Override
		public void onPageSelected(int position) {
			Log.d(TAG, "onPageSelected");
			manager.dispatchResume();
			switch (position) {
            case 0:
            	index=0;
            	mRadioGroup.check(R.id.radio_following);
                listViews.set(0, getView("following", mFollowingIntent));
                mpAdapter.notifyDataSetChanged();
                break;
            case 1:
            	index=1;
            	mRadioGroup.check(R.id.radio_popular);
                listViews.set(1, getView("popular", mPopularIntent));
                mpAdapter.notifyDataSetChanged();
                break;
            case 2:
            	index=2;
            	mRadioGroup.check(R.id.radio_like);
                listViews.set(2, getView("like", mLikeIntent));
                mpAdapter.notifyDataSetChanged();
                break;
            case 3:
            	index=3;
            	mRadioGroup.check(R.id.radio_me);
                listViews.set(3, getView("me", new Intent(VideoGroupActivity.this, VideoListActivity.class)));
                mpAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
			// Refresh taps read this shared value to pick the child to notify.
			ComMsg.VIDEO_GROUP_CHILD_ID = index;
		}
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back has the same effect as the title-bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isFromProfile()){
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ProfileActivity.class);
				intent.setAction("com.fentanex.profile.me");
				startActivity(intent);
			}else{
				((DashboardActivity)getParent()).selectTab(R.id.tab_btn0,true);
			}
		}
		// Back is consumed; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
    
}
