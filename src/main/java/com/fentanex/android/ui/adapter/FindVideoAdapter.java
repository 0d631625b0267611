/*
 * Binds video models into square grid cells that show a thumbnail, the uploader's avatar, a title
 * and a like count. Both images load through the ImageResizer. The cell side is the width passed
 * to the constructor.
 */
package com.fentanex.android.ui.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.BitmapUtil;

import java.util.ArrayList;

/**
 * 查找video Adapter
 */
public class FindVideoAdapter extends BaseAdapter {

	// 视频模型
	private VideoModel mListViewModel;

	/**
	 * Replaced by the constructor's list reference, so the caller and this adapter share one list.
	 */
	private ArrayList<VideoModel> dataModel = new ArrayList<VideoModel>();
	private LayoutInflater mInflater = LayoutInflater.from(FentanexApplication.getInstance());
	private int width;
	private ImageResizer mImageWorker;
	private Activity mContext;

	public FindVideoAdapter(ArrayList<VideoModel> videoModels, ImageResizer imageWorker, int width, Activity context) {
		this.dataModel = videoModels;
		this.mImageWorker = imageWorker;
		this.width = width;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list reports zero cells.
		return dataModel != null ? dataModel.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up once per inflated cell and reused through the holder kept in the
		// view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.discover_items, null);
			viewHolder.video = (ImageView) convertView.findViewById(R.id.dis_ima_1);
			viewHolder.user = (ImageView) convertView.findViewById(R.id.dis_imgv_2);
			viewHolder.mTitle = (TextView) convertView.findViewById(R.id.dis_txtv_1);
			viewHolder.mLikes = (TextView) convertView.findViewById(R.id.dis_txtv_2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		mListViewModel = dataModel.get(position);
		BeanUtil.removeNUllOfJavaBean(mListViewModel);
		// Scales the video's own dimensions to the cell width, then forces the height equal to the
		// width so a square image is requested.
		Point point = BitmapUtil.getScaledSize(width, mListViewModel.getImgWidth(), mListViewModel.getImgHeight());
		point.y = point.x;
		mImageWorker.loadImage(mListViewModel.getImgPathMiddle(), viewHolder.video, point);
		// The avatar reuses the same square size as the thumbnail.
		mImageWorker.loadImage(mListViewModel.getAccountPath48(), viewHolder.user, point);
		viewHolder.mTitle.setText(mListViewModel.getTitle());
		viewHolder.mLikes.setText(String.valueOf(mListViewModel.getLikes()));
		// The thumbnail carries its model and the avatar its position, so later handlers can find
		// the item without the position.
		viewHolder.video.setTag(mListViewModel);
		viewHolder.user.setTag(position);
		viewHolder.user.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Layout params are reset on every bind so recycled cells stay width by width whatever the
		// layout file says.
		convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
		return convertView;
	}

	public class ViewHolder {
		private ImageView video;
		private ImageView user;
		private TextView mTitle;
		private TextView mLikes;
	}

}
