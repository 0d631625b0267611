/*
 * Drives the profile edit screen and the slogan field on the profile through Robolectric, with
 * accounts from signUp. Every save is checked by fetching the user again through user(id), and
 * some are also checked in the locally stored user from BeanUtil.getUserInfoByModel. editDetails
 * starts at the profile's title-bar button and feeds the edit screen's result back into the paused
 * profile, so the profile reloads. editChecksEachField goes through each client-side check, one
 * server refusal and a website that already has its own scheme. AppDriver.idle calls give
 * background work time to finish before anything is read.
 */
package com.fentanex.android.profile;

import static com.fentanex.android.Data.map;
import static com.fentanex.android.Data.signUp;
import static com.fentanex.android.profile.ProfileSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fentanex.android.AppDriver;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.R;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.ui.activity.ProfileEditActivity;
import com.fentanex.android.util.BeanUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J29 my profile details, J30 my slogan in place. */
@RunWith(FentanexTestRunner.class)
public class ProfileEditTest {

	/** The edit screen saves; back on the profile the details show, "http://" added to the website. */
	@Test
	public void editDetails() throws Exception {
		UserModel me = signUp("e");
		// An authority extra of 1 is how these tests open the signed-in user's own profile;
		// ProfileViewTest opens another user's profile by passing a user extra instead.
		ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("authority", 1)).setup();
		ProfileActivity a = profile.get();
		AppDriver.idle(2000);
		tap(a, R.id.common_add_title_bar_imageview_right);
		// The edit screen is only recorded by the shadow, not run, so its intent is taken here and
		// opened by hand; the profile is paused so that the later resume behaves like a return
		// from that screen.
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		profile.pause();
		Activity e = open(edit);
		type(e, R.id.nick_name, "Cello Kid");
		type(e, R.id.title, "Cellist");
		type(e, R.id.website, "kid.example");
		type(e, R.id.phone, "555-0100");
		type(e, R.id.editCommentText, "Plays Bach");
		tap(e, R.id.female);
		tap(e, R.id.head_check);
		AppDriver.idle(2000);
		// The screen must finish with RESULT_OK before the stored user is read back.
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		UserModel saved = user(me.getId());
		assertEquals(Arrays.asList("Cello Kid", "Cellist", "http://kid.example", "555-0100", "Plays Bach", "F"),
				Arrays.asList(saved.getName(), saved.getTitle(), saved.getWebsite(), saved.getPhone(), saved.getBio(), saved.getGender()));
		assertEquals("http://kid.example", BeanUtil.getUserInfoByModel().getWebsite());
		// The result is delivered before resume, in the same order the platform uses when a
		// started screen returns.
		shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		profile.resume();
		AppDriver.idle(2000);
		// The title bar shows the nick name in upper case, so Cello Kid appears as CELLO KID.
		assertEquals(Arrays.asList("CELLO KID", "Cellist", "http://kid.example", "Plays Bach"),
				texts(a, R.id.common_add_title_bar_textview, R.id.profile_user_title, R.id.profile_user_website, R.id.script));
	}

	/** Each field check stops the save with its message; an e-mail another account has is refused by the server; an https website is kept. */
	@Test
	public void editChecksEachField() throws Exception {
		String taken = signUp("t").getLoginName();
		UserModel me = signUp("e");
		Activity e = AppDriver.launch(ProfileEditActivity.class, new Intent().putExtra("user", me));
		String x31 = "x".repeat(31);
		// Each row is {field, bad value, expected message}. The lengths are one past the limit
		// each check enforces, for example 31 characters for the name fields and 51 for the title.
		// The website field appears twice: once for a space and once for length.
		Object[][] cases = {{R.id.nick_name, x31, R.string.nick_name_len}, {R.id.last_name, x31, R.string.last_name_len},
				{R.id.first_name, x31, R.string.first_name_len}, {R.id.title, "x".repeat(51), R.string.title_len},
				{R.id.website, "my site.example", R.string.website_format}, {R.id.website, "x".repeat(201), R.string.website_format},
				{R.id.email, "me@", R.string.email_format}, {R.id.email, "x".repeat(64) + "@example.com", R.string.email_format_length},
				{R.id.phone, "555-CALL", R.string.phone_format}};
		for (Object[] c : cases) {
			// The field's current value is saved and typed back after the round, so only one field
			// is wrong at a time.
			String good = texts(e, (Integer) c[0]).get(0);
			type(e, (Integer) c[0], (String) c[1]);
			tap(e, R.id.head_check);
			assertEquals(text((Integer) c[2]), ShadowToast.getTextOfLatestToast());
			type(e, (Integer) c[0], good);
		}
		// The other account's login name is a valid e-mail address, so it passes the format check;
		// the refusal has to come back from the server as error_code_1_3.
		type(e, R.id.email, taken);
		tap(e, R.id.head_check);
		AppDriver.idle(2000);
		assertEquals(text(R.string.error_code_1_3), ShadowToast.getTextOfLatestToast());
		// The screen stays open and the server still holds the account's own e-mail, so the
		// refused save changed nothing.
		assertFalse(e.isFinishing());
		assertEquals(me.getLoginName(), user(me.getId()).getEmail());
		// a website with its own scheme, which the check accepts, is saved as typed
		type(e, R.id.email, me.getLoginName());
		type(e, R.id.website, "https://kid.example");
		tap(e, R.id.head_check);
		AppDriver.idle(2000);
		assertEquals("https://kid.example", user(me.getId()).getWebsite());
	}

	/** Saved on the keyboard's Done; too long is refused on Enter; leaving the field saves. */
	@Test
	public void sloganInPlace() throws Exception {
		UserModel me = signUp("s");
		ProfileActivity a = launch(ProfileActivity.class, new Intent().putExtra("authority", 1));
		// touch sends a down and an up event, so the view's touch handling runs and not only its
		// click listener.
		touch(a.findViewById(R.id.profile_user_slogan_hint));
		EditText slogan = (EditText) a.findViewById(R.id.profile_user_slogan);
		slogan.setText("Bach every morning");
		// The editor action is called directly on the field, the way the keyboard's action button
		// would trigger it.
		slogan.onEditorAction(6);
		AppDriver.idle(2000);
		assertEquals(text(R.string.update_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Bach every morning", user(me.getId()).getSlogan());
		assertEquals("Bach every morning", BeanUtil.getUserInfoByModel().getSlogan());

		touch(slogan);
		slogan.setText("x".repeat(31));
		// A raw Enter key takes a different path from the editor action, and a 31-character slogan
		// must be refused on it with slogan_len.
		slogan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(text(R.string.slogan_len), ShadowToast.getTextOfLatestToast());
		slogan.setText("Chopin at night");
		// Moving focus to another view is the third way to save: the slogan is stored when the
		// field loses focus, with no key or action sent.
		a.findViewById(R.id.script).requestFocus();
		AppDriver.idle(2000);
		assertEquals("Chopin at night", user(me.getId()).getSlogan());
	}
}
