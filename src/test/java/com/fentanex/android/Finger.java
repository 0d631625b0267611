package com.fentanex.android;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * A finger on the screen: touches go into the window's root view at the place where the given
 * view is shown, so the views above it decide who gets them, as on a device.
 */
public class Finger {

	/** Presses at the view's centre. */
	public static void tap(View v) {
		// Start and end heights are equal, so no moves are sent: the down comes at t and the up at
		// t plus 1100 ms.
		drag(v, v.getHeight() / 2f, v.getHeight() / 2f);
	}

	/** Presses at height y of the view, moves slowly to toY in steps and lifts. */
	public static void drag(View v, float y, float toY) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View root = v.getRootView();
		float x = at[0] + v.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(root, t, t, MotionEvent.ACTION_DOWN, x, at[1] + y);
		// Twenty moves 50 ms apart cover the distance; for example, 0 to 200 moves 10 px per step.
		for (int i = 1; y != toY && i <= 20; i++) {
			touch(root, t, t + 50 * i, MotionEvent.ACTION_MOVE, x, at[1] + y + (toY - y) * i / 20);
		}
		// The up comes 1100 ms after the down, which is 100 ms after the last move.
		touch(root, t, t + 1100, MotionEvent.ACTION_UP, x, at[1] + toY);
	}

	/** The view with this id in any window the activity shows, its popups included. */
	public static View shown(Activity a, int id) {
		for (View root : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
			// The first shown window containing the id wins, in the order the window manager lists
			// its views.
			if (root.findViewById(id) != null && root.isShown()) {
				return root.findViewById(id);
			}
		}
		return null;
	}

	private static void touch(View root, long down, long time, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		// Dispatching at the root with window coordinates lets overlapping views and intercepting
		// parents see the event first.
		root.dispatchTouchEvent(e);
		// MotionEvent.obtain takes an event from a pool, and recycle returns it after dispatch.
		e.recycle();
	}
}
