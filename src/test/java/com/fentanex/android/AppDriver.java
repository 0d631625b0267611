package com.fentanex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app as a user does under Robolectric: runs the main looper while the app's
 * background tasks talk to the stand-in server, and follows the activities it starts.
 */
public class AppDriver {

	/** Runs the main looper for about the given time, letting background tasks finish. */
	public static void idle(long millis) {
		// Wall-clock time is used because background tasks run on real threads while the looper's
		// clock is simulated.
		long end = System.currentTimeMillis() + millis;
		do {
			// Each round advances the simulated clock by 100 ms and sleeps 20 ms of real time, so
			// worker threads can post their results.
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		// A final idle runs whatever those tasks posted after the last round.
		ShadowLooper.idleMainLooper();
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, postCreate, resume and visible.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		idle(300);
		return controller.get();
	}

	/**
	 * Waits up to the given time for the activity to start another one, then creates, starts and
	 * resumes that one with the intent it was given. Null when none was started.
	 */
	public static Activity follow(Activity from, long millis) {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		// getNextStartedActivity consumes the intent, so each started activity is followed only
		// once.
		while ((next = shadowOf(from).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end) {
			idle(100);
		}
		if (next == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return launch(cls, next);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Saves what the activity's window shows as target/screens/name.png. */
	public static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		// createBitmap rejects a zero size, which a view not yet laid out has, so at least 1 by 1
		// is used.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
