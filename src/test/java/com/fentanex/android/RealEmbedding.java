package com.fentanex.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets the real framework code embed child activities (TabHost with intents, ActivityGroup,
 * LocalActivityManager), registered in robolectric.properties. Robolectric's own shadows of
 * TabHost and TabSpec only record calls, so no tab content is built; its ActivityGroup gives no
 * current activity and its Activity no parent to a child.
 */
public class RealEmbedding {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * Likewise for TabSpec, so setContent with an intent really builds the tab's content.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@RealObject
		private Activity realActivity;

		/**
		 * Returns the parent the framework stored when the activity was attached, so an embedded
		 * child sees its group; null when none was set.
		 */
		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/**
	 * A registration of its own for ActivityGroup, so the real getCurrentActivity runs while
	 * getParent() stays real as well.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParentActivity {
	}

	/** Asked when LocalActivityManager starts a child; its package manager call is not in Robolectric. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so LocalActivityManager starts every child as an ordinary activity.
			return false;
		}
	}
}
