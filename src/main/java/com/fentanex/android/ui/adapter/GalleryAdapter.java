/*
 * Binds a list of items (cast to BaseModel at bind time) to thumbnail rows, inflating the row
 * layout chosen by the resource id passed to the constructor and loading images through the shared
 * ImageWorker. VideoModel items show their duration, or, when their description is "post" or
 * "like", a fixed overlay button and label instead of a loaded thumbnail. reLoadItem rebuilds a
 * given list while keeping a leading "default" placeholder entry, and delCurrentPic removes one
 * item; both then refresh the view. getView stores the row position and the ImageView itself in
 * the image's tags, and onTouchListener reads the tag_first tag to tint the image while it is
 * pressed.
 */
package com.fentanex.android.ui.adapter;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.cache.ImageWorker;
import com.fentanex.android.model.BaseModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.StringUtil;

import java.util.ArrayList;

public class GalleryAdapter<T> extends BaseAdapter {
	/**
	 * Holds the same list object the caller passed in, so the caller's changes to that list become
	 * visible here after notifyDataSetChanged.
	 */
	private ArrayList<T> dataModel = new ArrayList<T>();
	private LayoutInflater mInflater;
	private ImageWorker mImageWorker;
	/**
	 * Chooses which row layout getView inflates; it is fixed for the adapter's lifetime, so a
	 * recycled row always has the same layout as a new one.
	 */
	private int mResource = 0;
	/**
	 * Both fields hold the item from the most recent getView call and are overwritten on every
	 * bind.
	 */
	private T mListViewModel;
	private BaseModel mBaseModel;

	public GalleryAdapter(ArrayList<T> models, Context mContext,
			int resource, ImageWorker imageWorker) {
		this.mInflater = LayoutInflater.from(mContext);
		dataModel = models;
		mResource = resource;
		mImageWorker = imageWorker;
	}

	public GalleryAdapter(ArrayList<T> models,
			ImageWorker imageWorker, int resource) {
		// Unlike the other constructor, this one inflates with the application context rather than
		// a caller-supplied one.
		mInflater = LayoutInflater.from(FentanexApplication.getInstance());
		dataModel = models;
		mImageWorker = imageWorker;
		mResource = resource;
	}

	@Override
	public int getCount() {
		return dataModel.size();
	}

