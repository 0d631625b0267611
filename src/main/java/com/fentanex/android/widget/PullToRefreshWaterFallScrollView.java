/*
 * Puts a WaterFallScrollView inside the pull-to-refresh base, which builds it through
 * createRefreshableView and asks isReadyForPullStart and isReadyForPullEnd whether a pull may
 * begin at the top or bottom edge. The inner view reports each over-scroll, with its own scroll
 * range, to OverscrollHelper.
 */
package com.fentanex.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

/**
 * PullToRefreshScrollView around a WaterFallScrollView: pulling down refreshes and pulling up
 * loads the next page, so the mode is both unless the layout sets ptrMode.
 */
public class PullToRefreshWaterFallScrollView extends PullToRefreshBase<WaterFallScrollView> {

	public PullToRefreshWaterFallScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// Checks the raw attributes, because the base constructor has already applied any ptrMode
		// from the layout.
		if (!a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
			setMode(Mode.BOTH);
		}
		// The styled attributes must be recycled once read.
		a.recycle();
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected WaterFallScrollView createRefreshableView(Context context, AttributeSet attrs) {
		WaterFallScrollView scrollView = new InternalWaterFallScrollView(context, attrs);
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View scrollViewChild = getRefreshableView().getChildAt(0);
		if (null != scrollViewChild) {
			// Example: a 3000 px child in an 800 px layout is at its end once scrollY reaches
			// 2200.
			return getRefreshableView().getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}
		// With no child there is nothing to scroll, so no pull from the bottom starts.
		return false;
	}

	/**
	 * Hands over-scrolls (flings past an edge) to the pull-to-refresh layout.
	 */
	final class InternalWaterFallScrollView extends WaterFallScrollView {

		public InternalWaterFallScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
				int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
				boolean isTouchEvent) {
			// The view scrolls as usual first; the helper only gets the same deltas afterwards.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
			OverscrollHelper.overScrollBy(PullToRefreshWaterFallScrollView.this, deltaX, scrollX,
					deltaY, scrollY, getScrollRange(), isTouchEvent);
			return returnValue;
		}

		private int getScrollRange() {
			int scrollRange = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				// The range leaves out padding and is clamped at 0, so a child shorter than the
				// view gives 0.
				scrollRange = Math.max(0,
						child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
			}
			return scrollRange;
		}
	}
}
