/*
 * Checks picking instruments or a composer and editing a posted video, using Host's helpers for
 * taps, grids and pickers. Results are confirmed against the server through HttpRequest. The
 * picking test opens the picker from the profile, pages it from 21 to 38 items and tries an empty,
 * a failing and a matching search. It then saves two picks. The editing test posts a video with
 * post(), finds it in VideoListActivity and edits its title, description, lock, instruments,
 * composer and cover. It then reads the stored record back.
 */
package com.fentanex.android.upload;

import static com.fentanex.android.upload.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import com.fentanex.android.AppDriver;
import com.fentanex.android.Data;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.Finger;
import com.fentanex.android.R;
import com.fentanex.android.api.CallbackListener;
import com.fentanex.android.api.HttpMultipartPost;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.model.BaseModel;
import com.fentanex.android.model.InstrumentModel;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.ui.activity.VideoInfoEditActivity;
import com.fentanex.android.ui.activity.VideoListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** J25 and J26: picking instruments or a composer, and editing a posted video. */
@RunWith(FentanexTestRunner.class)
@SuppressWarnings("unchecked")
public class PickEditTest {

	@Test
	public void pickTheInstrumentsOfMyProfile() throws Exception {
		UserModel me = Data.signUp("pick");
		Activity profile = AppDriver.launch(ProfileActivity.class, new Intent().putExtra("authority", 1));
		// The search is scoped to this section's layout because findViewById returns the first
		// match, and common_gallery may appear in other sections too.
		Gallery mine = (Gallery) find(profile.findViewById(R.id.profile_main_layout_3), R.id.common_gallery);
		mine.performItemClick(mine.getChildAt(0), 0, 0);
		Activity picker = AppDriver.follow(profile, 1000);
		GridView grid = grid(picker);
		assertEquals(21, grid.getCount());
		// Selecting the last item puts the grid at its end, so the short drag below counts as a
		// pull-up that loads the next page.
		grid.setSelection(20);
		AppDriver.idle(200);
		Finger.drag(picker.findViewById(R.id.instrument_composer_stagged_GridView), 350, 20); // pulled up at the end
		AppDriver.idle(1500);
		// The second page added 17, for 38 in all.
		assertEquals(38, grid.getCount());

		tap(picker, R.id.head_btn_search);
		// With an empty keyword no request is made; only the toast appears.
		assertEquals(text(R.string.no_search_keywork), ShadowToast.getTextOfLatestToast());
		type(picker, R.id.head_text_keyword, "zither");
		tap(picker, R.id.head_btn_search);
		AppDriver.idle(1500);
		assertEquals(text(R.string.no_data), ShadowToast.getTextOfLatestToast());
		type(picker, R.id.head_text_keyword, "guitar");
		tap(picker, R.id.head_btn_search);
		AppDriver.idle(1500);
		grid = grid(picker);
		assertEquals(4, grid.getCount());
		// Picks the second and fourth of the four guitar matches.
		tap(grid.getChildAt(1), R.id.instrument_image);
		tap(grid.getChildAt(3), R.id.instrument_image);
		AppDriver.idle(100);
		tap(picker, R.id.head_btn_cart);
		AppDriver.idle(1500);
		Intent back = shadowOf(picker).getNextStartedActivity();
		// From the profile, the done button starts ProfileActivity with TAG "instruments" instead
		// of returning a result. Class name and tag are joined so a failure shows both.
		assertEquals(ProfileActivity.class.getName() + " instruments", back.getComponent().getClassName() + " " + back.getStringExtra("TAG"));
		List<String> chosen = new ArrayList<String>(), saved = new ArrayList<String>();
		for (BaseModel i : (List<BaseModel>) back.getSerializableExtra("selected_instrument_composer")) {
			chosen.add(i.getName());
		}
		for (InstrumentModel i : (List<InstrumentModel>) HttpRequest.getJson("http://www.app.example/api/v1/users/{id}/instruments/",
				InstrumentModel.class, me.getId()).get("obj")) {
			saved.add(i.getName());
		}
		assertEquals(2, chosen.size());
		// This list comparison also needs the server to keep the picked order.
		assertEquals(chosen, saved);
	}