	@Override
	public Object getItem(int position) {
		return dataModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Edits oldModel in place; the adapter refreshes correctly only when oldModel is its own list.
	 * Example: old [default, a, b] with new [x, y] keeps "default" (n=1) and gives [default, x,
	 * y]; old [a, b] drops a (n=0) and gives [x, y]; an empty old list gives [x, y].
	 */
	public void reLoadItem(ArrayList<BaseModel> oldModel,
			ArrayList<BaseModel> newModel) {
		// The loop stops before index 0, so the first entry survives long enough for the
		// placeholder check below.
		for (int i = oldModel.size() - 1; i > 0; i--) {
			oldModel.remove(i);
		}
		// the first entry is kept only when it is the "default" placeholder
		int n = 0;
		if (oldModel.size() > 0)
			n = 1;
		if ((oldModel.size() > 0)
				&& (!StringUtil.endsWithIgnoreCase(oldModel.get(0)
						.getImgPath(), "default"))) {
			oldModel.remove(0);
			n = 0;
		}
		for (int i = 0; i < newModel.size(); i++)
			oldModel.add(n++, newModel.get(i));
		notifyDataSetChanged();

	}

	/**
	 * The size check only guards against an empty list; position must still be a valid index.
	 */
	public void delCurrentPic(int position) {
		if (dataModel.size() > 0) {
			dataModel.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Any layout other than the two gallery_ad ones is built like the selectpic row; a row
			// without image_description or border leaves those holder fields null.
			switch (mResource) {
			default:
			case R.layout.selectpic_activity_project_item:
				convertView = mInflater.inflate(mResource, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.image
						.getLayoutParams().width = viewHolder.image.getLayoutParams().height = mInflater
						.getContext()
						.getResources()
						.getDimensionPixelSize(R.dimen.post_project_thumail_width);
				viewHolder.image.setScaleType(ScaleType.FIT_XY);
				viewHolder.imagePlay = (TextView) convertView
						.findViewById(R.id.image_description);
				viewHolder.border = convertView.findViewById(R.id.border);
				break;
			case R.layout.gallery_ad_fragment_header_item:
				convertView = mInflater.inflate(
						R.layout.gallery_ad_fragment_header_item, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				break;
			case R.layout.gallery_ad_fragment_content_item:
				convertView = mInflater.inflate(
						R.layout.gallery_ad_fragment_content_item, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				break;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// An empty list clears the image so a reused row does not keep showing an old bitmap.
		if (dataModel.size() > 0) {

			mListViewModel = dataModel.get(position);
			Log.i("GalleryAdapter", mListViewModel.toString());
			// The cast requires every item to be a BaseModel at runtime, whatever T is declared
			// as.
			mBaseModel = (BaseModel) mListViewModel;
			// mImageWorker must be an ImageResizer, or these casts throw; the resulting point is
			// the size passed to loadImage.
			Point p = BitmapUtil.getScaledSize(((ImageResizer) mImageWorker)
					.getmImageWidth(), ((ImageResizer) mImageWorker)
					.getmImageWidth(), ((ImageResizer) mImageWorker)
					.getmImageHeight());
			// imagePlay and border come from the row's image_description and border, so VideoModel
			// items need a row that has both.
			if (mListViewModel instanceof VideoModel) {
				VideoModel mVideoInfo = (VideoModel) mListViewModel;
				BeanUtil.removeNUllOfJavaBean(mVideoInfo);

				viewHolder.imagePlay
						.setText(StringUtil.showTime(mVideoInfo.getPeriod()));
				// "post" and "like" entries show no thumbnail: the border background is removed
				// and a centred overlay button with a white label is shown instead.
				if (mVideoInfo.getDescription().equalsIgnoreCase("post")){
					viewHolder.border.setBackgroundDrawable(null);
					viewHolder.imagePlay.setText(FentanexApplication.getInstance().getString(R.string.post_gallery));
					viewHolder.imagePlay.setTextColor(FentanexApplication
							.getInstance().getResources()
							.getColor(R.color.white));
					viewHolder.image.setScaleType(ScaleType.CENTER);
					viewHolder.image.setImageResource(R.drawable.overlay_button);
				} else if(mVideoInfo.getDescription().equalsIgnoreCase("like")){
					viewHolder.border.setBackgroundDrawable(null);
					viewHolder.imagePlay.setTextColor(FentanexApplication
							.getInstance().getResources()
							.getColor(R.color.white));
					viewHolder.imagePlay.setText(FentanexApplication.getInstance().getString(R.string.like_gallery));
					viewHolder.image.setScaleType(ScaleType.CENTER);
					viewHolder.image.setImageResource(R.drawable.overlay_button);
				} else {
					mImageWorker.loadImage(
							mBaseModel.getImgPathSmall(),
							viewHolder.image, p);
				}
			} else {
				// Items with no image path show the gallery_button drawable instead of a loaded
				// image.
				if (mBaseModel.getImgPath() == null) {
					viewHolder.image
							.setImageResource(R.drawable.gallery_button);
				} else {
				
					mImageWorker.loadImage(mBaseModel.getImgPath(),
							viewHolder.image, p);
				}
			}
		} else {
			viewHolder.image.setImageDrawable(null);
		}
		// The position tag and the tag_first self-reference are both set on every bind, so a
		// recycled row always points at its current item and image.
		viewHolder.image.setTag(position);
		viewHolder.image.setTag(R.id.tag_first, viewHolder.image);

		return convertView;
	}

	/**
	 * Darkens the tagged image with a translucent black filter on press and clears it on release
	 * or cancel; returning false leaves the event unconsumed, so clicks still reach other
	 * listeners.
	 */
	OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
				((ImageView) v.getTag(R.id.tag_first)).setColorFilter(0);
				break;
			case MotionEvent.ACTION_DOWN:
				((ImageView) v.getTag(R.id.tag_first))
						.setColorFilter(0x55000000);
				break;
			case MotionEvent.ACTION_UP:
				((ImageView) v.getTag(R.id.tag_first)).setColorFilter(0);
				break;
			}
			return false;
		}
	};

	/**
	 * Caches the views found in a row so that rebinding skips findViewById; imagePlay and border
	 * stay null for layouts that lack those ids.
	 */
	public class ViewHolder {
		public ImageView image;
		public TextView imagePlay;
		public View border;
	}
}
