/*
 * Shows a list of strings as drop-down rows. Each row's minimum text width, in ems, equals the
 * longest item's character count, and the first three rows each get a fixed arrow icon.
 */
package com.fentanex.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentanex.android.R;

import java.util.ArrayList;
import java.util.Iterator;

public class DropDownAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<String> mItemList;

	private final class ViewHolder {

		TextView groupItem;

		ImageView mImage;
	}

	private int mViewLength = 300;

	public DropDownAdapter(Context mContext,
			ArrayList<String> mItemList) {

		this.mItemList = mItemList;
		this.mContext = mContext;

	}

	@Override
	public int getCount() {

		return mItemList.size();
	}

	// Length of the longest item text.
	public int getStringLength() {

		int maxLength = 0;

		Iterator<String> it = mItemList.iterator();
		while (it.hasNext()) {

			String item = it.next();

			if (maxLength > item.length()) {

				continue;

			} else {

				maxLength = item.length();

			}

		}

		return maxLength;

	}

	@Override
	public Object getItem(int position) {

		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Casts the parent to ListView, so any other parent throws ClassCastException.
		ListView listV = (ListView) parent;
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.group_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.groupItem = (TextView) convertView
					.findViewById(R.id.filter_text);

			holder.mImage = (ImageView) convertView.findViewById(R.id.image);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.groupItem.setMaxEms(30);
		// Every row gets the same minimum width. If the longest item has 12 characters, minEms
		// becomes 12 for all rows.
		holder.groupItem.setMinEms(getStringLength());
		// Only positions 0, 1 and 2 set an icon; a row at any other position keeps the image
		// already in its view.
		if (position == 0) {
			holder.mImage.setImageResource(R.drawable.arrow1);
		}

		if (position == 1) {
			holder.mImage.setImageResource(R.drawable.arrow3);

		}
		if (position == 2) {
			holder.mImage.setImageResource(R.drawable.arrow5);

		}

		holder.groupItem.setText(mItemList.get(position));

		return convertView;
	}

}
