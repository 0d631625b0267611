package com.fentanex.android.ui;

import static com.fentanex.android.ui.User.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.fentanex.android.AppDriver;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.R;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.activity.FindVideoUserActivity;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.ui.activity.SelectVideoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J40-J41: searching and discovering videos and users (FindVideoUserActivity, opened from the Home tab). */
@RunWith(FentanexTestRunner.class)
public class SearchTest {

	/** J40: an empty keyword is refused, a keyword finds its videos, none gives "no data"; top viewed and recommended start with what ranks first. */
	@Test
	@SuppressWarnings("unchecked")
	public void videos() throws Exception {
		// The nanoTime suffix keeps the keyword unique, so videos left by other tests or earlier
		// runs never match it.
		String word = "zq" + System.nanoTime();
		User bob = new User("bob"), ann = new User("ann");
		String v1 = bob.uploads(word + " one"), v2 = bob.uploads(word + " two", "36,37,38");
		ann.likes(v1).signIn();
		FindVideoUserActivity find = AppDriver.launch(FindVideoUserActivity.class, new Intent());
		search(find, "");
		assertEquals(find.getString(R.string.search_tip), ShadowToast.getTextOfLatestToast());
		search(find, word);
		// Results come in upload order; the click on row 0 further down relies on this and expects
		// v1.
		assertEquals(Arrays.asList(word + " one", word + " two"), texts(find, R.id.dis_txtv_1));
		// Matches ann's single like on v1 and none on v2.
		assertEquals(Arrays.asList("1", "0"), texts(find, R.id.dis_txtv_2));
		// The extra letter makes a keyword that nothing uploaded here contains.
		search(find, word + "x");
		assertEquals(find.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
		assertEquals(0, grid(find).getCount());
		// two: the most played video, and the one that fits my instruments best
		Object top = ((List<Map<String, Object>>) HttpRequest.getJson("https://www.videoservice.example/api/v1/videos/top-viewed/",
				VideoModel.class).get("data")).get(0).get("plays");
		// The loop runs top + 1 times, so v2 ends with strictly more plays than the current
		// leader. For example, a leader with 5 plays means 6 posts for v2.
		for (int i = 0; i <= Integer.parseInt(top.toString()); i++) {
			HttpRequest.postJson("https://www.videoapp.example/api/v1/videos/{id}/plays/", null, v2);
		}
		// Same instrument ids as v2, so v2 should also come first under recommended.
		ann.prefers("36,37,38");
		tap(find(find, R.id.mFrgFindVideoRadio1));
		assertEquals(v2, ids(grid(find)).get(0));
		tap(find(find, R.id.mFrgFindVideoRadio2));
		assertEquals(v2, ids(grid(find)).get(0));
		search(find, word);
		click(grid(find), 0);
		Intent play = next(find);
		assertEquals(SelectVideoActivity.class.getName(), play.getComponent().getClassName());
		// Row 0 is v1 because of the search order checked above.
		assertEquals(v1, ((VideoModel) play.getSerializableExtra("video")).getId());
		// pulled up twice while the next page loads: that page comes once
		String many = "zr" + System.nanoTime();
		// Thirteen videos under a fresh prefix, so the search matches only these and the counts
		// below can be exact.
		for (int i = 0; i < 13; i++) {
			bob.uploads(many + " " + i);
		}
		search(find, many);
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) find(find, R.id.grid_view);
		// Read through reflection so the pull-up handler can be driven without a touch gesture.
		PullToRefreshBase.OnRefreshListener2 up = ReflectionHelpers.getField(pull, "mOnRefreshListener2");
		up.onPullUpToRefresh(pull);
		// The second call comes before any idling, while the first page request is still pending.
		up.onPullUpToRefresh(pull);
		AppDriver.idle(1500);
		// The set size rules out duplicates, and the list size rules out extra rows.
		assertEquals(13, new HashSet<String>(ids(grid(find))).size());
		assertEquals(13, ids(grid(find)).size());
		// top viewed pages on pull-up too
		tap(find(find, R.id.mFrgFindVideoRadio1));
		up.onPullUpToRefresh(pull);
		AppDriver.idle(1500);
		assertTrue(ids(grid(find)).size() > 12);
	}

	/** J41: an empty keyword is refused, a keyword finds its users marked by whether I follow them, none gives "no data"; recommended users (not those I follow, who shares my instruments first). */
	@Test
	public void users() throws Exception {
		String word = "zq" + System.nanoTime();
		// The constructor appends its own nanoTime, so both names still start with the keyword.
		// Only two shares ann's instruments.
		User one = new User(word + "a"), two = new User(word + "b").prefers("36,37,38"), ann = new User("ann");
		// Each helper switches the signing user, so ann must be the last one made to act here.
		ann.prefers("36,37,38").follows(one).signIn();
		FindVideoUserActivity find = AppDriver.launch(FindVideoUserActivity.class, new Intent());
		// Switches to the user results; their empty-keyword toast differs from the video tab's.
		tap(find, R.id.rb_relatedvideo);
		search(find, "");
		assertEquals(find.getString(R.string.search_empty_keyword), ShadowToast.getTextOfLatestToast());
		search(find, word);
		assertEquals(Arrays.asList(one.name, two.name), texts(find, R.id.txt_username));
		// Same order as the names: ann follows one but not two.
		assertEquals(Arrays.asList("UNFOLLOW", "FOLLOW"), texts(find, R.id.btn_follow_user));
		search(find, word + "x");
		assertEquals(find.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
		tap(find(find, R.id.radio_item_fentanex));
		// Recommended users leave out those ann follows and put shared instruments first.
		assertEquals(two.id, ids(list(find)).get(0));
		assertFalse(ids(list(find)).contains(one.id));
		search(find, word);
		// Index 1 is two's photo, in the same order as the names above.
		tap(views(find.getWindow().getDecorView(), R.id.img_user_photo).get(1));
		Intent profile = next(find);
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(two.id, ((UserModel) profile.getSerializableExtra("user")).getId());
	}

	/** Types the keyword into the header and taps its search button. */
	static void search(Activity find, String keyword) {
		type(find, R.id.Header_search_text, keyword);
		tap(find, R.id.head_breakline_btn);
		AppDriver.idle(1000);
	}

	/**
	 * Unwraps the pull-to-refresh container to the AdapterView whose adapter holds the rows.
	 */
	static AdapterView<?> grid(Activity a) {
		return (AdapterView<?>) ((PullToRefreshBase<?>) find(a, R.id.grid_view)).getRefreshableView();
	}

	static AdapterView<?> list(Activity a) {
		return (AdapterView<?>) ((PullToRefreshBase<?>) find(a, R.id.list_listfragment)).getRefreshableView();
	}

	/** The ids of the models a list shows, its header and footer rows left out. */
	static List<String> ids(AdapterView<?> view) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			Object m = view.getAdapter().getItem(i);
			// Header and footer rows have no model and are skipped.
			if (m != null) {
				// Any model other than these two types fails the cast.
				ids.add(m instanceof VideoModel ? ((VideoModel) m).getId() : ((UserModel) m).getId());
			}
		}
		return ids;
	}
}
