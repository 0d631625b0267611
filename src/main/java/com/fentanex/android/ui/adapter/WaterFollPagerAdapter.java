package com.fentanex.android.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over the caller's list of page views (window decor views of embedded activities). The
 * list is held by reference, so pages added or set() later show after notifyDataSetChanged.
 */
public class WaterFollPagerAdapter extends PagerAdapter {

    private List<View> mListViews;

    /**
     * The list must not be null; getCount reads it directly.
     */
    public WaterFollPagerAdapter(List<View> listViews) {
        mListViews = listViews;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the key is the view.
        return view == object;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged rebuild every page from the list, so a view set()
     * into it replaces the old one.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view = mListViews.get(position);
        // The same window view can come back for a page; it may still sit in a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
