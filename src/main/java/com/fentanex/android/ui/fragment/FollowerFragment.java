/*
 * Shows a user's followers in a pull-to-refresh list and marks which of them the signed-in user
 * already follows. A full load runs two background tasks: FollowerAsyncTask fetches one page of
 * followers into mUserList using mOffset and mLimit, and GetFollowingAsyncTask fetches the
 * signed-in user's followings into mFollowRelation; the adapter is built on both. The tasks may
 * finish in either order, so a boolean in shared preferences marks the first one done, and only
 * the second one refreshes the list, stops the header spinner, notifies mHandler and sets mFinish
 * back to true. mFinish blocks new pull-downs and page loads while a load is in flight, and paging
 * runs the follower task alone. onResume, pull-down and handlerMessage reset the list and offset
 * before a full reload.
 */
package com.fentanex.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.api.RefreshListener;
import com.fentanex.android.cache.ImageFetcher;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.FollowRelationModel;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.ui.activity.ProfilePublicDetailActivity;
import com.fentanex.android.ui.activity.UserActivity;
import com.fentanex.android.ui.adapter.FollowerAdapter;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.widget.LoadingProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements RefreshListener so the host can force a full reload through handlerMessage and
 * receive message 1001 on its Handler once that reload completes.
 */
public class FollowerFragment extends Fragment implements
        RefreshListener {
    private static final String TAG = FollowerFragment.class.getSimpleName();
    private ListView mListView = null;
    private PullToRefreshListView mPullRefreshListView;
    private Activity mContext;
    private String mFollowedPeopleUrl;
    private String mUserFollowingsUrl;
    private View mLoadingView;
    /**
     * Signed-in user's info from BeanUtil, filled by loadInitData; its "id" is read by both tasks,
     * so loadInitData must run before either task does.
     */
    private Map<String, Object> mapInfo;
    /**
     * Keyed by followed user id. It is cleared in place and never reassigned, so the instance
     * given to the adapter in onCreateView stays the one the following task fills.
     */
    private HashMap<String, FollowRelationModel> mFollowRelation = new HashMap<String, FollowRelationModel>();
    private FollowRelationModel mFollowRelationModel;
    private FollowerAdapter mAdapter = null;
    private ArrayList<UserModel> mUserList;
    /**
     * Offset of the next follower page, reset to 0 before each full reload and advanced by mLimit
     * after each successful page, e.g. 0, 20, 40 across three pages.
     */
    private int mOffset = 0;
    private int mLimit = 20;
    private boolean isFirstLoadData = true;
    private String mUserId;
    /**
     * Cap on relations loaded per reload; a followed user beyond this count gets no entry in
     * mFollowRelation.
     */
    private int mFollowingLimit = 1000;
    /**
     * True when no load is in flight. Pull-down and paging test it before starting tasks, and only
     * the task that completes a load sets it back to true.
     */
    private boolean mFinish = true;
    private LoadingProgressDialog mProgressDialog;
    
    private ImageView mHeadRefresh;

    private SharedPreferences mSharedPreferences;
    
    /**
     * Set by handlerMessage and sent message 1001 when a load completes; while null, completion
     * sends no message.
     */
    private Handler mHandler;
    
    private int mItemWidth;
    private ImageResizer mImageWorker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Fragment-----onCreate");
        mContext = getActivity();
        mUserFollowingsUrl = "http://api.sample-service.example/api/v1/users/{id}/relationship/";
        mFollowedPeopleUrl = "http://api.sample-service.example/api/v1/users/{id}/followers/";
        
        // Thumbnails are requested square at the album thumb size and share the application-wide
        // image cache.
        mItemWidth = mContext.getResources()
                .getDimensionPixelSize(R.dimen.ablumview_android_thumb_size);
        mImageWorker = new ImageFetcher(getActivity(), mItemWidth, mItemWidth);
        mImageWorker.setImageCache(FentanexApplication.getInstance().getImageCache());
        // No task pair runs yet, so a handshake flag left by an earlier run is dropped.
        clearFlagFinish();
        
        Log.d(TAG, "Start UserAsyncTask");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "Fragment-----onCreateView");
        View view = inflater.inflate(R.layout.pullfresh_listview_layout,
                container, false);
        // Created here, so onResume and the tasks depend on onCreateView having run, which the
        // fragment lifecycle ensures before onResume.
        mUserList = new ArrayList<UserModel>();
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pull_refresh_lv);
        mPullRefreshListView.setOnRefreshListener(onRefreshListener);
        mListView = mPullRefreshListView.getRefreshableView();
        mListView.setOnScrollListener(onScrollListener);
        // Bottom margin is 0 when the intent's public_profile extra is true and
        // HOME_BOTTOM_BAR_HEIGHT otherwise, keeping the last rows clear of that height.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mPullRefreshListView.getLayoutParams();
        if (mContext.getIntent().getBooleanExtra("public_profile", false) == true) {
            mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, 0);    
        } else {
            mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, ComMsg.HOME_BOTTOM_BAR_HEIGHT);
        }
        mListView.setOnItemClickListener(itemClickListener);
        mAdapter = new FollowerAdapter(mUserList, mFollowRelation, getActivity(),mImageWorker);
        // Adding a footer before setAdapter makes the ListView wrap the adapter in a header/footer
        // wrapper, which older platforms require before any footer can be added later; removing it
        // right away hides it but keeps the wrapper.
        mLoadingView = inflater.inflate(R.layout.scroll_listview_loading, null);
        mListView.addFooterView(mLoadingView);
        mListView.setAdapter(mAdapter);
        mListView.removeFooterView(mLoadingView);

        return view;
    }

    /**
     * Loads only when the activity has a parent whose simple class name matches
     * ProfilePublicDetailActivity or UserActivity; any other parent, or none, loads nothing. Both
     * branches end in loadInitData, and on first load at real index 1 they also clear the parent's
     * index.
     */
    private void loadData() {
                if (getActivity().getParent() != null) {
                    if (ProfilePublicDetailActivity.class.getSimpleName().equalsIgnoreCase(
                                getActivity().getParent().getClass().getSimpleName())) {
                        ((ProfilePublicDetailActivity) getActivity()
                                .getParent()).getCurrentIndex();
                        if (((ProfilePublicDetailActivity) getActivity().getParent()).getRealIndex() == 1 && isFirstLoadData) {
                            ((ProfilePublicDetailActivity)getActivity().getParent()).clearIndex();
                            isFirstLoadData = false;
                            loadInitData();
                        } else {
                            loadInitData();
                        }
                    } else if (UserActivity.class.getSimpleName().equalsIgnoreCase(
                                getActivity().getParent().getClass().getSimpleName())) {
                        ((UserActivity) getActivity()
                                .getParent()).getCurrentIndex();
                        if (((UserActivity) getActivity().getParent()).getRealIndex() == 1 && isFirstLoadData) {
                            ((UserActivity)getActivity().getParent()).clearIndex();
                            isFirstLoadData = false;
                            loadInitData();
                        } else {
                            loadInitData();
                        }
                    }
                }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Lets the image fetcher resume its work when the fragment returns to the foreground.
        mImageWorker.setExitTasksEarly(false);
        ComMsg.PEOPLE_GROUP_CHILD_ID = 1;
        // Every resume throws away the rows and relations and reloads from offset 0, so coming
        // back from ProfileActivity shows follow states fetched again.
        mFollowRelation.clear();
        mUserList.clear();
        mAdapter.notifyDataSetChanged();
        mOffset = 0;
        loadData();
        
        
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    private void loadInitData() {
        isFirstLoadData = false;
        this.mapInfo = BeanUtil.getUserInfoByMap();
        // The profile shown is the intent's user_id when present, otherwise the signed-in user;
        // followings always come from the signed-in user's id, so follow buttons show the viewer's
        // own relations.
        if (getActivity().getIntent().getStringExtra("user_id") != null) {
            mUserId = getActivity().getIntent().getStringExtra("user_id");
            new FollowerAsyncTask().execute(mUserId);
            new GetFollowingAsyncTask().execute();
        } else {
            mUserId = mapInfo.get("id").toString();
            new FollowerAsyncTask().execute(mUserId);
            new GetFollowingAsyncTask().execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            default:
                break;
            }
        }

    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Button status = (Button) view.findViewById(R.id.follow_status);
            int followStatus = 0;
            // followStatus is 1 when the row's button shows the ComMsg.UNFOLLOW text, otherwise 0.
            if (status.getText().toString().equals(ComMsg.UNFOLLOW)) {
                followStatus = 1;
            }
            Intent intent = new Intent();
            intent.putExtra("follow_status", followStatus);
            // The row id is used as the index into mUserList, so the adapter's ids must match
            // list positions.
            intent.putExtra("user", mUserList.get((int) id));
            intent.setClass(getActivity(), ProfileActivity.class);
            // Request code 11; onActivityResult acts on no request code, so the list is refreshed
            // by the reload in onResume rather than by the result.
            startActivityForResult(intent, 11);
        }
    };

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * pull to refresh
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    SystemUtil.getSystemTime());
            // A load still running just ends this gesture's indicator, so pulls never stack a
            // second task pair.
            if (!mFinish) {
                mPullRefreshListView.onRefreshComplete();
            } else {
                // Clearing first empties the list at once; both tasks then refill it from offset
                // 0.
                mFinish = false;
                mFollowRelation.clear();
                mUserList.clear();
                mAdapter.notifyDataSetChanged();
                mOffset = 0;
                new FollowerAsyncTask().execute(mUserId);
                new GetFollowingAsyncTask().execute();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    SystemUtil.getSystemTime());
            mAdapter.notifyDataSetChanged();
            // Paging runs only the follower task and never refetches followings. writeFlagFinish
            // first makes that single task count as the last one to finish.
            if (mFinish) {
                mFinish = false;
                writeFlagFinish();
                new FollowerAsyncTask().execute(mUserId);
            }
        }
    };

    /**
     * Loading at the end
     */
    PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        // Same single-task page load as the idle-scroll check in onScrollListener, guarded by
        // mFinish.
        @Override
        public void onLastItemVisible() {
            mAdapter.notifyDataSetChanged();
            if (mFinish) {
                mFinish = false;
                writeFlagFinish();
                new FollowerAsyncTask().execute(mUserId);
            }
        }
    };

    /**
     * When you slide to a certain position, make a request
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Fires when the last item is visible after scrolling stops, e.g. with a count of
                // 20 the next page loads once position 19 is on screen.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (mFinish) {
                        mFinish = false;
                        writeFlagFinish();
                        new FollowerAsyncTask().execute(mUserId);
                    }
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            case SCROLL_STATE_FLING:
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Full reload like a pull-down, but it starts both tasks without testing mFinish.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("aaa", TAG);
            mFollowRelation.clear();
            mUserList.clear();
            mAdapter.notifyDataSetChanged();
            mOffset = 0;
            new FollowerAsyncTask().execute(mUserId);
            new GetFollowingAsyncTask().execute();
        }
    };

    // user
        private class FollowerAsyncTask extends
                BaseAsyncTask {
            @Override        
            protected void onPreExecute() {
                super.onPreExecute();
                // The spinner lives in the parent activity. It is looked up once and cached; any
                // failure, such as a missing parent, leaves it null so the animation is skipped.
                if (null == mHeadRefresh) {
                    try {
                        mHeadRefresh = (ImageView) getActivity().getParent().findViewById(
                                R.id.human_head_refresh);
                    } catch (Exception e) {
                        mHeadRefresh = null;
                    }
                }
                if (null != mHeadRefresh) {
                    mHeadRefresh.setImageResource(R.drawable.human_refresh_bg);
                    mHeadRefresh.startAnimation(AnimationUtils.loadAnimation(mContext,
                                R.anim.refresh_rotate_anim));
                }
            }
            @Override
            protected HashMap<String, Object> doInBackground(Object... params) {
                super.onStart(mFollowedPeopleUrl);
                mFinish = false;
                Map<String, Integer> map = new HashMap<String, Integer>();
                // Requests mLimit followers starting at mOffset; params[0] is the user id passed
                // to execute.
                map.put("offset", mOffset);
                map.put("limit", mLimit);
                return HttpRequest.getJson(mFollowedPeopleUrl, map,
                        UserModel.class, params[0]);
            }

            @Override
            protected void onPostExecute(HashMap<String, Object> result) {
                super.onFinish(mFollowedPeopleUrl);
                if (null != mProgressDialog) {
                    mProgressDialog.cancel();
                }
                // The pull-to-refresh indicator stops as soon as followers arrive, even if
                // followings are still loading.
                mPullRefreshListView.onRefreshComplete();
                boolean hasData = false;
                if ("success".equals(result.get("msg"))) {
                    // The offset advances by mLimit on success whatever the page size: a 7-user
                    // last page still moves it from 40 to 60, and a failed page leaves it
                    // unchanged, so the next attempt asks for the same page.
                    mOffset += mLimit;
                    List<UserModel> list = (List<UserModel>) result.get("obj");
                    // hasData becomes true only when the page holds at least one user.
                    for (UserModel userModel : list) {
                        hasData = true;
                        mUserList.add(userModel);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user", mapInfo.get("id").toString());
                        params.put("following", userModel.getId());
                    }
                } else {
                    hasData = false;
                    ErrorConstant.NO_DATA.equals(result.get("fail_msg"));
                }
                // True means the following task already finished, so this task completes the load;
                // the adapter is notified only when rows were added.
                if (getFlagFinish()) {
                    if (hasData) {
                        mAdapter.notifyDataSetChanged();
                    }
                    clearFlagFinish();
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(1001);
                    }
                    if (null != mHeadRefresh) {
                        mHeadRefresh.clearAnimation();
                        mHeadRefresh.setImageResource(R.drawable.human_head_bg);
                    }
                    mFinish = true;
                } else {
                    // Finished first: set the flag so the following task completes the load.
                    writeFlagFinish();
                    mFinish = false;
                }
            }
        }

    private class GetFollowingAsyncTask extends
            BaseAsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (null == mHeadRefresh) {
                try {
                    mHeadRefresh = (ImageView) getActivity().getParent().findViewById(
                            R.id.human_head_refresh);
                } catch (Exception e) {
                    mHeadRefresh = null;
                }
            }
            if (null != mHeadRefresh) {
                mHeadRefresh.setImageResource(R.drawable.human_refresh_bg);
                mHeadRefresh.startAnimation(AnimationUtils.loadAnimation(mContext,
                        R.anim.refresh_rotate_anim));
            }
        }

        @Override
        protected HashMap<String, Object> doInBackground(Object... params) {
            super.onStart("http://api.sample-service.example/api/v1/users/{id}/followings/");
            mFinish = false;
            Map<String, Integer> map = new HashMap<String, Integer>();
            map.put("offset", 0);
            // Fetches up to mFollowingLimit followings from offset 0 in a single call, so every
            // follow state is known while follower pages load.
            map.put("limit", mFollowingLimit);
            // The id passed is the signed-in user's id, not mUserId, so relations describe the
            // viewer even on another user's follower list.
            return HttpRequest.getJson("http://api.sample-service.example/api/v1/users/{id}/followings/", map,
                    UserModel.class, mapInfo.get("id").toString());
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onFinish("http://api.sample-service.example/api/v1/users/{id}/followings/");
            if (null != mProgressDialog) {
                mProgressDialog.cancel();
            }
            if ("success".equals(result.get("msg"))) {
                List<UserModel> list = (List<UserModel>) result.get("obj");
                // Each entry pairs a followed id with the viewer's id; a repeated id overwrites
                // its earlier entry.
                for (UserModel relationUserModel : list) {
                    mFollowRelationModel = new FollowRelationModel();
                    mFollowRelationModel.setFollowingId(relationUserModel
                            .getId());
                    mFollowRelationModel
                            .setUserID(mapInfo.get("id").toString());
                    mFollowRelation.put(mFollowRelationModel.getFollowingId(),
                            mFollowRelationModel);
                }
            }
            // When last, it notifies unconditionally, because new relations change follow buttons
            // on rows already shown.
            if (getFlagFinish()) {
                mAdapter.notifyDataSetChanged();
                clearFlagFinish();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1001);
                }
                if (null != mHeadRefresh) {
                    mHeadRefresh.clearAnimation();
                    mHeadRefresh.setImageResource(R.drawable.human_head_bg);
                }
                mFinish = true;
            } else {
                // Finished first: set the flag so the follower task completes the load.
                writeFlagFinish();
                mFinish = false;
            }
        }
    }

    /**
     * Reads the cross-task completion flag kept in the "configuration" preferences. With both
     * tasks running, the first to finish sees false, writes true and leaves mFinish false. The
     * second sees true, refreshes the list, clears the flag and sets mFinish back to true. Paging
     * calls writeFlagFinish before running a single FollowerAsyncTask, so that lone task sees true
     * and completes the load by itself.
     */
    private boolean getFlagFinish() {
        mSharedPreferences = FentanexApplication
                .getInstance()
                .getSharedPreferences(
                        "configuration",
                        Activity.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(
                "people_getfollower_data_result",
                false);
    }

    private void writeFlagFinish() {
        mSharedPreferences = FentanexApplication
                .getInstance()
                .getSharedPreferences(
                        "configuration",
                        Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences
                .edit();
        editor.putBoolean(
                "people_getfollower_data_result",
                true);
        // commit returns only after the change is written, so the flag is in place before the
        // other task's completion reads it.
        editor.commit();
    }
    
    private void clearFlagFinish() {
        mSharedPreferences = FentanexApplication
                .getInstance()
                .getSharedPreferences(
                        "configuration",
                        Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences
                .edit();
        // Removing the key makes getFlagFinish fall back to its default false, the state a new
        // task pair expects.
        editor.remove("people_getfollower_data_result");
        editor.commit();
    }

     /**
      * Called by the host to force a full reload. It keeps the handler for the 1001 completion
      * message and starts both tasks from offset 0 without testing mFinish.
      */
     @Override
     public void handlerMessage(Handler handler) {
         mHandler  = handler;
         mFollowRelation.clear();
         mUserList.clear();
         mAdapter.notifyDataSetChanged();
         mOffset = 0;
         new FollowerAsyncTask().execute(mUserId);
         new GetFollowingAsyncTask().execute();
    
     }
}
