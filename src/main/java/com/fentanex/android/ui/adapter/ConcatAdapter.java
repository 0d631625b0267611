/*
 * Shows a list of strings in a list view, one concat_item row per string, with the row's text view
 * set to that string.
 */
package com.fentanex.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentanex.android.R;

import java.util.List;

public class ConcatAdapter extends ArrayAdapter<String> {
	private Context mContext;
	private List<String> mArrayList;
	private int mResource;

	private LayoutInflater mInflater;
	private String mText;

	public ConcatAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);

		mContext = context;
		mResource = textViewResourceId;
		// Keeps the same list that was given to the superclass, so getView reads the strings the
		// ArrayAdapter counts.
		mArrayList = objects;
		mInflater = LayoutInflater.from(mContext);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Every call inflates a new row and ignores convertView, so rows are not recycled; the
		// holder lives only inside this call.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.concat_item, null);
		holder.mConcat = (TextView) convertView.findViewById(R.id.concat_item);
		mText = mArrayList.get(position);
		holder.mConcat.setText(mText);
		return convertView;
	}

	private class ViewHolder {

		public TextView mConcat;

	}
}
