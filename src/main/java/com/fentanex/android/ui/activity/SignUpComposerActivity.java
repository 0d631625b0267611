/*
 * Shows a paged grid of popular composers fetched from the server, lets the user pick some into a
 * bottom gallery, and posts the picked composer ids together with the instrument ids received from
 * the previous screen as the user's preferences. The picks live in mSelectComposerListModel, which
 * backs the gallery adapter and is read from the "select" preferences file at start and written
 * back there on Back. Grid items carry a flag that marks the selected ones. The grid adapter is
 * handed mHandler, whose messages add, remove or clear picks; the gallery and the delete button
 * act on the same list. Pulling up advances mOffset and starts another ComposerAsyncTask, which
 * appends to mComposerLists. A successful save deletes the stored picks and opens the dashboard in
 * a cleared task.
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.fentanex.android.model.ComposerModel;
import com.fentanex.android.model.InstrumentModel;
import com.fentanex.android.ui.adapter.GalleryAdapter;
import com.fentanex.android.ui.adapter.InstrumentComposerAdapter;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.CollectionUtil;
import com.fentanex.android.util.FileUtil;
import com.fentanex.android.util.StringUtil;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SignUpComposerActivity extends FragmentActivity {
	private static final String TAG = SignUpComposerActivity.class.getSimpleName();
	private MyGridView mGridView;
	private Activity mContext;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private final int mColumnCount = 3;
	/**
	 * Offset of the page to request next; it starts at 0 and only grows, by mOffsetLimit on each
	 * pull-up, so pages are appended and never reloaded.
	 */
	private int mOffset = 0;
	/**
	 * Page size used by pull-up paging; the request built in doInBackground sends a literal "21",
	 * so the two must be kept equal.
	 */
	private final int mOffsetLimit = 21;
	private InstrumentComposerAdapter mComposerAdapter;
	private Button mNextButton, mMoreButton;
	private String mUrl;
	/**
	 * Every loaded grid item across all pages, shared with mComposerAdapter as its data.
	 */
	private ArrayList<BaseModel> mComposerLists = new ArrayList<BaseModel>();
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	/**
	 * Current picks; after onCreate this same list object is the gallery adapter's data, so it is
	 * changed in place rather than reassigned.
	 */
	private ArrayList<BaseModel> mSelectComposerListModel = new ArrayList<BaseModel>();
	/**
	 * Instruments picked on the previous screen; only read when the save request is built.
	 */
	private ArrayList<BaseModel> mSelectInstrumentListModel = new ArrayList<BaseModel>();
	private GalleryAdapter<BaseModel> mSelectAdapter;
	private CustomGallery mSelectGallery;
	private ImageButton mDeleteBtn;
	private ImageResizer mImageWorker;
	private LoadingProgressDialog mProgressDialog;

	@Override
	public void onStart() {
		super.onStart();

		// Paired with activityStop in onStop so analytics sees each visible period of this screen.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_common_topic_activity);
		FentanexApplication.getInstance().addActivity(this);
		// Assigns a static field, so the value stays set for other screens after this one closes.
		ComMsg.MAX_SELECT_COUNT = 20;
		mContext = this;

		// The caller must pass "instrument_select"; setSelectData reads this list's size.
		mSelectInstrumentListModel = (ArrayList<BaseModel>) getIntent().getSerializableExtra("instrument_select");
		mSharedPreferences = getSharedPreferences("select", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		mUrl = "http://www.music-app.example/api/v1/composers/popular/";
		// Restores picks saved by onBackPressed under the same "select" name, so returning here
		// shows the earlier choices.
		mSelectComposerListModel = BeanUtil.sharedPreferencesToArrayList("select", Context.MODE_PRIVATE);

		mNextButton = (Button) findViewById(R.id.bottombar_btn_next);
		TextView mTypeTextView = (TextView) findViewById(R.id.navigationbar_textview_type);
		TextView mTitleBarTextView = (TextView) findViewById(R.id.titlebar_textview_title);
		ImageView mTypeImageView = (ImageView) findViewById(R.id.navigationbar_imageview_type);
		mMoreButton = (Button) findViewById(R.id.topreferencesbar_button_more);

		mTypeTextView.setText(mContext.getString(R.string.signup_common_topic_activity_type_tv));
		mTitleBarTextView.setText(mContext.getString(R.string.signup_common_topic_activity_titilbar_tv));

		mTypeImageView.setImageResource(R.drawable.navigationbar_icon_choose_few);

		mGridView = (MyGridView) findViewById(R.id.signup_common_topic_activity_grid);
		View mBottomGallery = findViewById(R.id.bottombar_in);
		mSelectGallery = (CustomGallery) mBottomGallery.findViewById(R.id.bottombar_gallery);
		mDeleteBtn = (ImageButton) mBottomGallery.findViewById(R.id.bottombar_imagebtn);
		mDeleteBtn.setOnClickListener(mButtonClickListener);
		mNextButton.setOnClickListener(mButtonClickListener);
		
		RelativeLayout mRelativeLayout = (RelativeLayout) mBottomGallery.findViewById(R.id.bottombar_rl);
		ViewUtil.alignGalleryToLeft(SignUpComposerActivity.this, mRelativeLayout, mSelectGallery, getResources().getDimensionPixelSize(R.dimen.reference_img_item_gallery_width),
				getResources().getDimensionPixelSize(R.dimen.bottom_bar_img_margin_top), 0);
		int width = mContext.getResources().getDimensionPixelSize(R.dimen.featured_instrument_composer_image_width);
		int height = mContext.getResources().getDimensionPixelSize(R.dimen.featured_instrument_composer_image_height);

		// One image worker, backed by the app-wide cache, serves both the grid and the gallery
		// adapters.
		mImageWorker = new ImageFetcher(this, width, height);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
		mImageWorker.setImageCache(FentanexApplication.getInstance().getImageCache());
		
		mComposerAdapter = new InstrumentComposerAdapter(mComposerLists, mHandler, mImageWorker);
		mGridView.setAdapter(mComposerAdapter);

		mSelectAdapter = new GalleryAdapter<BaseModel>(mSelectComposerListModel, mImageWorker, R.layout.reference_item_gallery);
		mSelectGallery.setAdapter(mSelectAdapter);

		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.signup_common_topic_activity_pull_refresh_scrollview);
		mPullToRefreshScrollView.setOnRefreshListener(onRefreshListener);

		// The task is started before mProgressDialog is assigned, but onPostExecute runs on the
		// main thread only after onCreate returns, so the dialog it cancels already exists.
		new ComposerAsyncTask().execute();
		mProgressDialog = new LoadingProgressDialog(mContext);
		mProgressDialog.show(getString(R.string.loading), true, R.anim.progress_round);
		mSelectGallery.setOnItemClickListener(mItemClickListener);
	}
	
	private class ComposerAsyncTask extends BaseAsyncTask {

		@SuppressWarnings("unchecked")
		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(mUrl);
			HashMap<String, Object> datas;
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("limit", "21");
			parms.put("offset", String.valueOf(mOffset));
			// The endpoint's suffix picks the model class: the instruments endpoint parses
			// InstrumentModel, anything else ComposerModel.
			if (StringUtil.endsWithIgnoreCase(mUrl, "http://www.music-app.example/api/v1/instruments/")) {
				datas = HttpRequest.getJson(mUrl, parms, InstrumentModel.class);
			} else {
				datas = HttpRequest.getJson(mUrl, parms, ComposerModel.class);
			}
			return datas;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(mUrl);
			mProgressDialog.cancel();
			mPullToRefreshScrollView.onRefreshComplete();
			// Only a "success" result changes the grid; otherwise the spinner and refresh
			// indicator stop and nothing is added.
			if (result.get("msg").equals("success")) {
				List datas = (List) result.get("obj");
				Iterator iter = datas.iterator();
				while (iter.hasNext()) {
					BaseModel model = (BaseModel) iter.next();
					// Items already among the picks are flagged, so restored or newly paged items
					// show as selected.
					if (CollectionUtil.atListModelPosition(mSelectComposerListModel, model) >= 0) {
						model.setFlag(true);
					}
					if (StringUtil.endsWithIgnoreCase(mUrl, "http://www.music-app.example/api/v1/instruments/")) {
						// Instrument items copy their name into lastName, the field composer items
						// fill.
						model.setLastName(model.getName());
					}
					mComposerLists.add(model);
					mComposerAdapter.notifyDataSetChanged();
					mGridView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Joins ids with commas and no trailing comma, e.g. picks with ids 3, 8 and 12 give "3,8,12";
	 * an empty list gives an empty value.
	 */
	public void setSelectData() {
		StringBuilder mComposerStringBuilder = new StringBuilder();
		StringBuilder mInstrumentStringBuilder = new StringBuilder();
		int size = mSelectComposerListModel.size();
		for (int i = 0; i < size; i++) {
			mComposerStringBuilder.append(mSelectComposerListModel.get(i).getId());
			if (i!=size-1) {
				mComposerStringBuilder.append(",");
			}
		}
		size = mSelectInstrumentListModel.size();
		for (int i = 0; i < size; i++) {
			mInstrumentStringBuilder.append(mSelectInstrumentListModel.get(i).getId());
			if (i!=size-1) {
				mInstrumentStringBuilder.append(",");
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("instrument_ids", mInstrumentStringBuilder);
		params.put("composer_ids", mComposerStringBuilder);
		mProgressDialog = new LoadingProgressDialog(mContext);
		mProgressDialog.show(getString(R.string.loading), true, R.anim.progress_round);
		new ProfileEidtAysncTask("http://www.music-app.example/api/v1/users/self/preferences/").execute(params);
	}
	
	private class ProfileEidtAysncTask extends BaseAsyncTask{
		
		private String url;
		
		public ProfileEidtAysncTask(String url) {
			this.url = url;
		}
		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(url);
			// Posts the map built in setSelectData along with the current user's id.
			return HttpRequest.postJson(url, params[0], BeanUtil.getUserInfoByModel().getId());
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(url);
			mProgressDialog.cancel();
			// On failure the server's fail_msg is shown and the screen and stored picks stay as
			// they are.
			if (!"success".equals(result.get("msg"))) {
				Toast.makeText(mContext, result.get("fail_msg").toString(), Toast.LENGTH_LONG).show();
				return;
			}
			// The saved picks are deleted so a later visit starts empty, and NEW_TASK with
			// CLEAR_TASK drops the back stack, so Back from the dashboard cannot return here.
			FileUtil.deleteSharedPreferences("select");
			Intent intent = new Intent(mContext, DashboardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	};
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the picks list, not the grid.
			if (position <0) {
				return;
			}
			// Finds the tapped pick among loaded grid items; a pick restored from preferences
			// whose item is not on a loaded page gives a negative index, and the tap does nothing.
			int tempIndex = CollectionUtil.atListModelPosition(mComposerLists, mSelectComposerListModel.get(position));
			if (tempIndex >= 0) {
				mComposerLists.get(tempIndex).setFlag(false);
				mSelectComposerListModel.remove(position);
				mGridView.invalidate();
				mSelectAdapter.notifyDataSetChanged();
				// The grid adapter is told the new pick count after every change.
				mComposerAdapter.setSelectCount(mSelectAdapter.getCount());
				mComposerAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// The refresh header shows the current system time as its last-updated label.
			String label = SystemUtil.getSystemTime();
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			HashMap<String, String> parms = new HashMap<String, String>();
			// The offset moves before the request, e.g. 0 to 21 on the first pull-up and 42 on the
			// second; the task reads mOffset, not the map passed to execute.
			mOffset += mOffsetLimit;
			parms.put("limit", String.valueOf(mOffsetLimit));
			parms.put("offset", String.valueOf(mOffset));
			new ComposerAsyncTask().execute(parms);
		}
	};

	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bottombar_btn_next:
				setSelectData();
				break;
			case R.id.bottombar_imagebtn:
				// Clearing goes through the handler so it shares the path the grid adapter also
				// uses.
				mHandler.sendEmptyMessage(5);
				break;
			default:
				break;
			}
		}
	};

	// 5 clears every selection, 6 adds or removes the composer sent in the message data
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				// Message 5 drops every grid flag and every pick, then sets the count to 0.
				mComposerAdapter.clearAllSelectFlag();
				mComposerAdapter.notifyDataSetChanged();
				mSelectComposerListModel.clear();
				mSelectAdapter.notifyDataSetChanged();
				mComposerAdapter.setSelectCount(0);
				break;
			case 6:
				Bundle data = msg.getData();
				BaseModel tempModel = (BaseModel) data.getSerializable("selected_instrument_composer");
				int position = CollectionUtil.atListModelPosition(mSelectComposerListModel, tempModel);
				// A true flag means the item was just selected: it is added only if absent, and a
				// duplicate shows a toast instead. A false flag removes the matching gallery entry
				// by its index.
				if(tempModel.isFlag()){
					if (position < 0) {
						mSelectComposerListModel.add(tempModel);
					}else{
						Toast.makeText(mContext, mContext.getString(R.string.amount_of_choices_error), Toast.LENGTH_SHORT).show();
					}
				}else{
					if (position >= 0) {
						mSelectAdapter.delCurrentPic(position);
					}
				}
				mSelectAdapter.notifyDataSetChanged();
				// Whichever branch ran, the grid adapter gets the gallery's item count as the pick
				// count.
				mComposerAdapter.setSelectCount(mSelectAdapter.getCount());
			}
		}
	};
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Saves the current picks under "select" so onCreate restores them the next time this
		// screen opens.
		BeanUtil.arrayListToSharedPreferences(mEditor, mSelectComposerListModel);
		super.onBackPressed();
	}
}
