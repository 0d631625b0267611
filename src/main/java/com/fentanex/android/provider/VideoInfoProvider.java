package com.fentanex.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.fentanex.android.db.FentanexDatabase;

/**
 * @desc The upload queue: rows of the videoinfo table (type 1 video upload, type 2 comment video)
 * waiting for UploadService, and the number of them still pending for a user.
 */
public class VideoInfoProvider extends ContentProvider {

	/**
	 * Must match the authority of this provider's manifest entry, or neither URI resolves.
	 */
	private static final String AUTHORITY = "com.android.fentanex";

	private static final String TABLE = "videoinfo";

	// insert, query, update and delete of the videoinfo rows
	public static final Uri CONTENT_URI_VIDEOINFO = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

	// query only: column "num" = pending rows of the user given as the one selection argument
	public static final Uri CONTENT_URI_UPLOAD = Uri.parse("content://" + AUTHORITY + "/upload");

	private static final int VIDEOINFO = 1;

	private static final int UPLOAD = 2;

	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		mUriMatcher.addURI(AUTHORITY, TABLE, VIDEOINFO);
		mUriMatcher.addURI(AUTHORITY, "upload", UPLOAD);
	}

	private FentanexDatabase mDatabase;

	@Override
	public boolean onCreate() {
		mDatabase = new FentanexDatabase(getContext());
		return true;
	}

	/**
	 * Callers pass a null selection with the arguments {userId, isUpload}, so that WHERE is
	 * applied when no selection is given.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (mUriMatcher.match(uri) == UPLOAD) {
			// selectionArgs must hold exactly one value, the user id. Projection, selection and
			// sortOrder are ignored for this URI.
			return mDatabase.getWritableDatabase().rawQuery(
					"SELECT count(*) AS num FROM " + TABLE + " WHERE user_id=? AND is_upload=0", selectionArgs);
		}
		// Any URI other than upload, even an unmatched one, queries the videoinfo table.
		return mDatabase.getWritableDatabase().query(TABLE, projection,
				selection == null ? "user_id=? AND is_upload=?" : selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The table has NOT NULL cover_path and lock_status, which comment-video rows leave out.
		for (String column : new String[] { "cover_path", "lock_status" }) {
			if (!values.containsKey(column)) {
				// An empty string satisfies NOT NULL. A key already present is left as given.
				values.put(column, "");
			}
		}
		// SQLiteDatabase.insert returns -1 on failure, and the returned URI then ends in -1.
		return ContentUris.withAppendedId(uri, mDatabase.getWritableDatabase().insert(TABLE, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// update and delete ignore the URI and always act on the videoinfo table.
		return mDatabase.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDatabase.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// upload answers a single count row, hence the item type.
		return mUriMatcher.match(uri) == UPLOAD ? "vnd.android.cursor.item/vnd.fentanex.upload"
				: "vnd.android.cursor.dir/vnd.fentanex." + TABLE;
	}
}
