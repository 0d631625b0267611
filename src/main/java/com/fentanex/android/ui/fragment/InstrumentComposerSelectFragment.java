/*
 * Lets the user pick instruments or composers from a paged grid of popular items or keyword search
 * results, and collects the picks in a bottom gallery. The activity's intent action decides which
 * catalogue is loaded, and an incoming selection extra seeds the gallery. Grid taps reach the
 * shared mHandler through the grid adapter as message 6, which adds or drops the model in
 * mSelectListModel and rebuilds the gallery adapter; the grid adapter is kept told of the
 * selection count. Confirming either returns the selection as the activity result or, when the
 * intent carries the profile flag, posts the chosen ids to the user's profile and opens the
 * profile screen.
 */
package com.fentanex.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.cache.ImageFetcher;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.BaseModel;
import com.fentanex.android.model.ComposerModel;
import com.fentanex.android.model.InstrumentModel;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.ui.adapter.GalleryAdapter;
import com.fentanex.android.ui.adapter.InstrumentComposerAdapter;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.CollectionUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.CustomGallery;
import com.fentanex.android.widget.LoadingProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads its host activity's intent for the action, an optional "profile" boolean and an optional
 * "selected_instrument_composer" list; onCreateView must run findView before initView because
 * initView uses the views findView binds.
 */
public class InstrumentComposerSelectFragment extends Fragment {

	private ImageResizer mImageWorker;

	/**
	 * Backing list of the grid; the grid adapter is built over this same list, so it is cleared
	 * and filled in place and the adapter is then notified.
	 */
	private ArrayList<BaseModel> instrumentLists;

	private PullToRefreshGridView mPullRefreshGridView;

	private GridView mGridView;

	private InstrumentComposerAdapter mInstrumentAdapter;

	/**
	 * Current selection, shared with the gallery adapter; the grid's selected flags and the
	 * returned result are both derived from it, and matching is done through
	 * CollectionUtil.atListModelPosition rather than by reference.
	 */
	private ArrayList<BaseModel> mSelectListModel;

	private ImageButton mDeleteBtn;

	private GalleryAdapter<BaseModel> mSelectAdapter;

	private CustomGallery mSelectGallery;

	private EditText mSearchText;

	private ImageView mBackBtn;

	private ImageView mSearchBtn;

	private ImageView mSelectOkBtn;

	private ImageView mSelectClean;

	private String mIntentAction;

	/**
	 * Popular-list endpoint chosen from the intent action; it stays null when the action ends with
	 * neither pick suffix.
	 */
	private String mUrl;

	/**
	 * Reassigned for each blocking operation; the async tasks cancel whichever dialog is current
	 * when they finish.
	 */
	private LoadingProgressDialog mProgressDialog;

	/**
	 * Set just before the profile update posts and sent to ProfileActivity as its "TAG" extra,
	 * either "instruments" or "composers".
	 */
	private String mProfileFlag;

	private final int mColumnCount = 3;// 图片显示列数

	/**
	 * Start index of the next page request; it grows by mOffsetLimit per page, e.g. 0, 21, 42, and
	 * returns to 0 on pull-down.
	 */
	private int mOffset = 0;// 偏移量

	private final int mOffsetLimit = 21;

	/**
	 * Becomes true once a search starts, which stops idle-scroll paging so popular items are not
	 * appended to search results.
	 */
	private boolean isSearch = false;

	private FragmentActivity mContext;

	private static final String TAG = InstrumentComposerSelectFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept here because the view setup and the listeners below read the activity's intent and
		// resources through it.
		mContext = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.instrument_composer_select, container, false);
		findView(view);
		initView(view);
		return view;
	}

	private void findView(View view) {
		View head = view.findViewById(R.id.incHead);
		mBackBtn = (ImageView) head.findViewById(R.id.head_btn_back);
		mSearchBtn = (ImageView) head.findViewById(R.id.head_btn_search);
		mSelectOkBtn = (ImageView) head.findViewById(R.id.head_btn_cart);
		mSearchText = (EditText) head.findViewById(R.id.head_text_keyword);
		mSelectClean = (ImageView) head.findViewById(R.id.head_image_clean);

		mPullRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.instrument_composer_stagged_GridView);
		mGridView = mPullRefreshGridView.getRefreshableView();

		mSelectOkBtn.setVisibility(View.VISIBLE);
		ImageView headBtnShop = (ImageView) head.findViewById(R.id.head_btn_shop);
		headBtnShop.setVisibility(View.GONE);

		mSearchText.addTextChangedListener(watcher);


		View bottomGallery = view.findViewById(R.id.select_bottom_layout);
		mSelectGallery = (CustomGallery) bottomGallery.findViewById(R.id.select_gallery);
		mDeleteBtn = (ImageButton) bottomGallery.findViewById(R.id.select_deltete);

		// Pull-down reloads the first page and pull-up appends the next; the scroll listener also
		// pages when the grid comes to rest at its last item.
		mPullRefreshGridView.setOnRefreshListener(onRefreshListener);
		mGridView.setOnScrollListener(onScrollListener);

		mBackBtn.setOnClickListener(mButtonClickListener);
		mSearchBtn.setOnClickListener(mButtonClickListener);
		mSelectOkBtn.setOnClickListener(mButtonClickListener);
		mSelectClean.setOnClickListener(mButtonClickListener);
		mDeleteBtn.setOnClickListener(mButtonClickListener);
		mSelectGallery.setOnItemClickListener(mItemClickListener);
	}

	private void initView(View view) {

		// The action suffix selects the catalogue; the same suffix test is repeated in search and
		// save so every request targets the same kind of item.
		mIntentAction = mContext.getIntent().getAction();
		if (StringUtil.endsWithIgnoreCase(mIntentAction, "com.fentanex.pick.instrument")) {
			mUrl = "http://www.sample-api.example/api/v1/instruments/popular/";
		} else if (StringUtil
				.endsWithIgnoreCase(mIntentAction, "com.fentanex.pick.composer")) {
			mUrl = "http://www.sample-api.example/api/v1/composers/popular/";
		}
		
		ViewUtil.getScreenWidth(mContext);
		int imageWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.featured_instrument_composer_image_width);
		int imageHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.featured_instrument_composer_image_height);
		// One fetcher sized to the grid thumbnail dimensions serves both the grid and the gallery,
		// backed by the application-wide image cache.
		mImageWorker = new ImageFetcher(mContext, imageWidth, imageHeight);
		mImageWorker.setLoadingImage(R.drawable.image_loading_small);
		mImageWorker.setImageCache(FentanexApplication.getInstance().getImageCache());

		mSelectListModel = new ArrayList<BaseModel>();
		// A selection passed in by the caller replaces the empty list, so the gallery and the
		// grid's selected flags start from it.
		if (mContext.getIntent().getSerializableExtra("selected_instrument_composer") != null) {
			mSelectListModel = (ArrayList<BaseModel>) mContext.getIntent().getSerializableExtra(
					"selected_instrument_composer");
		}

		RelativeLayout selectLayout = (RelativeLayout) view.findViewById(R.id.select_layout);
		ViewUtil.alignGalleryToLeft(mContext, selectLayout, mSelectGallery, mContext
				.getResources().getDimensionPixelSize(R.dimen.gallery_item_width), mContext
				.getResources().getDimensionPixelSize(R.dimen.gallery_item_spacing), 0);

		mSelectAdapter = new GalleryAdapter<BaseModel>(mSelectListModel, mImageWorker,
				R.layout.instrument_composer_select_gallery_item);
		mSelectGallery.setAdapter(mSelectAdapter);

		// 列表数据
		instrumentLists = new ArrayList<BaseModel>();
		mInstrumentAdapter = new InstrumentComposerAdapter(instrumentLists, mHandler, mImageWorker);
		// The grid adapter is told how many items are already picked before any data arrives.
		mInstrumentAdapter.setSelectCount(mSelectAdapter.getCount());
		mGridView.setAdapter(mInstrumentAdapter);

		// The first load takes its limit and offset from the fields, here 21 and 0.
		new ComposerAsyncTask().execute();

		// Creating the dialog after execute still works because onPostExecute, which cancels it,
		// runs on the main thread only after initView has returned.
		mProgressDialog = new LoadingProgressDialog(mContext);
		mProgressDialog.show(getResources().getString(R.string.loading), false);
	}

	/**
	 * 返回选中数据
	 */
	public void setSelectData() {
		// Called from the confirm button in the header.
		Intent intent = new Intent();
		if (mIntentAction != null) {

			// In profile mode the selection is saved to the server instead of returned: ids are
			// joined with commas, so ids 3, 7 and 9 give "3,7,9" and an empty selection gives an
			// empty string.
			if (mContext.getIntent().getBooleanExtra("profile", false)) {
				StringBuilder builder = new StringBuilder();
				for (int i = 0, size = mSelectListModel.size(); i < size; i++) {
					BaseModel base = mSelectListModel.get(i);
					builder.append(base.getId());
					if (i != size - 1) {
						builder.append(",");
					}
				}
				if (StringUtil.endsWithIgnoreCase(mIntentAction,
						"com.fentanex.pick.instrument")) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("instrument_ids", builder);
					mProfileFlag = "instruments";
					new ProfileEidtAysncTask("http://www.sample-api.example/api/v1/users/self/instruments/").execute(params);
				} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("composer_ids", builder);
					mProfileFlag = "composers";
					new ProfileEidtAysncTask("http://www.sample-api.example/api/v1/users/self/composers/").execute(params);
				}
				// The update task's onPostExecute opens the profile screen and finishes the
				// activity, so this path returns without setting a result.
				mProgressDialog = new LoadingProgressDialog(mContext);
				mProgressDialog.show(mContext.getResources().getString(R.string.data_updating),
						true);
				return;
			}

			// Otherwise the result carries authority 1 for instruments or 2 for composers plus the
			// selection list, and the activity finishes; with a null action only the list is sent.
			if (StringUtil.endsWithIgnoreCase(mIntentAction, "com.fentanex.pick.instrument")) {
				intent.putExtra("authority", 1);
			} else if (StringUtil.endsWithIgnoreCase(mIntentAction,
					"com.fentanex.pick.composer")) {
				intent.putExtra("authority", 2);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("selected_instrument_composer", mSelectListModel);
		intent.putExtras(bundle);
		mContext.setResult(Activity.RESULT_OK, intent);
		mContext.finish();
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// With 21 items loaded, coming to rest with position 20 visible requests offset
				// 21.
				if (!isSearch && view.getLastVisiblePosition() == (view.getCount() - 1)) {// 下滑获取刷新
					HashMap<String, String> parms = new HashMap<String, String>();
					// The offset must change before execute because ComposerAsyncTask reads
					// mOffset when it runs rather than the map it is handed.
					mOffset = mOffset + mOffsetLimit;
					parms.put("limit", String.valueOf(mOffsetLimit));
					parms.put("offset", String.valueOf(mOffset));
					new ComposerAsyncTask().execute(parms);
				}
				break;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Gallery positions index mSelectListModel directly.
			if (position < 0)
				return;

			// A pick is removed only when the same model is also in the current grid list, so its
			// grid flag can be cleared at the same time; a pick not present in the grid stays
			// selected.
			int listPosition = CollectionUtil.atListModelPosition(instrumentLists, mSelectListModel
					.get(position));
			if (listPosition >= 0) {
				instrumentLists.get(listPosition).setFlag(false);

				mSelectListModel.remove(position);
				mGridView.invalidate();
				mSelectAdapter.notifyDataSetChanged();
				mInstrumentAdapter.setSelectCount(mSelectAdapter.getCount());
				mInstrumentAdapter.notifyDataSetChanged();
			}

		}

	};

	private PullToRefreshBase.OnRefreshListener2<GridView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {

		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(SystemUtil.getSystemTime());
			HashMap<String, String> parms = new HashMap<String, String>();
			// The offset is reset and the list cleared before the request so the first page
			// replaces the grid contents instead of being appended.
			mOffset = 0;
			instrumentLists.clear();
			mInstrumentAdapter.notifyDataSetChanged();
			parms.put("limit", String.valueOf(mOffsetLimit));
			parms.put("offset", String.valueOf(mOffset));
			new ComposerAsyncTask().execute(parms);

		}

		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(SystemUtil.getSystemTime());
			HashMap<String, String> parms = new HashMap<String, String>();
			mOffset = mOffset + mOffsetLimit;
			parms.put("limit", String.valueOf(mOffsetLimit));
			parms.put("offset", String.valueOf(mOffset));
			new ComposerAsyncTask().execute(parms);
		}

	};

	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_deltete:// 删除选中
				// Routed through the handler so clearing all picks runs alongside the other
				// selection changes.
				mHandler.sendEmptyMessage(5);
				break;
			case R.id.head_btn_back:
				mContext.finish();
				break;
			case R.id.head_btn_search:
				// An empty keyword only shows a toast; a search always starts at offset 0 with a
				// page size of 21.
				if (!StringUtil.hasLength(mSearchText.getText())) {
					Toast.makeText(mContext,
							mContext.getString(R.string.no_search_keywork), Toast.LENGTH_SHORT)
							.show();
				} else {
					HashMap<String, String> parms = new HashMap<String, String>();
					parms.put("limit", String.valueOf(mOffsetLimit));
					parms.put("offset", "0");
					parms.put("keyword", mSearchText.getText().toString().trim());
					if (StringUtil.endsWithIgnoreCase(mIntentAction,
							"com.fentanex.pick.instrument")) {
						// The base URL travels as the second execute argument, and
						// DoSearchAsyncTask maps it to the matching search endpoint.
						new DoSearchAsyncTask().execute(parms, "http://www.sample-api.example/api/v1/instruments/");
					} else if (StringUtil.endsWithIgnoreCase(mIntentAction,
							"com.fentanex.pick.composer")) {
						new DoSearchAsyncTask().execute(parms, "http://www.sample-api.example/api/v1/composers/");
					}
					isSearch = true;
				}
				break;
			case R.id.head_btn_cart:
				setSelectData();
				break;
			case R.id.head_image_clean:
				// Clearing the text restores the search icon and returns focus to the field.
				mSearchText.setText("");
				mSearchText.setFocusable(true);
				mSearchText.setFocusableInTouchMode(true);
				mSearchText.requestFocus();
				mSearchText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
						R.drawable.search_b), null, null, null);
				break;
			}
		}
	};

	/**
	 * Message codes: 5 clears every pick, 6 applies one pick change carried under
	 * "selected_instrument_composer", and 7 rebinds the grid after search results replace its
	 * list.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:// 删除全部
				// Grid flags, count and selection are all reset together so the grid and gallery
				// agree that nothing is picked.
				mInstrumentAdapter.clearAllSelectFlag();
				mInstrumentAdapter.notifyDataSetChanged();
				mInstrumentAdapter.setSelectCount(0);
				mSelectListModel.clear();
				mSelectAdapter.notifyDataSetChanged();
				break;
			case 6:// 选中
				BaseModel tempModel = (BaseModel) msg.getData().getSerializable(
						"selected_instrument_composer");
				int position = CollectionUtil.atListModelPosition(mSelectListModel, tempModel);
				// The model's flag says whether it was just picked or unpicked; a pick already in
				// the selection only shows a repeat toast, and an unpick of a model not in the
				// selection changes nothing.
				if (tempModel.isFlag()) {
					if (position < 0) {
						mSelectListModel.add(tempModel);
					} else {
						Toast.makeText(mContext,
								mContext.getResources().getString(R.string.select_repeat),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (position >= 0) {
						mSelectAdapter.delCurrentPic(position);
					}
				}
				mSelectAdapter.notifyDataSetChanged();
				mSelectGallery.postInvalidate();
				// A fresh gallery adapter is bound over the same list after every change, and the
				// grid adapter receives the new count.
				mSelectAdapter = new GalleryAdapter<BaseModel>(mSelectListModel, mImageWorker,
						R.layout.instrument_composer_select_gallery_item);
				mSelectGallery.setAdapter(mSelectAdapter);
				mInstrumentAdapter.setSelectCount(mSelectAdapter.getCount());
				break;
			case 7:// 更换数据
				// A new grid adapter over the same list is bound after search results arrive.
				mInstrumentAdapter = new InstrumentComposerAdapter(instrumentLists, mHandler,
						mImageWorker);
				mGridView.setAdapter(mInstrumentAdapter);
				break;
			}
		};

	};

	TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			// The search icon shows only while the field is empty.
			if (!StringUtil.hasLength(s)) {
				mSearchText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
						R.drawable.search_b), null, null, null);
			} else {
				mSearchText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
	};

	private class ComposerAsyncTask extends BaseAsyncTask {

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			// The query is built from mOffsetLimit and mOffset at run time whatever execute
			// received; the model class is InstrumentModel only when mUrl is the
			// popular-instruments endpoint, otherwise ComposerModel.
			super.onStart(mUrl);
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("limit", String.valueOf(mOffsetLimit));
			parms.put("offset", String.valueOf(mOffset));
			HashMap<String, Object> json;
			if (StringUtil.endsWithIgnoreCase(mUrl, "http://www.sample-api.example/api/v1/instruments/popular/")) {
				Log.d(TAG + ": AsyncTask", "get InstrumentModel");
				json = HttpRequest.getJson(mUrl, parms, InstrumentModel.class);
			} else {
				Log.d(TAG + ": AsyncTask", "get ComposerModel");
				json = HttpRequest.getJson(mUrl, parms, ComposerModel.class);
			}
			return json;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(mUrl);
			// The loading dialog and any pull-to-refresh indicator are closed before the result is
			// checked, so a failed load leaves them closed too.
			mProgressDialog.cancel();
			mPullRefreshGridView.onRefreshComplete();
			if (result.get("msg").equals("success")) {
				List<BaseModel> list = (List<BaseModel>) result.get("obj");
				for (BaseModel model : list) {
					// Items already in the selection are flagged so the grid shows them as picked.
					if (CollectionUtil.atListModelPosition(mSelectListModel, model) >= 0) {
						model.setFlag(true);// 设置为已经被选中
					}
					// 乐器名称显示于lastName
					if (StringUtil.endsWithIgnoreCase(mUrl,
							"http://www.sample-api.example/api/v1/instruments/popular/")) {
						// Only instrument rows get their name copied; composer rows keep their own
						// lastName.
						model.setLastName(model.getName());
					}
					instrumentLists.add(model);
				}
				mInstrumentAdapter.notifyDataSetChanged();
			}
		}
	}

	private class DoSearchAsyncTask extends BaseAsyncTask {

		private String mSearchUrl;

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			// params[0] is the query map with limit, offset and keyword, and params[1] is the base
			// URL chosen by the search button.
			mSearchUrl = params[1].toString();
			super.onStart(mSearchUrl);
			if (StringUtil.endsWithIgnoreCase(mSearchUrl, "http://www.sample-api.example/api/v1/instruments/")) {
				return HttpRequest.getJson("http://www.sample-api.example/api/v1/instruments/search/",
						(Map<String, String>) params[0], InstrumentModel.class);
			} else {
				return HttpRequest.getJson("http://www.sample-api.example/api/v1/composers/search/",
						(Map<String, String>) params[0], ComposerModel.class);
			}
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(mSearchUrl);
			mProgressDialog.cancel();
			if (result.get("msg").equals("success")) {
				List<BaseModel> list = (List<BaseModel>) result.get("obj");
				// An empty successful result leaves the grid unchanged; a non-empty one replaces
				// its contents, reapplies selected flags, and message 7 rebinds the adapter.
				if (list.size() > 0) {
					instrumentLists.clear();
					for (BaseModel instrumentModel : list) {
						if (CollectionUtil.atListModelPosition(mSelectListModel, instrumentModel) >= 0) {
							instrumentModel.setFlag(true);// 设置为已经被选中
						}
						instrumentLists.add(instrumentModel);
					}
					mHandler.sendEmptyMessage(7);
				}
			} else {
				// Any non-success result shows the no-data toast and keeps the current grid.
				Toast.makeText(mContext, ErrorConstant.NO_DATA, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Tells the image fetcher to stop pending work before the fragment is torn down.
		mImageWorker.setExitTasksEarly(true);
		super.onDestroy();
	}

	private class ProfileEidtAysncTask extends BaseAsyncTask {

		private String url;

		public ProfileEidtAysncTask(String url) {
			this.url = url;
		}

		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(url);
			// Posts the id map from setSelectData together with the current user's id read from
			// BeanUtil's stored user info.
			return HttpRequest.postJson(url, params[0], BeanUtil.getUserInfoByMap().get("id")
					.toString());
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onFinish(url);
			mProgressDialog.cancel();
			// On success ProfileActivity opens with clear-top, the profile tag and the saved
			// selection, and this activity finishes; on failure the server's fail_msg is shown and
			// the picker stays open.
			if ("success".equals(result.get("msg"))) {
				Intent intent = new Intent();
				intent.setClass(mContext, ProfileActivity.class);
				intent.putExtra("authority", 1);
				intent.putExtra("TAG", mProfileFlag);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putSerializable("selected_instrument_composer", mSelectListModel);
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
				mContext.finish();
			} else {
				Toast.makeText(mContext, result.get("fail_msg").toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
