/*
 * Carries the column count, column width, padding and container that
 * WaterFallScrollView.commitWaterFall copies in to lay out its columns.
 */
package com.fentanex.android.widget.support;

import android.view.ViewGroup;

public class WaterFallOption {
	public int mColumnCount = 2;
	public int mItemWidth;
	public int mViewPadding;
	public ViewGroup mWaterFallContainer;
	public WaterFallOption(ViewGroup waterFallContainer, int itemWidth,
			int columnCount, int viewPadding) {
		this.mWaterFallContainer=waterFallContainer;
		this.mItemWidth=itemWidth;
		this.mColumnCount=columnCount;
		this.mViewPadding=viewPadding;
	}
}
