/*
 * Lists local videos, showing each one's title and a VideoThumbnail that fetches its image by
 * video id; a null list gives zero rows and a null getItem.
 */
package com.fentanex.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentanex.android.R;
import com.fentanex.android.model.VideoData.VideoInfo;
import com.fentanex.android.widget.VideoThumbnail;

import java.util.ArrayList;

public class LocalVideoListAdapter extends BaseAdapter {
	private ArrayList<VideoInfo> videoInfos;
	private LayoutInflater mInflater;
	/**
	 * Assigned only when a new row is inflated; getView reads the holder back from the row's tag
	 * through a local variable.
	 */
	private Holder holder;

	public LocalVideoListAdapter(Context mContext,
			ArrayList<VideoInfo> videoInfos) {
		this.videoInfos = videoInfos;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return videoInfos == null ? 0 : videoInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return videoInfos == null ? null : videoInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.local_video_item, null);
			holder = new Holder();
			holder.fileName = (TextView) convertView
					.findViewById(R.id.local_video_filename);
			holder.videoLogo = (VideoThumbnail) convertView
					.findViewById(R.id.local_video_thumbnail);
			convertView.setTag(holder);
		}
		VideoInfo video = videoInfos.get(position);
		Holder holder = (Holder) convertView.getTag();
		holder.fileName.setText(video.getTitle());
		// The thumbnail is fetched on every bind, so a recycled row is given the image for its
		// current video id.
		holder.videoLogo.fetchImage(video.id);
		return convertView;
	}

	public class Holder {
		public TextView fileName;
		public VideoThumbnail videoLogo;
	}
}
