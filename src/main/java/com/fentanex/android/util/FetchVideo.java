/*
 * Queries the external video media store for title, file path and id, ordered by title. It returns
 * a VideoData whose videoInfos list holds one entry for each video that passes the file-name
 * filter below, and closes the cursor after the loop.
 */
package com.fentanex.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fentanex.android.model.VideoData;

public class FetchVideo {

	public static VideoData fetch(Context context) {
		VideoData videoData = new VideoData();
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = new String[] { MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID };
		Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Video.Media.TITLE);
		// The title column of the query is not read; an item's title comes from its file name.
		while (cursor.moveToNext()) {
			VideoData.VideoInfo item = new VideoData.VideoInfo();
			String path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Video.Media.DATA));
			// Only files whose name starts with "Fentanex" are kept; a path with no "/" is kept with
			// no title set.
			if (path.contains("/")) {
				String filename = path.substring(path.lastIndexOf("/") + 1,
						path.length());
				if (filename.startsWith("Fentanex")) {
					item.setTitle(filename);
				}else {
					continue;
				}
			}
			// The id is the media store row id.
			item.id = cursor.getInt(cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
		
			videoData.videoInfos.add(item);
		}
		cursor.close();
		return videoData;

	}
}
