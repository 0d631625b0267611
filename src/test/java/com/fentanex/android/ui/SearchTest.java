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
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** J40-J41: searching and discovering videos and users (FindVideoUserActivity, opened from the Home tab). */
@RunWith(FentanexTestRunner.class)
public class SearchTest {

	/** J40: an empty keyword is refused, a keyword finds its videos, none gives "no data"; top viewed and recommended list what the server ranks. */
	@Test
	public void videos() throws Exception {
		String word = "zq" + System.nanoTime();
		User bob = new User("bob"), ann = new User("ann");
		String v1 = bob.uploads(word + " one");
		bob.uploads(word + " two");
		ann.likes(v1).signIn();
		FindVideoUserActivity find = AppDriver.launch(FindVideoUserActivity.class, new Intent());
		search(find, "");
		assertEquals(find.getString(R.string.search_tip), ShadowToast.getTextOfLatestToast());
		search(find, word);
		assertEquals(Arrays.asList(word + " one", word + " two"), texts(find, R.id.dis_txtv_1));
		assertEquals(Arrays.asList("1", "0"), texts(find, R.id.dis_txtv_2));
		search(find, word + "x");
		assertEquals(find.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
		assertEquals(0, grid(find).getCount());
		String[] radios = {"https://www.videoservice.example/api/v1/videos/top-viewed/",
				"https://www.videoservice.example/api/v1/users/self/videos/recommended/"};
		for (int i = 0; i < 2; i++) {
			tap(find(find, i == 0 ? R.id.mFrgFindVideoRadio1 : R.id.mFrgFindVideoRadio2));
			assertEquals(ids(HttpRequest.getJson(radios[i], page(), VideoModel.class).get("obj")), ids(grid(find)));
		}
		search(find, word);
		click(grid(find), 0);
		Intent play = next(find);
		assertEquals(SelectVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(v1, ((VideoModel) play.getSerializableExtra("video")).getId());
	}

	/** J41: an empty keyword is refused, a keyword finds its users marked by whether I follow them, none gives "no data"; recommended users. */
	@Test
	public void users() throws Exception {
		String word = "zq" + System.nanoTime();
		User one = new User(word + "a"), two = new User(word + "b"), ann = new User("ann");
		ann.follows(one).signIn();
		FindVideoUserActivity find = AppDriver.launch(FindVideoUserActivity.class, new Intent());
		tap(find, R.id.rb_relatedvideo);
		search(find, "");
		assertEquals(find.getString(R.string.search_empty_keyword), ShadowToast.getTextOfLatestToast());
		search(find, word);
		assertEquals(Arrays.asList(one.name, two.name), texts(find, R.id.txt_username));
		assertEquals(Arrays.asList("UNFOLLOW", "FOLLOW"), texts(find, R.id.btn_follow_user));
		search(find, word + "x");
		assertEquals(find.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
		tap(find(find, R.id.radio_item_fentanex));
		assertEquals(ids(HttpRequest.getJson("https://www.social-app.example/api/v1/users/self/recommended/", page(), UserModel.class).get("obj")), ids(list(find)));
		search(find, word);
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

	static AdapterView<?> grid(Activity a) {
		return (AdapterView<?>) ((PullToRefreshBase<?>) find(a, R.id.grid_view)).getRefreshableView();
	}

	static AdapterView<?> list(Activity a) {
		return (AdapterView<?>) ((PullToRefreshBase<?>) find(a, R.id.list_listfragment)).getRefreshableView();
	}

	static HashMap<String, Object> page() {
		HashMap<String, Object> page = new HashMap<String, Object>();
		page.put("limit", 12);
		page.put("offset", 0);
		return page;
	}

	/** The ids of the models, the list's header and footer rows left out. */
	static List<String> ids(Object models) {
		List<String> ids = new ArrayList<String>();
		for (Object m : (List<?>) models) {
			if (m != null) {
				ids.add(m instanceof VideoModel ? ((VideoModel) m).getId() : ((UserModel) m).getId());
			}
		}
		return ids;
	}

	static List<String> ids(AdapterView<?> view) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			items.add(view.getAdapter().getItem(i));
		}
		return ids(items);
	}
}
