/*
 * Shows a two-column grid of videos, fetched one page at a time from one of three web endpoints:
 * top-viewed, recommended for the current user, or a keyword search. Choosing a radio button or
 * submitting a search starts a first request, which clears the list and restarts the offset at
 * zero. Scrolling to the bottom or pulling up asks for the next page at the current offset from
 * whichever source is active. All results arrive in SearchVideoAsyncTask.onPostExecute, which
 * appends to the list shared with the adapter, advances the offset and sets mIsFinish back to true
 * so the next request can start.
 */
package com.fentanex.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.api.SearchListener;
import com.fentanex.android.cache.ImageFetcher;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.activity.SelectVideoActivity;
import com.fentanex.android.ui.adapter.FindVideoAdapter;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.LoadingProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindVideoFragment extends Fragment implements SearchListener{
	
	
	private static final String TAG = FindVideoFragment.class.getSimpleName();
	private Activity mContext;
	/**
	 * Backing list shared by reference with FindVideoAdapter and the item click handler;
	 * onPostExecute changes it on the UI thread, and a first request empties it.
	 */
	private ArrayList<VideoModel> mArrayList = new ArrayList<VideoModel>();
	private GridView mGridView;
	private PullToRefreshGridView mPullRefreshGridView;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	/**
	 * The top-viewed and recommended requests call toString on this map's "id" entry, so the map
	 * must hold one.
	 */
	private Map<String, Object> mapInfo;
	public String mVideoThumbUrl = "https://www.videoservice.example/api/v1/videos/search/";
	private FindVideoAdapter mAdapter;
	private LoadingProgressDialog mProgressDialog;
	/**
	 * Used as both width and height of the ImageFetcher, so thumbnails are decoded at a square
	 * size taken from the item-height dimension.
	 */
	private int mItemWidth;
	private ImageResizer mImageWorker;
	/**
	 * Offset of the next page to request. A radio choice or a new search resets it to 0, and each
	 * successful response adds mOffsetLimit, so after two successful pages it is 24.
	 */
	private int mOffset = 0;
	/**
	 * Page size, sent as "limit" with every request and used as the offset step.
	 */
	private final int mOffsetLimit = 12;
	/**
	 * New requests start only while this is true; a scroll or pull-up page sets it to false and
	 * onPostExecute sets it back to true when a request completes.
	 */
	private boolean mIsFinish = true;
	/**
	 * Last submitted keyword, reused by next-page requests while neither radio button is checked.
	 */
	private String query;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Fragment-----onCreate");
		mContext = getActivity();
		mItemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.grid_select_video_item_height);
		mImageWorker = new ImageFetcher(getActivity(), mItemWidth, mItemWidth);
		mImageWorker.setImageCache(FentanexApplication.getInstance().getImageCache());
		mapInfo = BeanUtil.getUserInfoByMap();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		Log.d(TAG, "Fragment-----onCreateView");
		View v = inflater.inflate(R.layout.frg_choosetag_choice_layout,container, false);
		mRadioGroup = (RadioGroup) v.findViewById(R.id.mFrgFindVideoRg);
		mRadioGroup.setOnCheckedChangeListener(onGroupCheckChangeListener);
		mRadioButton1 = (RadioButton) v.findViewById(R.id.mFrgFindVideoRadio1);
		mRadioButton2 = (RadioButton) v.findViewById(R.id.mFrgFindVideoRadio2);
		
		// Column width is the screen width minus the outer padding on both sides, halved for two
		// columns; for example, a 1080 px screen with 24 px padding gives (1080 - 48) / 2 = 516.
		int screenWidth = ViewUtil.getScreenWidth(mContext);
		int space =  mContext.getResources().getDimensionPixelSize(R.dimen.grid_select_video_outside_padding)*2;
		int width = (screenWidth - space)/2;
		mAdapter = new FindVideoAdapter(mArrayList, mImageWorker, width,mContext);
		mPullRefreshGridView = (PullToRefreshGridView) v.findViewById(R.id.grid_view);
		// Keeps the pull-to-refresh view from saving and restoring its own view state.
		mPullRefreshGridView.setSaveEnabled(false);
		mPullRefreshGridView.setOnRefreshListener(onRefreshListener);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setVerticalSpacing(mContext.getResources().getDimensionPixelSize(R.dimen.grid_select_video_outside_padding)/2);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnScrollListener(onScrollListener);
		 mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            	Intent i = new Intent();
            	// The click position indexes mArrayList directly, the same list the adapter shows.
            	// Passing it with putExtra requires VideoModel to be Serializable or Parcelable.
            	i.putExtra("video", mArrayList.get(position));
            	i.setClass(mContext, SelectVideoActivity.class);
            	mContext.startActivity(i);
            }
            });
		
		
		return v;
	}

	
	

	/**
	 * Runs one page request. The url selects the source, id is passed through to
	 * HttpRequest.getJson, and isFirstRequest decides whether the result replaces the list or is
	 * appended to it.
	 */
	private class SearchVideoAsyncTask extends BaseAsyncTask {
        private String url;
		private String id;
		private boolean isFirstRequest;
       
        public SearchVideoAsyncTask(String url,String id,boolean isFirstRequest) {
            this.url = url;
            this.id = id;
            this.isFirstRequest = isFirstRequest;
        }
		/**
		 * Next-page form: isFirstRequest stays false, so results are appended to what is already
		 * shown.
		 */
		public SearchVideoAsyncTask(String url,String id) {
            this.url = url;
            this.id = id;
        }
        @Override
        protected HashMap<String, Object> doInBackground(Object... params) {
            super.onStart(url);
            return HttpRequest.getJson(
                    url, (Map<String, Object>) params[0], VideoModel.class,id);
        }
        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onFinish(url);
            // Closes whichever dialog was created last, which is the one shown when this request
            // started.
            mProgressDialog.cancel();
            boolean hasData = false;
            // A first request clears the old results and forces a redraw even if nothing comes
            // back, so the grid empties instead of showing the previous source.
            if(isFirstRequest){
            	mArrayList.clear();
            	hasData=true;
            }
            // A successful result carries "msg" equal to "success" and a VideoModel list under
            // "obj".
            if ("success".equals(result.get("msg"))) {
            	List<VideoModel> list = (List<VideoModel>) result.get("obj");
            	for(VideoModel video:list){
            		hasData = true;
            		mArrayList.add(video);
            		mAdapter.notifyDataSetChanged();
            	}
                // The offset advances by a full page on every success, even when the page was
                // short or empty; for example, 12 becomes 24.
                mOffset=mOffset+mOffsetLimit;
            }
            else{
            	// On failure a next-page request leaves the grid untouched, while a first request
            	// still redraws the cleared grid and shows the no-data toast.
            	hasData = false;
            	if(isFirstRequest) {
                    hasData = true;
                	Toast.makeText(mContext, ErrorConstant.NO_DATA, Toast.LENGTH_SHORT).show();
                	
                }
            }
            if(hasData){
            	mAdapter.notifyDataSetChanged();
            }
            // Ends the pull-up indicator whether or not data arrived, and then reopens the gate
            // for new requests.
            mPullRefreshGridView.onRefreshComplete();
            mIsFinish = true;
        }
    }

	// loads the next page once the grid stops with its last item visible
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // A new page is fetched only when scrolling settles with the last item
                    // visible and no request is running.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && mIsFinish) {
                        // The active source follows the checked radio button; when neither is
                        // checked, which is the state after a search, the stored query is searched
                        // again at the next offset.
                        Map<String, Object> parms = new HashMap<String, Object>();
                        parms.put("limit", mOffsetLimit);
                        parms.put("offset", mOffset);
                        if(mRadioButton1.isChecked()){
                        	if(mIsFinish){
                        		mGridView.setVisibility(View.VISIBLE);
                                mPullRefreshGridView.setVisibility(View.VISIBLE);
                        		new SearchVideoAsyncTask("https://www.videoservice.example/api/v1/videos/top-viewed/",mapInfo.get("id").toString()).execute(parms);
                        		mProgressDialog = new LoadingProgressDialog(mContext);
                        		mProgressDialog.show(mContext.getResources().getString(R.string.progress_loading), false);
                        	}
                        }else if(mRadioButton2.isChecked()){
                        	if(mIsFinish){
                                mGridView.setVisibility(View.VISIBLE);
                                mPullRefreshGridView.setVisibility(View.VISIBLE);
                        		new SearchVideoAsyncTask("https://www.videoservice.example/api/v1/users/self/videos/recommended/",mapInfo.get("id").toString()).execute(parms);
	                    		mProgressDialog = new LoadingProgressDialog(mContext);
	                    		mProgressDialog.show(mContext.getResources().getString(R.string.progress_loading), false);
                        	}
                        }else{
                        	parms.put("keyword", query);
							Log.d(TAG, "Start VideoAsyncTask");
							if (mProgressDialog != null) {
								mProgressDialog.cancel();
							}
                    		new SearchVideoAsyncTask("https://www.videoservice.example/api/v1/videos/search/",null).execute(parms);
                    		mProgressDialog = new LoadingProgressDialog(mContext);
                    		mProgressDialog.show(mContext.getResources().getString(R.string.progress_loading), false);
                        } 
                        // Closes the gate until onPostExecute of the request started above reopens
                        // it, so repeated idle events do not fetch the same offset twice.
                        mIsFinish = false;
                    }
                    break;

                case SCROLL_STATE_TOUCH_SCROLL:
                    break;

                case SCROLL_STATE_FLING:

                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    
    
    /**
     * Starts a first request for the chosen source, replacing the grid contents.
     */
    private RadioGroup.OnCheckedChangeListener onGroupCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Log.d(TAG, checkedId +"");
        	Map<String, Object> parms = new HashMap<String, Object>();
            parms.put("limit", mOffsetLimit);
            // A source change always asks for offset 0, and mOffset is reset to match before the
            // request starts.
            parms.put("offset", 0);
            // The previous dialog is closed even when mIsFinish is false and no new request
            // starts.
            if (mProgressDialog != null) mProgressDialog.cancel();
            // clearCheck in handlerMessage calls this with -1, which matches neither branch, so
            // clearing the choice starts no request.
            if (checkedId == R.id.mFrgFindVideoRadio1 && mRadioButton1.isChecked()) {
            	if(mIsFinish){
            		mOffset=0;
                    mGridView.setVisibility(View.VISIBLE);
                    mPullRefreshGridView.setVisibility(View.VISIBLE);
                    new SearchVideoAsyncTask("https://www.videoservice.example/api/v1/videos/top-viewed/",mapInfo.get("id").toString(),true).execute(parms);
	            	mProgressDialog = new LoadingProgressDialog(mContext);
	            	mProgressDialog.show(mContext.getResources().getString(R.string.progress_loading), false);
            	}
    		}else if(checkedId == R.id.mFrgFindVideoRadio2 && mRadioButton2.isChecked()){
    			
            	if(mIsFinish){
            		mOffset=0;
                    mGridView.setVisibility(View.VISIBLE);
                    mPullRefreshGridView.setVisibility(View.VISIBLE);
            		new SearchVideoAsyncTask("https://www.videoservice.example/api/v1/users/self/videos/recommended/",mapInfo.get("id").toString(),true).execute(parms);
                    mProgressDialog = new LoadingProgressDialog(mContext);
                    mProgressDialog.show(mContext.getResources().getString(R.string.progress_loading), false);
            	}
            }
        }
        
        
    };
    private PullToRefreshBase.OnRefreshListener2<GridView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Pulling down only refreshes the last-updated label and reloads nothing.
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(SystemUtil.getSystemTime());
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(SystemUtil.getSystemTime());
            // Return early while a request is running; the pull indicator then stays until that
            // request's onPostExecute calls onRefreshComplete.
            mAdapter.notifyDataSetChanged();
            if (!mIsFinish) {
                return;
            }
                    Map<String, Object> parms = new HashMap<String, Object>();
                    parms.put("limit", mOffsetLimit);
                    parms.put("offset", mOffset);
                    // Same choice of source as in the scroll listener, using the current mOffset
                    // so the next page is appended.
                    if(mRadioButton1.isChecked()){
                    	if(mIsFinish){
                            mGridView.setVisibility(View.VISIBLE);
                            mPullRefreshGridView.setVisibility(View.VISIBLE);
                    		new SearchVideoAsyncTask("https://www.videoservice.example/api/v1/videos/top-viewed/",mapInfo.get("id").toString()).execute(parms);
                    		mProgressDialog = new LoadingProgressDialog(mContext);
                    		mProgressDialog.show(mContext.getResources().getString(R.string.progress_loading), false);
                    	}
                    }else if(mRadioButton2.isChecked()){
                    	if(mIsFinish){
                            mGridView.setVisibility(View.VISIBLE);
                            mPullRefreshGridView.setVisibility(View.VISIBLE);
                    		new SearchVideoAsyncTask("https://www.videoservice.example/api/v1/users/self/videos/recommended/",mapInfo.get("id").toString()).execute(parms);
                    		mProgressDialog = new LoadingProgressDialog(mContext);
                    		mProgressDialog.show(mContext.getResources().getString(R.string.progress_loading), false);
                    	}
                    }else{
                    	parms.put("keyword", query);
						Log.d(TAG, "Start VideoAsyncTask");
						if (mProgressDialog != null) {
							mProgressDialog.cancel();
						}
                		new SearchVideoAsyncTask("https://www.videoservice.example/api/v1/videos/search/",null).execute(parms);
                		mProgressDialog = new LoadingProgressDialog(mContext);
                		mProgressDialog.show(mContext.getResources().getString(R.string.progress_loading), false);
                    } 
                    // Closes the gate until the started request completes.
                    mIsFinish = false;
             }

    };

    
    
	/**
	 * Receives a submitted search query. An empty or null query only shows a tip, and a new search
	 * starts only when no request is running.
	 */
	@Override
	public void handlerMessage(String query) {
		if (!StringUtil.hasLength(query)) {
			Toast.makeText(mContext, getString(R.string.search_tip), Toast.LENGTH_SHORT).show();
		}else{
			if(mIsFinish){
	    		mOffset=0;
	    		// Unchecking both radio buttons makes later next-page requests use the search
	    		// branch with the query stored below.
	    		mRadioGroup.clearCheck();
		    	mGridView.setVisibility(View.VISIBLE);
		    	mPullRefreshGridView.setVisibility(View.VISIBLE);
		    	Map<String, Object> parms = new HashMap<String, Object>();
		    	parms.put("limit", mOffsetLimit);
		    	parms.put("offset", mOffset);
		    	parms.put("keyword", query);
		    	this.query = query;
				Log.d(TAG, "Start VideoAsyncTask");
				if (mProgressDialog != null) {
					mProgressDialog.cancel();
				}
				// Marked as a first request, so results replace what the grid showed before the
				// search.
				new SearchVideoAsyncTask("https://www.videoservice.example/api/v1/videos/search/",null,true).execute(parms);
				mProgressDialog = new LoadingProgressDialog(mContext);
		    	mProgressDialog.show(mContext.getResources().getString(R.string.progress_loading), false);
			}
		}
	}

}
