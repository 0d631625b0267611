/*
 * Lists camera color effect names as rows with an icon and a localized label, and applies an
 * effect to the camera when its icon is tapped. The constructor keeps the effect list and the
 * Activity used for inflating and string lookup. It also keeps the Camera, which every row's click
 * listener passes to CameraManager.setCameraColorEffects together with the tapped row's effect
 * string. Rows are recycled through a ViewHolder stored in each row's tag.
 */
package com.fentanex.android.ui.adapter;

import android.app.Activity;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentanex.android.R;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.widget.support.CameraManager;

import java.util.List;

public class FilterAdapter extends BaseAdapter {

	private Activity mContext;
	private List<String> colorEffects;
	private LayoutInflater mInflater;

	/**
	 * Shared by all rows, so every click applies an effect to this one camera object.
	 */
	private Camera camera;

	public FilterAdapter(List<String> colorEffects, Activity context,
			Camera camera) {

		this.mContext = context;

		mInflater = LayoutInflater.from(mContext);

		this.colorEffects = colorEffects;

		this.camera = camera;

	}

	@Override
	public int getCount() {

		return colorEffects.size();
	}

	/**
	 * Narrows the return type to String, so callers get the effect name without a cast.
	 */
	@Override
	public String getItem(int position) {

		return colorEffects.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// On first use the row is inflated and its icon and label are looked up once; recycled
		// rows take them from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.filter_item, null);
			viewHolder = new ViewHolder();
			viewHolder.filter_item = (ImageView) convertView
					.findViewById(R.id.filter_item);
			viewHolder.filter_item_text = (TextView) convertView
					.findViewById(R.id.filter_item_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The effect name is checked with StringUtil.endsWithIgnoreCase against each
		// Camera.Parameters effect constant in turn, and the first match picks the icon and label.
		// A name matching none of the nine leaves the icon and label the recycled row already had,
		// or the layout's defaults for a new row.
		if (StringUtil.endsWithIgnoreCase(colorEffects.get(position),
				Camera.Parameters.EFFECT_NONE)) {
			viewHolder.filter_item
					.setImageResource(R.drawable.video_cameraeffect_none);
			viewHolder.filter_item_text.setText(mContext
					.getString(R.string.effect_none));
		} else if (StringUtil.endsWithIgnoreCase(colorEffects.get(position),
				Camera.Parameters.EFFECT_MONO)) {
			viewHolder.filter_item
					.setImageResource(R.drawable.video_cameraeffect_mono);
			viewHolder.filter_item_text.setText(mContext
					.getString(R.string.effect_mono));
		} else if (StringUtil.endsWithIgnoreCase(colorEffects.get(position),
				Camera.Parameters.EFFECT_NEGATIVE)) {
			viewHolder.filter_item
					.setImageResource(R.drawable.video_cameraeffect_negative);
			viewHolder.filter_item_text.setText(mContext
					.getString(R.string.effect_negative));
		} else if (StringUtil.endsWithIgnoreCase(colorEffects.get(position),
				Camera.Parameters.EFFECT_SOLARIZE)) {
			viewHolder.filter_item
					.setImageResource(R.drawable.video_cameraeffect_solarize);
			viewHolder.filter_item_text.setText(mContext
					.getString(R.string.effect_solarize));
		} else if (StringUtil.endsWithIgnoreCase(colorEffects.get(position),
				Camera.Parameters.EFFECT_SEPIA)) {
			viewHolder.filter_item
					.setImageResource(R.drawable.video_cameraeffect_sepia);
			viewHolder.filter_item_text.setText(mContext
					.getString(R.string.effect_sepia));
		} else if (StringUtil.endsWithIgnoreCase(colorEffects.get(position),
				Camera.Parameters.EFFECT_POSTERIZE)) {
			viewHolder.filter_item
					.setImageResource(R.drawable.video_cameraeffect_posterize);
			viewHolder.filter_item_text.setText(mContext
					.getString(R.string.effect_posterize));
		} else if (StringUtil.endsWithIgnoreCase(colorEffects.get(position),
				Camera.Parameters.EFFECT_WHITEBOARD)) {
			viewHolder.filter_item
					.setImageResource(R.drawable.video_cameraeffect_whiteboard);
			viewHolder.filter_item_text.setText(mContext
					.getString(R.string.effect_whiteboard));
		} else if (StringUtil.endsWithIgnoreCase(colorEffects.get(position),
				Camera.Parameters.EFFECT_BLACKBOARD)) {
			viewHolder.filter_item
					.setImageResource(R.drawable.video_cameraeffect_blackboard);
			viewHolder.filter_item_text.setText(mContext
					.getString(R.string.effect_blackboard));
		} else if (StringUtil.endsWithIgnoreCase(colorEffects.get(position),
				Camera.Parameters.EFFECT_AQUA)) {
			viewHolder.filter_item
					.setImageResource(R.drawable.video_cameraeffect_aqua);
			viewHolder.filter_item_text.setText(mContext
					.getString(R.string.effect_aqua));
		}
		// The position is stored in the icon's tag as an Integer. The listener casts it back and
		// reads that entry of colorEffects, so a tap on the third row applies colorEffects.get(2).
		viewHolder.filter_item.setTag(position);

		viewHolder.filter_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Applies the raw effect string from the list, not the label shown in the row.
				CameraManager.setCameraColorEffects(camera,
						colorEffects.get((Integer) v.getTag()));

			}
		});

		return convertView;
	}

	/**
	 * filter_item_text is private yet still set in getView, because the outer class can reach a
	 * nested class's private members.
	 */
	public class ViewHolder {

		public ImageView filter_item;

		private TextView filter_item_text;
	}
}
