/*
 * Loads instruments into a grid from the server, 21 per request, and fetches the next page when
 * the user pulls up. The user toggles instruments, and the picks are mirrored in a bottom gallery.
 * mSelectInstrumentListModel is the single selection list: the gallery adapter, mHandler and the
 * gallery click listener all read and change it. After each change, the grid adapter's select
 * count is reset from the gallery's count. Next hands that list to SignUpComposerActivity under
 * "instrument_select".
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.cache.ImageFetcher;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.model.BaseModel;
import com.fentanex.android.model.InstrumentModel;
import com.fentanex.android.ui.adapter.GalleryAdapter;
import com.fentanex.android.ui.adapter.InstrumentComposerAdapter;
import com.fentanex.android.util.CollectionUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.CustomGallery;
import com.fentanex.android.widget.LoadingProgressDialog;
import com.fentanex.android.widget.MyGridView;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @desc Step 1 of onboarding after sign-up: pick instruments, then SignUpComposerActivity picks
 *       composers and posts both selections.
 */
public class SignUpInstrumentActivity extends FragmentActivity {
	// the instruments URL SignUpComposerActivity tests for in its ComposerAsyncTask
	private static final String URL = "http://www.music-app.example/api/v1/instruments/";
	private MyGridView mGridView;
	private Activity mContext;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	/**
	 * Offset of the next page request. It starts at 0 and grows by mOffsetLimit on each pull-up,
	 * so requests ask for offsets 0, 21, 42 and so on.
	 */
	private int mOffset = 0;
	/**
	 * Sent as "limit"; it is also the step added to mOffset.
	 */
	private final int mOffsetLimit = 21;
	private InstrumentComposerAdapter mInstrumentAdapter;
	/**
	 * Every loaded instrument in server order. Later pages are appended and never replace earlier
	 * ones, and this list backs the grid adapter.
	 */
	private ArrayList<BaseModel> mInstrumentLists = new ArrayList<BaseModel>();
	/**
	 * The picked instruments, backing the gallery adapter. A grid model whose match is in here
	 * carries flag true.
	 */
	private ArrayList<BaseModel> mSelectInstrumentListModel = new ArrayList<BaseModel>();
	private GalleryAdapter<BaseModel> mSelectAdapter;
	private LoadingProgressDialog mProgressDialog;

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_common_topic_activity);
		FentanexApplication.getInstance().addActivity(this);
		// A shared static, written on every creation so that this screen's cap is 20 whatever
		// value another screen left there.
		ComMsg.MAX_SELECT_COUNT = 20;
		mContext = this;

		TextView mTypeTextView = (TextView) findViewById(R.id.navigationbar_textview_type);
		TextView mTitleBarTextView = (TextView) findViewById(R.id.titlebar_textview_title);
		ImageView mTypeImageView = (ImageView) findViewById(R.id.navigationbar_imageview_type);
		mTypeTextView.setText(getString(R.string.signup_instrument_activity_type_tv));
		mTitleBarTextView.setText(getString(R.string.signup_common_topic_activity_titilbar_tv));
		mTypeImageView.setImageResource(R.drawable.navigationbar_icon_choose_few);

		mGridView = (MyGridView) findViewById(R.id.signup_common_topic_activity_grid);
		View mBottomGallery = findViewById(R.id.bottombar_in);
		CustomGallery mSelectGallery = (CustomGallery) mBottomGallery.findViewById(R.id.bottombar_gallery);
		mBottomGallery.findViewById(R.id.bottombar_imagebtn).setOnClickListener(mButtonClickListener);
		findViewById(R.id.bottombar_btn_next).setOnClickListener(mButtonClickListener);

		RelativeLayout mRelativeLayout = (RelativeLayout) mBottomGallery.findViewById(R.id.bottombar_rl);
		ViewUtil.alignGalleryToLeft(this, mRelativeLayout, mSelectGallery, getResources().getDimensionPixelSize(R.dimen.reference_img_item_gallery_width),
				getResources().getDimensionPixelSize(R.dimen.bottom_bar_img_margin_top), 0);

		// One image worker, backed by the app-wide cache, loads pictures for both the grid and the
		// gallery.
		ImageResizer mImageWorker = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.featured_instrument_composer_image_width),
				getResources().getDimensionPixelSize(R.dimen.featured_instrument_composer_image_height));
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
		mImageWorker.setImageCache(FentanexApplication.getInstance().getImageCache());

		mInstrumentAdapter = new InstrumentComposerAdapter(mInstrumentLists, mHandler, mImageWorker);
		mGridView.setAdapter(mInstrumentAdapter);

		mSelectAdapter = new GalleryAdapter<BaseModel>(mSelectInstrumentListModel, mImageWorker, R.layout.reference_item_gallery);
		mSelectGallery.setAdapter(mSelectAdapter);
		mSelectGallery.setOnItemClickListener(mItemClickListener);

		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.signup_common_topic_activity_pull_refresh_scrollview);
		mPullToRefreshScrollView.setOnRefreshListener(onRefreshListener);

		// onPostExecute runs on the main thread, which is still busy in onCreate here, so
		// mProgressDialog is assigned before the task can cancel it.
		new InstrumentAsyncTask().execute();
		mProgressDialog = new LoadingProgressDialog(mContext);
		mProgressDialog.show(getString(R.string.loading), true);
	}

	private class InstrumentAsyncTask extends BaseAsyncTask {

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			// Paired with onFinish(URL) in onPostExecute.
			super.onStart(URL);
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("limit", String.valueOf(mOffsetLimit));
			parms.put("offset", String.valueOf(mOffset));
			// mOffset is read on the worker thread; it changes only on the main thread, just
			// before a new task is started.
			return HttpRequest.getJson(URL, parms, InstrumentModel.class);
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(URL);
			mProgressDialog.cancel();
			mPullToRefreshScrollView.onRefreshComplete();
			// The dialog and the refresh spinner are stopped above for every outcome, so a failed
			// page leaves the grid as it was without a spinner left showing.
			if (result.get("msg").equals("success")) {
				for (Object item : (List) result.get("obj")) {
					BaseModel model = (BaseModel) item;
					// An instrument from a later page that matches an existing pick arrives
					// already flagged, so the grid shows it as selected.
					if (CollectionUtil.atListModelPosition(mSelectInstrumentListModel, model) >= 0) {
						model.setFlag(true);
					}
					// instrument names are kept in lastName too, as in SignUpComposerActivity's instruments branch
					model.setLastName(model.getName());
					mInstrumentLists.add(model);
				}
				mInstrumentAdapter.notifyDataSetChanged();
				mGridView.setVisibility(View.VISIBLE);
			}
		}
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < 0) {
				return;
			}
			// The tapped gallery item is matched back to its grid row. The pick is removed only
			// when the grid holds that row, which keeps the row's flag and the gallery in step.
			int tempIndex = CollectionUtil.atListModelPosition(mInstrumentLists, mSelectInstrumentListModel.get(position));
			if (tempIndex >= 0) {
				mInstrumentLists.get(tempIndex).setFlag(false);
				mSelectInstrumentListModel.remove(position);
				mGridView.invalidate();
				mSelectAdapter.notifyDataSetChanged();
				// Keeps the adapter's count equal to the gallery size; for example, three picks
				// minus this one give 2.
				mInstrumentAdapter.setSelectCount(mSelectAdapter.getCount());
				mInstrumentAdapter.notifyDataSetChanged();
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(SystemUtil.getSystemTime());
			// Moves to the next page, for example from offset 0 to 21. A fresh task is needed
			// because an AsyncTask instance can execute only once.
			mOffset += mOffsetLimit;
			new InstrumentAsyncTask().execute();
		}
	};

	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bottombar_btn_next:
				Intent intent = new Intent(mContext, SignUpComposerActivity.class);
				intent.putExtra("instrument_select", mSelectInstrumentListModel);
				startActivity(intent);
				break;
			case R.id.bottombar_imagebtn:
				mHandler.sendEmptyMessage(5);
				break;
			default:
				break;
			}
		}
	};

	// 5 clears every selection, 6 adds or removes the instrument sent in the message data
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				// Clears the grid flags, then the selection list, and resets the count to 0.
				mInstrumentAdapter.clearAllSelectFlag();
				mInstrumentAdapter.notifyDataSetChanged();
				mSelectInstrumentListModel.clear();
				mSelectAdapter.notifyDataSetChanged();
				mInstrumentAdapter.setSelectCount(0);
				break;
			case 6:
				// The model carries its new flag: true means it was just picked, false means it
				// was just unpicked.
				BaseModel tempModel = (BaseModel) msg.getData().getSerializable("selected_instrument_composer");
				int position = CollectionUtil.atListModelPosition(mSelectInstrumentListModel, tempModel);
				if (tempModel.isFlag()) {
					// Added only when not already in the selection; a repeated pick shows the
					// choices error toast instead of adding a second copy.
					if (position < 0) {
						mSelectInstrumentListModel.add(tempModel);
					} else {
						Toast.makeText(mContext, getString(R.string.amount_of_choices_error), Toast.LENGTH_SHORT).show();
					}
				} else {
					if (position >= 0) {
						// The removal goes through the gallery adapter, at the index found in the
						// selection list.
						mSelectAdapter.delCurrentPic(position);
					}
				}
				mSelectAdapter.notifyDataSetChanged();
				// Runs after either branch, so the adapter's count always matches the gallery.
				mInstrumentAdapter.setSelectCount(mSelectAdapter.getCount());
			}
		}
	};
}
