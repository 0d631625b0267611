/*
 * A ScrollView hosting a waterfall of columns. commitWaterFall copies the column count, width,
 * padding and container from a WaterFallOption, then builds one vertical LinearLayout per column
 * in the container along with per-column bookkeeping arrays. Each scroll change goes to the
 * listener's onAutoScroll and to WaterFallUtils.autoReload. When a finger lifts, a message handled
 * 200 ms later decides whether the view is at the bottom, at the top or in between, and calls the
 * matching listener method. refresh unbinds and removes the container's views, then rebuilds the
 * empty columns.
 */
package com.fentanex.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.widget.support.WaterFallOption;
import com.fentanex.android.widget.support.WaterFallUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class WaterFallScrollView extends ScrollView {
	// 每一列的高度的累计值
	public int[] mColumnHeight;
	// 瀑布流容器数量
	public int mColumnCount = 2;

	private int mItemWidth;
	private int mViewPadding;
	// 位图与图片的对应关系
	public SparseArray<String> mPins;

	public WaterFallUtils mWaterFallUtils;

	/**
	 * Sized to mColumnCount by init; mLineIndex and mBottomIndex start at -1 in every column,
	 * mTopIndex at 0.
	 */
	public int[] mLineIndex;
	public int[] mBottomIndex;
	public int[] mTopIndex;
	// 瀑布流上的每一列
	public ArrayList<LinearLayout> mWaterfallItems;
	// 瀑布流容器
	public ViewGroup mWaterfallContainer;
	// 标记图片是否在屏幕上
	public SparseIntArray[] mPinMark;
	// 瀑布流组件
	public View mView;
	public ConcurrentHashMap<String, VideoModel> mVideosHashMap;
	// 滚动监听器
	protected OnScrollListener onScrollListener;
	public Handler mHandler;
	public ImageResizer mImageWorker;

	public WaterFallScrollView(Context context) {
		super(context);
	}

	public WaterFallScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WaterFallScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnScrollListener {
		void onAutoScroll(int l, int t, int oldl, int oldt);

		/**
		 * 滚动到最顶端
		 */
		void onTop();

		/**
		 * 滚动到底部
		 */
		void onBottom();

		/**
		 * 正在滚动
		 */
		void onScroll();
	}

	public void refresh() {
		unbindDrawables(mWaterfallContainer);
		init();
	}

	public static void debug(String msg) {
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Both the listener and mWaterFallUtils are dereferenced here, so setOnScrollListener and
		// commitWaterFall must run before the view first scrolls.
		onScrollListener.onAutoScroll(l, t, oldl, oldt);
		mWaterFallUtils.autoReload(l, t, oldl, oldt);
	}

	/**
	 * Needs mWaterfallContainer, mColumnCount, mItemWidth and mViewPadding from commitWaterFall.
	 * Because it drops the container's children, it also resets every column height, pin mark and
	 * index array.
	 */
	private void init() {
		// 松开手指后检查是否滚动到顶部或底部
		setOnTouchListener(onTouchListener);
		setSmoothScrollingEnabled(true);
		// 重置之前的父窗口
		mWaterfallContainer.removeAllViews();
		mWaterfallContainer.invalidate();
		mColumnHeight = new int[mColumnCount];
		mPins = new SparseArray<String>();
		mPinMark = new SparseIntArray[mColumnCount];
		mLineIndex = new int[mColumnCount];
		mBottomIndex = new int[mColumnCount];
		mTopIndex = new int[mColumnCount];

		for (int i = 0; i < mColumnCount; i++) {
			mLineIndex[i] = -1;
			mBottomIndex[i] = -1;
		}
		// 初始化瀑布流的每一列
		mWaterfallItems = new ArrayList<LinearLayout>();
		for (int i = 0; i < mColumnCount; i++) {
			LinearLayout itemLayout = new LinearLayout(getContext());
			itemLayout.setBackgroundColor(Color.WHITE);
			itemLayout.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(mItemWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Even columns get no right margin, so with two columns and padding 10 the gaps read
			// 10, 10, 10 across rather than 20 between the columns.
			if (i % 2 == 0) {
				itemParam.setMargins(mViewPadding, mViewPadding, 0, mViewPadding);
			} else {
				itemParam.setMargins(mViewPadding, mViewPadding, mViewPadding, mViewPadding);
			}
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			mWaterfallItems.add(itemLayout);
			mWaterfallContainer.addView(itemLayout);
			mPinMark[i] = new SparseIntArray();
		}
	}

	public void commitWaterFall(WaterFallOption options,
			WaterFallScrollView currentFallView) {
		this.mColumnCount = options.mColumnCount;
		this.mItemWidth = options.mItemWidth;
		this.mWaterfallContainer = options.mWaterFallContainer;
		this.mViewPadding = options.mViewPadding;
		//初始化工具类
		this.mWaterFallUtils = new WaterFallUtils(getContext(),
				currentFallView, mImageWorker);
		// The handler and init run only when the ScrollView already has a child; otherwise no
		// columns or touch listener are set up.
		this.mView = getChildAt(0);
		if (mView != null) {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						// The 20 px slack counts near-bottom as bottom. With a child 2000 tall, a
						// view 800 tall and scrollY 1185, 1980 <= 1985, so onBottom fires.
						if (mView.getMeasuredHeight() - 20 <= getScrollY() + getHeight()) {
							if (onScrollListener != null) {
								onScrollListener.onBottom();
							}
						} else if (getScrollY() <= 0) {
							if (onScrollListener != null) {
								onScrollListener.onTop();
							}
						} else {
							if (onScrollListener != null) {
								onScrollListener.onScroll();
							}
						}
						break;
					}
				}
			};
			init();
		}
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	public void fling(int velocityY) {
		// Passes half the velocity on, so every fling starts at half speed and covers less
		// distance.
		super.fling(velocityY / 2);
		debug("velocity-->" + (velocityY));
	}

	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d("LazyScrollView", "ACTION_DOWN"+"Y->"+event.getY()+"X->"+event.getX());
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				// 松开手指后延迟检查滚动位置
				if (mView != null 
						&& onScrollListener != null) {
					// The position check reads where the view stands 200 ms after release, not at
					// the moment of ACTION_UP.
					mHandler.sendMessageDelayed(
									mHandler.obtainMessage(1),
									200);
				}
				break;
			default:
				break;
			}
			// Returning false leaves the event to the ScrollView, so this listener never blocks
			// scrolling.
			return false;
		}
	};

	/**
	 * 释放view占用的系统资源
	 * @param view
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// AdapterView does not support removeAllViews, so its children stay in place. Every other
		// ViewGroup is emptied after its children have been unbound depth-first.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}
