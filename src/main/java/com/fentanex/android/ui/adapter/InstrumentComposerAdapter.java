/*
 * Shows items as an image with a name and lets the user tap images to toggle each item's selection
 * flag, showing the ic_add marker on flagged rows. Each toggle sends a Message with what=6 and the
 * toggled model to the handler supplied by the caller. The adapter never changes mSelectCount
 * itself: the caller must keep it current through setSelectCount, because taps are compared
 * against ComMsg.MAX_SELECT_COUNT to allow new selections, allow only deselection, or show a
 * toast.
 */
package com.fentanex.android.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.model.BaseModel;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.StringUtil;

import java.util.ArrayList;

@SuppressLint("ParserError")
public class InstrumentComposerAdapter extends BaseAdapter {
	private ArrayList<BaseModel> dataModel = new ArrayList<BaseModel>();
	private LayoutInflater mInflater;

	private ImageResizer mImageWorker;
	private BaseModel mListViewModel;
	private Handler mHandler;
	/**
	 * Changed only by setSelectCount and clearAllSelectFlag; a negative value hides every marker
	 * during binding.
	 */
	private int mSelectCount;

	public InstrumentComposerAdapter(ArrayList<BaseModel> models,
			Handler mHandler, ImageResizer imageWorker) {
		this.mHandler = mHandler;
		mInflater = LayoutInflater.from(FentanexApplication.getInstance());
		dataModel = models;
		mImageWorker = imageWorker;
	}

	@Override
	public int getCount() {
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

	public void setSelectCount(int selectCount) {
		mSelectCount = selectCount;
	}

	/**
	 * Clears the flags and the count without refreshing; visible markers update the next time rows
	 * are bound.
	 */
	public void clearAllSelectFlag() {
		for (int i = 0; i < dataModel.size(); i++)
			dataModel.get(i).setFlag(false);
		mSelectCount = 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		mListViewModel = dataModel.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.instrument_composer_item_, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.instrument_image);
			holder.ic_add = convertView.findViewById(R.id.ic_add);

			holder.mName = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Point p = BitmapUtil.getScaledSize(mImageWorker.getmImageWidth(),
				mImageWorker.getmImageWidth(), mImageWorker.getmImageHeight());
		mImageWorker.loadImage(mListViewModel.getImgPath(), holder.image, p);
		// The click handler reads this tag when the click happens, so a recycled row always acts
		// on the item it currently shows.
		holder.image.setTag(position);

		if (mSelectCount >= 0) {
			if (mListViewModel.isFlag()) {
			holder.ic_add.setVisibility(View.VISIBLE);
			} else {
				holder.ic_add.setVisibility(View.GONE);
			}
		} else {
			holder.ic_add.setVisibility(View.GONE);
		}

		final ViewHolder rowHolder = holder;
		// A new listener is attached on every bind; rowHolder lets it toggle the marker of the row
		// that was tapped.
		holder.image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Example with MAX_SELECT_COUNT 3: at count 2 any tap toggles; at count 3 a
				// flagged item can still be deselected, but an unflagged one triggers the toast.
				if (mSelectCount < ComMsg.MAX_SELECT_COUNT) {
					if (!dataModel.get((Integer) v.getTag()).isFlag()) {
						rowHolder.ic_add.setVisibility(View.VISIBLE);
						dataModel.get((Integer) v.getTag()).setFlag(true);
					} else {
						rowHolder.ic_add.setVisibility(View.GONE);
						dataModel.get((Integer) v.getTag()).setFlag(false);
					}
					// Selecting and deselecting send the same what value; the receiver can tell
					// them apart only by the flag on the attached model.
					Message msg = new Message();
					msg.what = 6;
					msg.getData().putSerializable(
							"selected_instrument_composer",
							dataModel.get((Integer) v.getTag()));
					mHandler.sendMessage(msg);
				} else if (dataModel.get((Integer) v.getTag()).isFlag() == true) {
					rowHolder.ic_add.setVisibility(View.GONE);
					dataModel.get((Integer) v.getTag()).setFlag(false);
					Message msg = new Message();
					msg.what = 6;
					msg.getData().putSerializable(
							"selected_instrument_composer",
							dataModel.get((Integer) v.getTag()));
					mHandler.sendMessage(msg);
				} else {
					String content;
					// A limit of one uses a single-choice message; any other limit uses the
					// general maximum message.
					if (ComMsg.MAX_SELECT_COUNT == 1) {
						content = FentanexApplication
								.getInstance()
								.getResources()
								.getString(
										R.string.can_select_maxcomposer);
					} else {
						content = FentanexApplication
								.getInstance()
								.getResources()
								.getString(R.string.can_select_max_instrument_suffix);
					}
					Toast.makeText(FentanexApplication.getInstance(),
							content, Toast.LENGTH_SHORT).show();

				}

			}

		});
		// When the item has no name, the label falls back to "LastName, FirstName".
		if (mListViewModel.getName() != null) {
			holder.mName.setText(StringUtil.capitalize(mListViewModel.getName()));
		} else {
			holder.mName.setText(StringUtil.capitalize(mListViewModel.getLastName()+", "+mListViewModel.getFirstName()));
		}
		
		return convertView;
	}

	public class ViewHolder {
		private ImageView image;
		private TextView mName;
		private View ic_add;
	}
}
