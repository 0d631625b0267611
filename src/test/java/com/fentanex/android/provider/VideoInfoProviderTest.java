/*
 * Tests the video upload queue through the app's content resolver and the database helper. The
 * first test inserts queue rows with the provider, then reads them back for one user in two ways:
 * the pending rows, selected by user id and "0", and a count through the upload URI. It then
 * updates one row with the values UploadService.update(true) returns and checks that the row
 * leaves both results. The second test plants a version-1 database file and checks that
 * FentanexDatabase opens it, finds its videoinfo table empty and returns null from the word
 * search. The helpers row, pendingTypes and uploadCount all use the one resolver field.
 */
package com.fentanex.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.FentanexTestRunner;
import com.fentanex.android.db.FentanexDatabase;
import com.fentanex.android.service.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The upload queue as the upload screens fill it, UploadService reads it and Notice counts it. */
@RunWith(FentanexTestRunner.class)
public class VideoInfoProviderTest {

	/**
	 * Taken from the application instance, so each insert, query and update reaches
	 * VideoInfoProvider through its URIs, the same way app code does.
	 */
	private final ContentResolver resolver = FentanexApplication.getInstance().getContentResolver();

	@Test
	public void queuedUploadsLeaveWhenUploaded() {
		// User 7 gets a type-1 row with video fields and a type-2 row with comment fields. User 8
		// gets a type-1 row that must not appear in any of user 7's results.
		ContentValues video = row("7", 1);
		video.put("title", "Etude");
		video.put("cover_path", "/thumbs/c.jpg");
		video.put("lock_status", "1");
		// parseId reads the new row's id from the URI that insert returns. The later update
		// selects that row by this id with _id=?.
		long videoRow = ContentUris.parseId(resolver.insert(VideoInfoProvider.CONTENT_URI_VIDEOINFO, video));
		ContentValues comment = row("7", 2);
		comment.put("content", "Bravo");
		comment.put("video_id", "12");
		resolver.insert(VideoInfoProvider.CONTENT_URI_VIDEOINFO, comment);
		resolver.insert(VideoInfoProvider.CONTENT_URI_VIDEOINFO, row("8", 1));

		// User 8's row is left out, so both the type list and the count cover only user 7's two
		// rows, in the order 1 then 2.
		assertEquals("1,2", pendingTypes("7"));
		assertEquals(2, uploadCount("7"));

		// Only the type-1 row is updated, so the type-2 comment row is the one still pending and
		// the count drops from 2 to 1.
		resolver.update(VideoInfoProvider.CONTENT_URI_VIDEOINFO, UploadService.update(true), "_id=?",
				new String[] { String.valueOf(videoRow) });
		assertEquals("2", pendingTypes("7"));
		assertEquals(1, uploadCount("7"));
	}

	/** A database left by an older version opens (rebuilt), and the word search finds nothing in it rather than failing. */
	@Test
	public void olderDatabaseOpensAndSearches() {
		// Writes a database named dictionary directly through the Context, with a two-column
		// videoinfo table stored as version 1. It is closed so that no open connection is left
		// when FentanexDatabase opens it.
		SQLiteDatabase old = FentanexApplication.getInstance().openOrCreateDatabase("dictionary", 0, null);
		old.execSQL("CREATE TABLE videoinfo (_id integer PRIMARY KEY, title varchar(50))");
		old.setVersion(1);
		old.close();
		FentanexDatabase db = new FentanexDatabase(FentanexApplication.getInstance());
		// A query with every argument null returns all rows of videoinfo, and zero are expected.
		// getWordMatches with "pia" and a null second argument must return null rather than throw.
		assertEquals(0, db.getWritableDatabase().query("videoinfo", null, null, null, null, null, null).getCount());
		assertNull(db.getWordMatches("pia", null));
	}

	/**
	 * Sets the columns that every queued row in these tests shares, with only the user id and type
	 * varying. Type 1 is used for video rows and type 2 for comment rows.
	 */
	private static ContentValues row(String userId, int type) {
		ContentValues values = new ContentValues();
		values.put("period", "00:00:12");
		values.put("video_path", "/videos/v.mp4");
		values.put("user_id", userId);
		values.put("height", 480);
		values.put("width", 640);
		values.put("type", type);
		values.put("convert_type", 0);
		return values;
	}

	private String pendingTypes(String userId) {
		// The selection is null, yet two arguments are passed, user id then "0". The provider
		// applies them with its own clause for this URI, and CommentJobTest queries the queue the
		// same way.
		Cursor cursor = resolver.query(VideoInfoProvider.CONTENT_URI_VIDEOINFO, null, null, new String[] { userId, "0" }, null);
		StringBuilder types = new StringBuilder();
		while (cursor.moveToNext()) {
			// Adds a comma only before every item after the first. For example, rows of type 1
			// then 2 give "1,2", and an empty cursor gives "".
			types.append(types.length() == 0 ? "" : ",").append(cursor.getInt(cursor.getColumnIndex("type")));
		}
		cursor.close();
		return types.toString();
	}

	private int uploadCount(String userId) {
		// Reads only the first row; its "num" column holds the queue count for the single user-id
		// argument.
		Cursor cursor = resolver.query(VideoInfoProvider.CONTENT_URI_UPLOAD, null, null, new String[] { userId }, null);
		cursor.moveToNext();
		int count = cursor.getInt(cursor.getColumnIndex("num"));
		cursor.close();
		return count;
	}
}
