package com.fentanex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontally scrolling strip holding one view per adapter item.
 */
public class ScrollViewContainer extends HorizontalScrollView {

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces the strip with the adapter's views, made once each; clicks are wired by the
	 * adapter's getView.
	 */
	public void setAdapter(BaseAdapter adapter) {
		// Each call discards every earlier item view. None is recycled, because getView always
		// gets a null convertView.
		removeAllViews();
		LinearLayout strip = new LinearLayout(getContext());
		strip.setOrientation(LinearLayout.HORIZONTAL);
		// An empty adapter leaves an empty strip.
		for (int i = 0; i < adapter.getCount(); i++) {
			strip.addView(adapter.getView(i, null, strip));
		}
		addView(strip);
	}
}
