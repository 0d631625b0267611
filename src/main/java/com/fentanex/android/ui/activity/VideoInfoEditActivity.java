/*
 * Edits an existing video's metadata (title, description, instruments, composer, lock status,
 * cover and four extra thumbnails) and sends the changes back with an HTTP PUT. onCreate finds the
 * views and attaches listeners, then loadVideoData builds the image cache and adapters, reads the
 * VideoModel passed in the "upload_video" extra and starts VideoAsyncTask. When that task
 * succeeds, its model replaces mVideoModel, setModifyData fills the form, and it starts
 * InstrumentAsyncTask once. The instrument and composer lists each keep a placeholder model at
 * index 0, which the picker launch and the save step skip. Picker results come back through
 * onActivityResult with request code 100, while thumbnail choices arrive through onNewIntent as a
 * map keyed by slot.
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.cache.ImageCache;
import com.fentanex.android.cache.ImageFetcher;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.BaseModel;
import com.fentanex.android.model.InstrumentModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.adapter.GalleryAdapter;
import com.fentanex.android.ui.adapter.VideoThumbsAdapter;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.CollectionUtil;
import com.fentanex.android.util.FileUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.CustomGallery;
import com.fentanex.android.widget.LoadingProgressDialog;
import com.fentanex.android.widget.MyGridView;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoInfoEditActivity extends FragmentActivity {

    /**
     * Log tag, taken from the simple class name.
     */
    private static final String TAG = VideoInfoEditActivity.class.getSimpleName();

    private ImageView mBackBtn;

    private ImageView mCheckBtn;

    private TextView mVideoName;

    private CustomGallery mInsmGallery;

    private CustomGallery mCompGallery;

    private ImageView mCoverThumb;

    private MyGridView mThumbGridView;

    private TextView mTextView;

    private AutoCompleteTextView mVideoTitle;

    private ViewUtil.MyEditText mVideoDescriptionText;

    private GalleryAdapter<BaseModel> mInstrumentGalleryAdapter;

    private GalleryAdapter<BaseModel> mComposerGalleryAdapter;

    private VideoThumbsAdapter mVideoAdapter;

    private ImageResizer mImageWorker;

    private VideoModel mVideoModel;

    private ImageCache mImageCache;

    private LoadingProgressDialog mProgressDialog;

    /**
     * Backs the instrument gallery; index 0 holds the placeholder added in initCacheData, and real
     * instruments follow from index 1, so every reader starts at 1 or removes 0.
     */
    private ArrayList<BaseModel> mInstrumentSelectListModel = new ArrayList<BaseModel>();

    /**
     * Backs the composer gallery with the same placeholder-at-index-0 layout; setModifyData
     * appends the server's composer after it.
     */
    private ArrayList<BaseModel> mComposerSelectListModel = new ArrayList<BaseModel>();

    /**
     * Keys 0 to 3 hold the paths of the four extra thumbnails shown in the grid. The same map is
     * handed to mVideoAdapter, so edits here show only after notifyDataSetChanged, and it is also
     * passed to SelectThumbnailActivity.
     */
    private HashMap<Integer, String> mVideoThumbs = new HashMap<Integer, String>();

    private Activity mContext;

    private RadioGroup mRadioGroup;

    private View mTopItemViews;

    /**
     * Target size for the small cover image, computed in loadVideoData from the image worker's
     * width and height.
     */
    private Point coverSizePoint;

    /**
     * Set once the instrument request has finished, so a later setModifyData call does not fetch
     * and append the same instruments again.
     */
    private boolean mHasLoad = false;

    /**
     * Screen width minus the padding on both sides, e.g. 720 - 2*16 = 688 px; the cover and grid
     * cells are sized from it.
     */
    private int mScreenSize;

    /**
     * Maps the three lock radio buttons to lock status codes "1", "2" and "3" on the model;
     * setModifyData does the reverse mapping when the form is filled.
     */
    private RadioGroup.OnCheckedChangeListener onGroupCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Log.d(TAG, checkedId + "");
            switch (checkedId) {
                case R.id.lock_off:
                    mVideoModel.setLockStatus("1");
                    break;
                case R.id.lock_track:
                    mVideoModel.setLockStatus("2");
                    // Only the two locking choices show an explanatory toast; switching the lock
                    // off is silent.
                    Toast.makeText(mContext, mContext.getString(R.string.lock_track_label), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.lock_both:
                    mVideoModel.setLockStatus("3");
                    Toast.makeText(mContext, mContext.getString(R.string.lock_both_label), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One listener serves both galleries and the thumbnail grid, told apart by the parent view id.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            switch (parent.getId()) {
                case R.id.grid_inst:
                    // The selection limit is shared static state, so each case sets it just before
                    // launching: up to 20 instruments, but 1 composer.
                    ComMsg.MAX_SELECT_COUNT = 20;
                    Intent intent = new Intent(mContext, InstrumentComposerSelectActivity.class);
                    // A size above 1 means there is at least one real item besides the
                    // placeholder. The list is cloned and index 0 is removed so the picker gets
                    // only real selections and the gallery list stays untouched, e.g. [default, A,
                    // B] sends [A, B].
                    if (mInstrumentSelectListModel.size() > 1) {
                        ArrayList<BaseModel> mTempListModel = (ArrayList<BaseModel>) mInstrumentSelectListModel.clone();
                        mTempListModel.remove(0);
                        Log.d("mTempListModel", mTempListModel.size() + "");
                        bundle.putSerializable("selected_instrument_composer", mTempListModel);
                        intent.putExtras(bundle);
                    }
                    intent.setAction("com.fentanex.pick.instrument");
                    // Both pickers use request code 100; onActivityResult tells them apart by the
                    // "authority" extra.
                    startActivityForResult(intent, 100);
                    break;
                case R.id.grid_composer:
                    ComMsg.MAX_SELECT_COUNT = 1;
                    Intent composerIntent = new Intent(mContext, InstrumentComposerSelectActivity.class);

                    if (mComposerSelectListModel.size() > 1) {
                        ArrayList<BaseModel> mTempListModel = (ArrayList<BaseModel>) mComposerSelectListModel.clone();
                        mTempListModel.remove(0);
                        Log.d("mTempListModel", mTempListModel.size() + "");
                        bundle.putSerializable("selected_instrument_composer", mTempListModel);
                        composerIntent.putExtras(bundle);
                    }
                    composerIntent.setAction("com.fentanex.pick.composer");
                    startActivityForResult(composerIntent, 100);
                    break;

                case R.id.gallery_thunb:
                    // A tap on the grid swaps the tapped extra thumbnail with the current cover,
                    // e.g. tapping slot 1 makes extend path 2 the cover, stores the old cover in
                    // extend path 2, and shows the old cover in grid slot 1.
                    String thumbPath = (String) mVideoAdapter.getItem((int)id);
                    // Empty slots are ignored, so tapping them changes neither the cover nor the
                    // model.
                    if (thumbPath != null && StringUtil.hasLength(thumbPath)) {
                        mImageWorker.loadImage(thumbPath, mCoverThumb);
                        // The old cover path is saved before setImgPath overwrites it, so it can
                        // move into the tapped slot.
                        String oldCoverPath = mVideoModel.getImgPath();
                        if (position == 0) {
                            // Positions 0 to 3 map to extend paths 1 to 4. Any other position only
                            // loads the image into the cover view and leaves the model unchanged.
                            mVideoThumbs.put(position, mVideoModel.getImgPath());
                            mVideoModel.setImgPath(mVideoModel.getExtendThumbnailPath1());
                            mVideoModel.setExtendThumbnailPath1(oldCoverPath);
                        }
                        if (position == 1) {
                            mVideoThumbs.put(position, mVideoModel.getImgPath());
                            mVideoModel.setImgPath(mVideoModel.getExtendThumbnailPath2());
                            mVideoModel.setExtendThumbnailPath2(oldCoverPath);
                        }
                        if (position == 2) {
                            mVideoThumbs.put(position, mVideoModel.getImgPath());
                            mVideoModel.setImgPath(mVideoModel.getExtendThumbnailPath3());
                            mVideoModel.setExtendThumbnailPath3(oldCoverPath);
                        }
                        if (position == 3) {
                            mVideoThumbs.put(position, mVideoModel.getImgPath());
                            mVideoModel.setImgPath(mVideoModel.getExtendThumbnailPath4());
                            mVideoModel.setExtendThumbnailPath4(oldCoverPath);
                        }
                        mVideoAdapter.notifyDataSetChanged();

                    }

                    break;

                default:
                    break;
            }

        }
    };
    /**
     * Handles the back button, the save button and a tap on the cover image.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.back_btn:
                    // The "com.fentanex.video.me" action marks entry from the user's own library.
                    // Only in that case is the local AVADIODATA_V directory deleted before
                    // finishing.
                    if ("com.fentanex.video.me".equalsIgnoreCase(getIntent().getAction())) {
                        intent.setClass(VideoInfoEditActivity.this, DashboardActivity.class);
                        intent.putExtra("id", R.id.title_btn_me);
                        intent.putExtra("index", 3);
                        intent.putExtra("TAG", 1);
                        intent.putExtra("video_id", R.id.mylibrary_btn_video);
                        intent.putExtra("video_tag", 3);
                        FileUtil.deleteDirectory(ComMsg.AVADIODATA_V);
                        finish();
                    } else {
                        finish();
                    }
                    break;
                case R.id.ok_btn:
                    // Save first copies the current title and description from the text fields
                    // into the model, since the request params below are read from the model.
                    mVideoModel.setTitle(mVideoTitle.getText().toString());

                    mVideoModel.setDescription(mVideoDescriptionText.getText().toString());

                    // Joins the instrument ids from index 1 on, skipping the placeholder, e.g.
                    // [default, 5, 9] gives "5,9". With only the placeholder present the builder
                    // stays empty and the literal "empty" is sent instead.
                    StringBuilder builder = new StringBuilder();
                    int size = mInstrumentSelectListModel.size();
                    for (int x = 1; x < size; x++) {
                        builder.append(mInstrumentSelectListModel.get(x).getId());
                        if (x != (size - 1)) {
                            builder.append(",");
                        }
                    }
                    if (StringUtil.hasText(builder)) {
                        mVideoModel.setInstruments(builder.toString());
                    } else {
                        mVideoModel.setInstruments("empty");
                    }
                    HashMap<String, String> params = new HashMap<String, String>();

                    params.put("title", mVideoModel.getTitle());

                    // The composer id on the model is updated by onActivityResult whenever a
                    // composer is picked.
                    params.put("composer_id", mVideoModel.getComposerId());

                    params.put("description", mVideoModel.getDescription());

                    params.put("instrument_ids", mVideoModel.getInstruments());

                    params.put("lock_status", mVideoModel.getLockStatus());

                    // For the cover and each extra thumbnail, a path is sent only if it contains
                    // the fixed image-bucket prefix, and then only the part after it, e.g. prefix
                    // + "a/b.jpg" sends "a/b.jpg". Paths without the prefix leave their key out of
                    // the request.
                    if ((mVideoModel.getImgPath() != null) && StringUtil.hasText(mVideoModel.getImgPath())) {
                        if (mVideoModel.getImgPath().indexOf("http://www.media-site.example/static/imagebucket/") != -1) {
                            String s = mVideoModel.getImgPath();
                            s = s.substring(s.indexOf("http://www.media-site.example/static/imagebucket/") + "http://www.media-site.example/static/imagebucket/".length());
                            params.put("cover_path", s);
                        }
                    }
                    if (mVideoModel.getExtendThumbnailPath1() != null && StringUtil.hasText(mVideoModel.getExtendThumbnailPath1())) {
                        if (mVideoModel.getExtendThumbnailPath1().indexOf("http://www.media-site.example/static/imagebucket/") != -1) {
                            String s = mVideoModel.getExtendThumbnailPath1();
                            s = s.substring(s.indexOf("http://www.media-site.example/static/imagebucket/") + "http://www.media-site.example/static/imagebucket/".length());
                            params.put("extend1_path", s);
                        }
                    }
                    if (mVideoModel.getExtendThumbnailPath2() != null && StringUtil.hasText(mVideoModel.getExtendThumbnailPath2())) {
                        if (mVideoModel.getExtendThumbnailPath2().indexOf("http://www.media-site.example/static/imagebucket/") != -1) {
                            String s = mVideoModel.getExtendThumbnailPath2();
                            s = s.substring(s.indexOf("http://www.media-site.example/static/imagebucket/") + "http://www.media-site.example/static/imagebucket/".length());
                            params.put("extend2_path", s);
                        }
                    }
                    if (mVideoModel.getExtendThumbnailPath3() != null && StringUtil.hasText(mVideoModel.getExtendThumbnailPath3())) {
                        if (mVideoModel.getExtendThumbnailPath3().indexOf("http://www.media-site.example/static/imagebucket/") != -1) {
                            String s = mVideoModel.getExtendThumbnailPath3();
                            s = s.substring(s.indexOf("http://www.media-site.example/static/imagebucket/") + "http://www.media-site.example/static/imagebucket/".length());
                            params.put("extend3_path", s);
                        }
                    }
                    if (mVideoModel.getExtendThumbnailPath4() != null && StringUtil.hasText(mVideoModel.getExtendThumbnailPath4())) {
                        if (mVideoModel.getExtendThumbnailPath4().indexOf("http://www.media-site.example/static/imagebucket/") != -1) {
                            String s = mVideoModel.getExtendThumbnailPath4();
                            s = s.substring(s.indexOf("http://www.media-site.example/static/imagebucket/") + "http://www.media-site.example/static/imagebucket/".length());
                            params.put("extend4_path", s);
                        }
                    }
                    // The task starts before the dialog is created; its onPostExecute cancels the
                    // dialog held in mProgressDialog.
                    new VideoUploadEditAsyncTask().execute(params);
                    mProgressDialog = new LoadingProgressDialog(mContext);
                    mProgressDialog.show(mContext.getResources().getString(R.string.uploading), true);
                    break;

                case R.id.cover_thumb:
                    // Opens the thumbnail chooser with the model, its id, the current grid map and
                    // selectID 4. It uses startActivity, not a result request, so the chosen
                    // thumbnails come back through onNewIntent, where key 4 is the cover.
                    intent.setClass(mContext, SelectThumbnailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("upload_video", mVideoModel);
                    bundle.putString("id", mVideoModel.getId());
                    bundle.putInt("selectID", 4);
                    bundle.putSerializable("selectThumbs", mVideoThumbs);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Starts analytics tracking for this screen; onStop ends it, so the two calls stay paired with
     * the lifecycle.
     */
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application object.
        FentanexApplication.getInstance().addActivity(this);
        setContentView(R.layout.video_infoedit);
        mContext = this;
        // The cover and grid sizes in loadVideoData are all derived from this value.
        mScreenSize = ViewUtil.getScreenWidth(mContext) - 2 * mContext.getResources().getDimensionPixelSize(R.dimen.mytracks_padding);
        //init component
        mTopItemViews = findViewById(R.id.top_items);
        mVideoTitle = (AutoCompleteTextView) findViewById(R.id.video_name_edit);
        mVideoDescriptionText = new ViewUtil.MyEditText(this);
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mCheckBtn = (ImageView) findViewById(R.id.ok_btn);
        ArrayList<View> mList = new ArrayList<View>();
        mList.add(mBackBtn);
        mList.add(mCheckBtn);
        ArrayList<Integer> drawableIds = new ArrayList<Integer>();
        drawableIds.add(R.drawable.backbtn_btn_selector);
        drawableIds.add(R.drawable.btn_check_selector);
        ViewUtil.showTitleBar(mList, drawableIds);
        mVideoName = (TextView) findViewById(R.id.video_name);
        mVideoName.setText(getString(R.string.edit_video_detail_videoinfor));
        // The cover view and thumbnail grid are looked up inside the top_items container, not the
        // whole layout.
        mCoverThumb = (ImageView) mTopItemViews.findViewById(R.id.cover_thumb);
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_lock_status);
        mThumbGridView = (MyGridView) mTopItemViews.findViewById(R.id.gallery_thunb);

        View mVideoDetailView = findViewById(R.id.dashboard_video_details_detail);
        mInsmGallery = (CustomGallery) mVideoDetailView.findViewById(R.id.grid_inst);

        mCompGallery = (CustomGallery) mVideoDetailView.findViewById(R.id.grid_composer);
        RelativeLayout instLabel = (RelativeLayout) mVideoDetailView.findViewById(R.id.inst_label);
        RelativeLayout composerLabel = (RelativeLayout) mVideoDetailView.findViewById(R.id.composer_label);
        int width = getResources().getDimensionPixelSize(R.dimen.gallery_item_width);
        int space = getResources().getDimensionPixelSize(R.dimen.gallery_padding);
        // Both galleries are aligned to the left edge next to their labels, using the gallery item
        // width and spacing.
        ViewUtil.alignGalleryToLeft(this, instLabel, mInsmGallery, width, space, 0);
        ViewUtil.alignGalleryToLeft(this, composerLabel, mCompGallery, width, space, 0);

        mInsmGallery.setOnItemClickListener(mItemClickListener);
        mCompGallery.setOnItemClickListener(mItemClickListener);

        mBackBtn.setOnClickListener(mButtonClickListener);
        mCheckBtn.setOnClickListener(mButtonClickListener);
        mCoverThumb.setOnClickListener(mButtonClickListener);

        // The grid shares mItemClickListener; its gallery_thunb id selects the thumbnail-swap
        // branch.
        mThumbGridView.setOnItemClickListener(mItemClickListener);

        mTextView = (TextView) mTopItemViews.findViewById(R.id.item_text);

        // Below Ice Cream Sandwich the thumbnail grid and its label are hidden.
        if (SystemUtil.getSystemSDKVerson() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mTextView.setVisibility(View.GONE);
            mThumbGridView.setVisibility(View.GONE);
        }
        // Runs last because loadVideoData uses the views and galleries found above.
        loadVideoData();
    }

    /**
     * initCacheData must run first because it creates mImageWorker, which is used for
     * coverSizePoint and the grid adapter. The two setClickable calls clear the clickable flag
     * that setOnClickListener set in onCreate.
     */
    private void loadVideoData() {
        initCacheData();
        mCoverThumb.setClickable(false);
        mThumbGridView.setClickable(false);
        coverSizePoint = BitmapUtil.getScaledSize(mImageWorker.getmImageWidth(), mImageWorker.getmImageWidth(), mImageWorker.getmImageHeight());
        // The cover is a square half of mScreenSize wide, e.g. 688 / 2 = 344 px.
        int width = mScreenSize / 2;
        mCoverThumb.getLayoutParams().height = width;
        mCoverThumb.getLayoutParams().width = width;
        // The model from the intent is needed at once, because VideoAsyncTask reads its id to
        // fetch the full video.
        mVideoModel = (VideoModel) getIntent().getSerializableExtra("upload_video");
        // Each grid cell is half of the space beside the cover, less one padding, e.g. (344 - 16)
        // / 2 = 164 px.
        width = (mScreenSize / 2 - mContext.getResources().getDimensionPixelSize(R.dimen.mytracks_padding)) / 2;
        mVideoAdapter = new VideoThumbsAdapter(mVideoThumbs, mContext, R.layout.video_rowview, mImageWorker, true, width);
        mThumbGridView.setAdapter(mVideoAdapter);
        if (StringUtil.hasText(mVideoModel.getTitle())) {
            mVideoName.setText(mVideoModel.getTitle().toUpperCase());
        }
        // The dialog is shown after the task starts, and VideoAsyncTask.onPostExecute cancels it.
        new VideoAsyncTask().execute();
        mProgressDialog = new LoadingProgressDialog(mContext);
        mProgressDialog.show(mContext.getResources().getString(R.string.loading), true);
    }

    /**
     * Fetches the video's instruments; the single parameter is the video id passed in by
     * setModifyData.
     */
    private class InstrumentAsyncTask extends BaseAsyncTask {

        @Override
        protected HashMap<String, Object> doInBackground(Object... params) {
            super.onStart("http://www.media-site.example/api/v1/videos/{id}/instruments/");
            return HttpRequest.getJson("http://www.media-site.example/api/v1/videos/{id}/instruments/", InstrumentModel.class, params);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onFinish("http://www.media-site.example/api/v1/videos/{id}/instruments/");
            mProgressDialog.cancel();
            // The flag is set whether or not the request succeeded, so instruments are requested
            // at most once.
            mHasLoad = true;
            if ("success".equals(result.get("msg"))) {
                List<InstrumentModel> list = (List<InstrumentModel>) result.get("obj");
                // Fetched instruments are appended after the placeholder, keeping it at index 0.
                for (InstrumentModel instrumentmodel : list) {
                    mInstrumentSelectListModel.add(instrumentmodel);
                    mInstrumentGalleryAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * Fetches the full video for the id of the model from the intent. On success the first
     * returned model replaces mVideoModel; on failure the server's fail_msg is shown.
     */
    private class VideoAsyncTask extends BaseAsyncTask {
        @Override
        protected HashMap<String, Object> doInBackground(Object... params) {
            super.onStart("http://www.media-site.example/api/v1/videos/{id}/");
            return HttpRequest.getJson("http://www.media-site.example/api/v1/videos/{id}/", VideoModel.class, mVideoModel.getId());
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onStart("http://www.media-site.example/api/v1/videos/{id}/");
            mProgressDialog.cancel();
            if ("success".equals(result.get("msg"))) {
                List<VideoModel> list = (List<VideoModel>) result.get("obj");
                // An empty result leaves the intent's model and the form as they were.
                if (list.size() > 0) {
                    mVideoModel = list.get(0);
                    setModifyData();
                }
            } else {
                Toast.makeText(VideoInfoEditActivity.this, result.get("fail_msg").toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fills the form from mVideoModel; called after the full video has been fetched.
     */
    private void setModifyData() {
        BeanUtil.removeNUllOfJavaBean(mVideoModel);
        if (StringUtil.hasText(mVideoModel.getTitle())) {
            mVideoName.setText(mVideoModel.getTitle().toUpperCase());
        }
        mVideoTitle.setText(mVideoModel.getTitle());
        mVideoDescriptionText.setText(mVideoModel.getDescription());
        // The instrument request starts only when an id is present and no earlier request has
        // finished.
        if (mVideoModel.getId() != null && !mHasLoad) {
            new InstrumentAsyncTask().execute(mVideoModel.getId());
        }

        // The composer is appended after the placeholder so the gallery shows it beside the
        // default image.
        if (mVideoModel.getComposer() != null) {
            mComposerSelectListModel.add(mVideoModel.getComposer());
            mComposerGalleryAdapter.notifyDataSetChanged();
        }
        // Any status other than "3" or "2" selects the unlocked button.
        if (mVideoModel.getLockStatus().equals("3")) {
            mRadioGroup.check(R.id.lock_both);
        } else if (mVideoModel.getLockStatus().equals("2")) {
            mRadioGroup.check(R.id.lock_track);
        } else {
            mRadioGroup.check(R.id.lock_off);
        }
        // The listener is attached only after the initial check, so filling the form neither shows
        // lock toasts nor rewrites the lock status.
        mRadioGroup.setOnCheckedChangeListener(onGroupCheckChangeListener);
        // When the video has a cover, the small cover image is loaded and grid slots 0 to 3 get
        // the small variants of the four extra paths.
        if (mVideoModel.getImgPath() != null) {
            mImageWorker.loadImage(mVideoModel.getImgPathSmall(), mCoverThumb, coverSizePoint);
            mVideoThumbs.put(0, mVideoModel.getExtendThumbnailPath1Sma());
            mVideoThumbs.put(1, mVideoModel.getExtendThumbnailPath2Sma());
            mVideoThumbs.put(2, mVideoModel.getExtendThumbnailPath3Sma());
            mVideoThumbs.put(3, mVideoModel.getExtendThumbnailPath4Sma());
        }
        // If every grid slot is null, the grid and its label are hidden; otherwise the adapter is
        // refreshed to show the new paths.
        if (CollectionUtil.isALLItemNUllCheck(mVideoThumbs)) {
            mTextView.setVisibility(View.GONE);
            mThumbGridView.setVisibility(View.GONE);
        } else {
            mVideoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates a square image fetcher of selected_item_width and gives it the application's shared
     * image cache. The default bitmap is stored under the key "default", and the one placeholder
     * model, whose image path is that key, is added to both lists so each gallery shows it at
     * index 0.
     */
    private void initCacheData() {
        BaseModel mDefaultModel = new BaseModel();
        Bitmap mDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.raw_default);
        int width = getResources().getDimensionPixelSize(R.dimen.selected_item_width);
        mImageWorker = new ImageFetcher(this, width, width);
        mImageCache = FentanexApplication.getInstance().getImageCache();
        mImageCache.addBitmapToCache("default", mDefaultBitmap);
        mImageWorker.setImageCache(mImageCache);
        mImageWorker.mImageCache.addBitmapToCache("default", mDefaultBitmap);
        mDefaultModel.setImgPath("default");
        mInstrumentSelectListModel.add(mDefaultModel);
        mComposerSelectListModel.add(mDefaultModel);

        mInstrumentGalleryAdapter = new GalleryAdapter<BaseModel>(mInstrumentSelectListModel, mImageWorker, R.layout.gallery_rowview);
        mComposerGalleryAdapter = new GalleryAdapter<BaseModel>(mComposerSelectListModel, mImageWorker, R.layout.gallery_rowview);
        mInsmGallery.setAdapter(mInstrumentGalleryAdapter);
        mCompGallery.setAdapter(mComposerGalleryAdapter);
    }

    /**
     * Only results with RESULT_OK are handled, and only for request code 100, which both pickers
     * use.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    @SuppressWarnings("unchecked")
                    ArrayList<BaseModel> tempBaseModel = (ArrayList<BaseModel>) data.getSerializableExtra("selected_instrument_composer");
                    if (tempBaseModel != null) {
                        // authority 1: instruments picked, 2: composer picked
                        if (data.getIntExtra("authority", 0) == 1) {
                            // reLoadItem receives both the live gallery list and the picked items.
                            mInstrumentGalleryAdapter.reLoadItem(mInstrumentSelectListModel, tempBaseModel);
                        } else if (data.getIntExtra("authority", 0) == 2) {
                            mComposerGalleryAdapter.reLoadItem(mComposerSelectListModel, tempBaseModel);
                            // The composer id is taken from the first picked item, so this branch
                            // needs a non-empty list.
                            mVideoModel.setComposerId(tempBaseModel.get(0).getId());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Handles thumbnails sent back by the chooser: key 4 sets the cover path and image, and keys 0
     * to 3 replace grid slots. The index runs from 0 to the map's size minus one, e.g. a map with
     * keys 0 to 4 has size 5 and every key is processed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.getSerializableExtra("selectThumbs") != null) {
            HashMap<Integer, String> tempVideoThumbs = (HashMap<Integer, String>) intent.getSerializableExtra("selectThumbs");
            for (int i = 0; i < tempVideoThumbs.size(); i++) {
                if (tempVideoThumbs.containsKey(i)) {
                    if (i == 4) {
                        mImageWorker.loadImage(tempVideoThumbs.get(i), mCoverThumb);
                        mVideoModel.setImgPath(tempVideoThumbs.get(i));
                    } else {
                        mVideoThumbs.put(i, tempVideoThumbs.get(i));
                        mVideoAdapter.notifyDataSetChanged();
                    }
                }
            }

        }
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
    }

    /**
     * Sends the edited fields with a PUT to the video's endpoint. On success it shows a toast and
     * finishes, first deleting the local AVADIODATA_V directory when the activity was started with
     * the "video.me" action; on failure it shows a toast and stays open.
     */
    private class VideoUploadEditAsyncTask extends BaseAsyncTask {

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onFinish("http://www.media-site.example/api/v1/videos/{id}/");
            mProgressDialog.cancel();
            if ("success".equals(result.get("msg"))) {
                Toast.makeText(getApplicationContext(), ErrorConstant.UPDATE_SUCCESS, Toast.LENGTH_LONG).show();
                if ("com.fentanex.video.me".equalsIgnoreCase(getIntent().getAction())) {
                    Intent intent = new Intent();
                    intent.setClass(VideoInfoEditActivity.this, DashboardActivity.class);
                    intent.putExtra("id", R.id.title_btn_me);
                    intent.putExtra("index", 3);
                    intent.putExtra("TAG", 1);
                    intent.putExtra("video_id", R.id.mylibrary_btn_video);
                    intent.putExtra("video_tag", 3);
                    FileUtil.deleteDirectory(ComMsg.AVADIODATA_V);
                    finish();
                } else {
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), ErrorConstant.UPDATE_FAIL, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected HashMap<String, Object> doInBackground(Object... params) {
            super.onStart("http://www.media-site.example/api/v1/videos/{id}/");
            // params[0] is the field map built by the save button.
            return HttpRequest.put("http://www.media-site.example/api/v1/videos/{id}/", (Map<String, String>) params[0], mVideoModel.getId());
        }
    }

    /**
     * The back key finishes the activity whichever action started it, and unlike the back button
     * it does not delete the local directory. Returning true for every key consumes all key
     * events.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("com.fentanex.video.me".equalsIgnoreCase(getIntent().getAction())) {
                Intent intent = new Intent();
                intent.setClass(VideoInfoEditActivity.this, DashboardActivity.class);
                intent.putExtra("id", R.id.title_btn_me);
                intent.putExtra("index", 3);
                intent.putExtra("TAG", 1);
                intent.putExtra("video_id", R.id.mylibrary_btn_video);
                intent.putExtra("video_tag", 3);
                finish();
            } else {
                finish();
            }

        }
        return true;
    }

}
