/*
 * Lists the device's local videos: FetchVideo.fetch builds a VideoData, and its videoInfos list
 * backs the LocalVideoListAdapter shown in the ListView. The whole scan runs once, in onCreate.
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.fentanex.android.R;
import com.fentanex.android.model.VideoData;
import com.fentanex.android.ui.adapter.LocalVideoListAdapter;
import com.fentanex.android.util.FetchVideo;

public class SelectLocalVideoActivity extends Activity {
	private ListView mListView;
	private LocalVideoListAdapter adapter;
	private VideoData videoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectlocalvideo);
		mListView = (ListView) findViewById(R.id.list_localvideo);
		videoData = FetchVideo.fetch(SelectLocalVideoActivity.this);
		adapter = new LocalVideoListAdapter(SelectLocalVideoActivity.this,
				videoData.videoInfos);
		mListView.setAdapter(adapter);
	}
}
