/*
 * Shows a four-page swipeable introduction in a ViewPager, with one dot indicator per page and a
 * separate enter button below. onCreate inflates the page layouts and indicators once, then hands
 * the page list to GuidePageAdapter and the dots and button to GuidePageChangeListener, which
 * restyles them as pages change. The user leaves the guide either by tapping the enter button or
 * by repeatedly dragging past the last page. Both paths open LoginActivity and finish this screen
 * only when AccountManager holds no account of the app's type. isScrolling, mCount and
 * mLastOffsetPixels are state shared between the listener's callbacks.
 */
package com.fentanex.android.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class GuideActivity extends Activity {
    private final String TAG = GuideActivity.class.getSimpleName();

    private ViewPager mViewPager; // 声明一个ViewPager对象
    private ArrayList<View> mPageViews; // 声明一个ArrayList容器
    private ImageView mImageView;
    private ImageView[] mImageViews;
    private ImageView mEnterButton;
    private ViewGroup mMainViewGroup;
    private ViewGroup mViewGroup;
    private ViewGroup mViewGroup1;

    private Activity mContext;
    private AccountManager mAccountManager;
    private Account[] mAccounts;

    /**
     * Set true when a drag starts and false when the pager settles; onPageScrolled only considers
     * leaving the guide while it is true.
     */
    private boolean isScrolling = false;
    /**
     * Pixel offset reported by the previous onPageScrolled call; it starts at -1 so the very first
     * call can never count as a repeated zero offset.
     */
    private int mLastOffsetPixels = -1;
    /**
     * Number of consecutive onPageScrolled calls seen while on the last page; any call on another
     * page resets it to 0.
     */
    private int mCount = 0;

    public View.OnClickListener enterClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The lookup runs on every tap; if any account of this type exists, the tap does
            // nothing and the guide stays open.
            mAccounts = mAccountManager.getAccountsByType("com.android.fentanex.account");
            if (mAccounts.length > 0) {
                return;
            } else {
                Intent intent = new Intent();
                intent.setClass(mContext, LoginActivity.class);
                intent.putExtra("", "");
                startActivity(intent);
                mContext.finish();
                // Called right after finish so the zoom animations replace the default transition
                // into LoginActivity.
                mContext.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(GuideActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(GuideActivity.this);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FentanexApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = GuideActivity.this;
        mAccountManager = AccountManager.get(mContext);

        LayoutInflater inflater = getLayoutInflater();
        mPageViews = new ArrayList<View>();
        mPageViews.add(inflater.inflate(R.layout.page_one, null));
        mPageViews.add(inflater.inflate(R.layout.page_two, null));
        mPageViews.add(inflater.inflate(R.layout.page_three, null));
        mPageViews.add(inflater.inflate(R.layout.page_four, null));

        // One indicator per page, so the array length always equals the page count (4), and its
        // last index (3) is what the listener uses to recognise the last page.
        mImageViews = new ImageView[mPageViews.size()];
        mMainViewGroup = (ViewGroup) inflater.inflate(R.layout.page_main, null);
        mViewGroup = (ViewGroup) mMainViewGroup.findViewById(R.id.viewGroup);
        mViewGroup1 = (ViewGroup) mMainViewGroup.findViewById(R.id.viewGroup1);
        mViewPager = (ViewPager) mMainViewGroup.findViewById(R.id.mainviewpager);

        mEnterButton = new ImageView(mContext);
        mEnterButton.setBackgroundResource(R.drawable.page_indicator_focused);
        mEnterButton.setLayoutParams(new ViewGroup.LayoutParams(40, 40));

        // Each dot is 20x20 with 20 px padding left and right; every dot except index 0 gets the
        // unfocused drawable here, and onPageSelected restyles them all on each page change.
        for (int i = 0; i < mPageViews.size(); i++) {
            mImageView = new ImageView(mContext);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            mImageView.setPadding(20, 0, 20, 0);
            mImageViews[i] = mImageView;

            if (i != 0)
                mImageViews[i].setBackgroundResource(R.drawable.page_indicator);

            mViewGroup.addView(mImageViews[i]);
        }

        // The enter button (40x40, focused drawable) goes into its own group, apart from the row
        // of dots.
        mViewGroup1.addView(mEnterButton);
        setContentView(mMainViewGroup);
        mViewPager.setAdapter(new GuidePageAdapter());
        mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
        mEnterButton.setOnClickListener(enterClickListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Serves the four prebuilt views from mPageViews instead of inflating on demand; each view is
     * both the page and its key object, which is why isViewFromObject compares identity.
     */
    class GuidePageAdapter extends PagerAdapter {

        public int getCount() {
            return mPageViews.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Only detaches the view; it stays in mPageViews and is added again by instantiateItem
         * when the page comes back into range.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }

        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mPageViews.get(position));
            return mPageViews.get(position);

        }

        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * Returns null, so the adapter keeps no state of its own across save and restore.
         */
        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View container) {

        }

        public void finishUpdate(View container) {

        }

    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {

            Log.d(TAG, "chang:msg" + state);

            if (state == ViewPager.SCROLL_STATE_IDLE) {

                isScrolling = false;
            }
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // 有滑动动作
                isScrolling = true;
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Incremented before the page check, so on any page but the last the count ends at 0
            // and only consecutive calls on the last page accumulate.
            mCount++;

            if (position != mImageViews.length - 1) {
                mCount = 0;
            }

            // 最后一页，并且划动的距离与上次的不同状态，说明滑动到最后一页了
            if (isScrolling) {

                // Trigger rule: while dragging on the last page, after at least 10 consecutive
                // calls there, with this call's and the previous call's offset both 0. For
                // example, with 4 pages, position 3, mCount reaching 10 and two zero offsets in a
                // row opens LoginActivity.
                if (position == (mImageViews.length - 1)) {
                    if (mCount >= 10) {
                        if (positionOffsetPixels == 0) {
                            if (mLastOffsetPixels == 0) {
                                mCount = 0;

                                // Same check as enterClickListener: with an account present the user
                                // stays on the guide, mCount was already reset.
                                mAccounts = mAccountManager.getAccountsByType("com.android.fentanex.account");
                                if (mAccounts.length > 0) {
                                    return;
                                } else {

                                    Intent intent = new Intent();
                                    intent.setClass(mContext, LoginActivity.class);
                                    intent.putExtra("", "");
                                    startActivity(intent);
                                    mContext.finish();
                                    mContext.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

                                }

                            }
                        }
                    }
                }
            }

            // Recorded after the check on every call, so the comparison above always sees the
            // previous call's offset.
            mLastOffsetPixels = positionOffsetPixels;

        }

        public void onPageSelected(int position) {

            // Marks the selected dot focused and resets every other dot to the unfocused drawable.
            for (int i = 0; i < mImageViews.length; i++) {
                mImageViews[position].setBackgroundResource(R.drawable.page_indicator_focused);
                if (position != i) {
                    mImageViews[i].setBackgroundResource(R.drawable.page_indicator);
                }
            }

            // On the last page (index 3) the enter button shows a different image; on any other
            // page it falls back to the unfocused dot drawable.
            if (position == mImageViews.length - 1) {
                mEnterButton.setBackgroundResource(R.drawable.bossjoy);
            } else {
                mEnterButton.setBackgroundResource(R.drawable.page_indicator);
            }
        }
    }

}