	@Test
	public void editAPostedVideo() throws Exception {
		Data.signUp("edit");
		String title = "Nocturne " + System.nanoTime();
		post(title);
		Activity videos = AppDriver.launch(VideoListActivity.class, new Intent());
		ListView list = pullMyVideos(videos);
		// Skips the list's header views to reach the first video row, which the title check below
		// expects to be the post.
		tap(list.getChildAt(list.getHeaderViewsCount()), R.id.edit_icon);
		Activity edit = AppDriver.follow(videos, 1000);
		assertTrue(edit instanceof VideoInfoEditActivity);
		AppDriver.idle(2000);
		assertEquals(title, shown(edit, R.id.video_name_edit));
		assertEquals(2, ((Gallery) edit.findViewById(R.id.grid_inst)).getCount()); // the add item and the piano

		// The nanoTime suffix stays, so the new title is still unique.
		title = title.replace("Nocturne", "Nocturne in E flat");
		type(edit, R.id.video_name_edit, title);
		type(edit, R.id.editCommentText, "Second take");
		// The video was posted with lock status 1; after this toggle the saved record must hold 2.
		tap(edit, R.id.lock_track);
		assertEquals(text(R.string.lock_track_label), ShadowToast.getTextOfLatestToast());
		// Item 3 is added to the piano already shown, so the result has two instruments.
		List<BaseModel> instruments = pick(edit, R.id.grid_inst, 3);
		// Two composers are tapped, but the max-composer toast shows and only one is kept.
		List<BaseModel> composer = pick(edit, R.id.grid_composer, 0, 1);
		assertEquals(text(R.string.can_select_maxcomposer), ShadowToast.getTextOfLatestToast());
		assertEquals(1, composer.size());
		GridView thumbs = (GridView) edit.findViewById(R.id.gallery_thunb);
		View add = thumbs.getChildAt(1).findViewById(R.id.bi_up_cloud);
		assertEquals(View.VISIBLE, add.getVisibility());
		thumbs.getAdapter().getView(0, thumbs.getChildAt(1), thumbs); // the empty slot's cell reused for the thumbnail
		assertEquals(View.GONE, add.getVisibility());
		thumbs.performItemClick(thumbs.getChildAt(0), 0, 0); // the extra thumbnail becomes the cover
		tap(edit, R.id.ok_btn);
		AppDriver.idle(2000);
		assertEquals(text(R.string.update_success), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());

		// The id comes from the upload_video extra the edit screen was started with; the endpoint
		// answers with a list, and the first entry is the video.
		VideoModel saved = ((List<VideoModel>) HttpRequest.getJson("http://www.media-site.example/api/v1/videos/{id}/", VideoModel.class,
				((VideoModel) edit.getIntent().getSerializableExtra("upload_video")).getId()).get("obj")).get(0);
		// One joined string checks every field at once. Instrument ids are comma-joined in pick
		// order.
		assertEquals(title + "|Second take|2|" + instruments.get(0).getId() + "," + instruments.get(1).getId() + "|" + composer.get(0).getId(),
				saved.getTitle() + "|" + saved.getDescription() + "|" + saved.getLockStatus() + "|" + saved.getInstruments() + "|" + saved.getComposerId());
		// The cover and the extra thumbnail swapped places.
		assertTrue(saved.getImgPath().endsWith("/extend1.jpg") && saved.getExtendThumbnailPath1().endsWith("/cover.jpg"));
		list = pullMyVideos(videos);
		// The refreshed list shows the new title.
		assertEquals(title, shown(list.getChildAt(list.getHeaderViewsCount()), R.id.video_name));
	}

	/** Posts a public piano video with a cover and one more thumbnail, as UploadService does. */
	private static void post(String title) throws Exception {
		VideoModel v = new VideoModel();
		v.setTitle(title);
		v.setLockStatus("1");
		// Instrument 1 is the piano that the edit screen lists after its add item.
		v.setInstruments("1");
		HashMap<String, Object> files = Data.map("cover_path", Data.file(".jpg", Data.jpeg(64, 48)), "extend1_path",
				Data.file(".jpg", Data.jpeg(64, 48)), "video_path", Data.file(".mp4", Data.class.getResourceAsStream("/clip.mp4").readAllBytes()));
		// A one-element array lets the anonymous listener write the status, since captured locals
		// must be effectively final.
		final String[] status = {null};
		HttpMultipartPost upload = new HttpMultipartPost("http://www.videoshare.example/api/v1/videos/", v, files);
		upload.setListener(new CallbackListener() {
			public void show(String msg) {
				status[0] = msg;
			}
		});
		upload.execute();
		// The upload runs off the main thread, so the main looper is idled in 100 ms steps, for up
		// to 5 s, until the listener reports.
		for (int i = 0; i < 50 && status[0] == null; i++) {
			AppDriver.idle(100);
		}
		// The listener receives the HTTP status as text, and 201 means the video was created.
		assertEquals("201", status[0]);
	}
}
