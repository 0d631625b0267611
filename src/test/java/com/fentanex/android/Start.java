package com.fentanex.android;

import android.app.Activity;
import android.content.Intent;

import com.fentanex.android.ui.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher activity as a fresh install would, follows the screens the app
 * goes to and saves a PNG of each into target/screens/. Run by name: mvn test -Dtest=Start.
 */
@RunWith(FentanexTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Activity screen = AppDriver.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		// Stops when follow returns null, meaning no further screen was started within 5 s.
		for (int i = 1; screen != null; i++) {
			AppDriver.idle(3000);
			// Files are numbered in visit order, e.g. 1-LoadingActivity for the first screen.
			AppDriver.screenshot(screen, i + "-" + screen.getClass().getSimpleName());
			System.out.println("Start: screen " + i + ": " + screen.getClass().getSimpleName());
			screen = AppDriver.follow(screen, 5000);
		}
	}
}
