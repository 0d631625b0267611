package com.fentanex.android.profile;


import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentanex.android.AppDriver;
import com.fentanex.android.FentanexApplication;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/** What the profile tests do as a user, and the accounts they sign in with. */
@SuppressWarnings("unchecked")
class ProfileSteps {
	/**
	 * {id} in these templates is filled from the trailing arguments of the HttpRequest calls.
	 */
	static final String API = "http://www.app.example/api/v1/", USER = API + "users/{id}/", REL = USER + "relationship/";

	static UserModel user(String id) {
		return ((List<UserModel>) HttpRequest.getJson(USER, UserModel.class, id).get("obj")).get(0);
	}

	static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T a = AppDriver.launch(cls, intent);
		// The 2 s lets the screen's first requests finish before the test reads its views.
		AppDriver.idle(2000);
		return a;
	}

	/** Opens the screen the intent names, or the one the manifest picks for it; the intent stays as it was. */
	static Activity open(Intent intent) throws Exception {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: FentanexApplication.getInstance().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// Launched with a copy, so the caller's intent can still be matched in receiveResult.
		return AppDriver.launch(Class.forName(name).asSubclass(Activity.class), new Intent(intent));
	}

	/** Taps the view and opens the screen it starts. */
	static Activity follow(Activity a, int id) {
		tap(a, id);
		return AppDriver.follow(a, 3000);
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		AppDriver.idle(100);
	}

	/** A finger's tap: down and up on the view. */
	static void touch(View v) {
		// Down and up share one timestamp at the view's centre: a tap of zero length.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		}
		AppDriver.idle(100);
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static List<String> texts(Activity a, int... ids) {
		List<String> out = new ArrayList<String>();
		for (int id : ids) {
			out.add(((TextView) a.findViewById(id)).getText().toString());
		}
		return out;
	}

	static String text(int id) {
		return FentanexApplication.getInstance().getString(id);
	}

	/** The view with this id, looking into embedded windows too (findViewById stops at them). */
	static View find(View v, int id) {
		View found = v.getId() == id ? v : null;
		// Depth-first, stopping at the first match.
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found = find(((ViewGroup) v).getChildAt(i), id);
		}
		return found;
	}
}
