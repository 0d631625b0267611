package com.fentanex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar laid out, drawn and touched bottom to top. The horizontal bar is measured with width
 * and height swapped and drawn turned a quarter counter-clockwise.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass is given the size swapped, so its track length is the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The bar is measured as a horizontal bar with the specs swapped, and the result is turned
		// back. A 300 by 40 horizontal bar reports itself as 40 wide and 300 tall.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Rotating by -90 maps the bar's x axis to upward. Translating by -height then puts the
		// bar's start at the bottom edge.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// AbsSeekBar places the thumb along getWidth(); redo it along the height.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Down, move and up all set the progress, so a tap jumps straight to its point, and cancel
		// is ignored. With max 100 and height 200, a touch at y 50 gives 75, and setProgress keeps
		// values within 0 to max.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// The top edge is the maximum; setProgress reports onProgressChanged to the listener.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			break;
		}
		// Returning true for every action while enabled keeps the whole gesture with this view.
		return true;
	}
}
