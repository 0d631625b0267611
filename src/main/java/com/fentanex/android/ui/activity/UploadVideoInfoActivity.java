/*
 * Collects the details for a recorded video that arrives as the "upload_video" intent extra:
 * title, description, instruments, composer, cover and extra thumbnails, privacy setting and
 * social-share choices. onCreate finds the views, attaches the listeners and calls initData, which
 * seeds the placeholder gallery items, the cover bitmap and any social APIs that are already
 * connected. Picker and OAuth screens are launched with request codes 1 to 3, 100 and 101, and
 * onActivityResult folds their results back into the VideoModel, the selection lists and
 * mVideoThumbs. The check button copies the form into the model and checks the title and network,
 * then post() stores a row through VideoInfoProvider, starts UploadService, sends the chosen
 * social posts and opens DashboardActivity. Backing out asks whether to discard the recording and
 * return to RecordActivity.
 */
package com.fentanex.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.cache.DiskLruCache;
import com.fentanex.android.cache.ImageCache;
import com.fentanex.android.cache.ImageFetcher;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.constant.Constant;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.BaseModel;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.oauthv1.other.FacebookWebOAuthActivity;
import com.fentanex.android.oauthv1.other.LinkedinWebOAuthActivity;
import com.fentanex.android.oauthv1.other.TwitterWebOAuthActivity;
import com.fentanex.android.provider.VideoInfoProvider;
import com.fentanex.android.service.UploadService;
import com.fentanex.android.ui.adapter.GalleryAdapter;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.FileUtil;
import com.fentanex.android.util.NetUtil;
import com.fentanex.android.util.OtherOauthUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.SystemUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.util.ViewUtil.MyEditText;
import com.fentanex.android.widget.CustomGallery;
import com.fentanex.android.widget.LoadingProgressDialog;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.linkedin.api.LinkedIn;
import org.springframework.social.twitter.api.Twitter;

public class UploadVideoInfoActivity extends FragmentActivity {
	private static final String TAG = UploadVideoInfoActivity.class.getSimpleName();
	private final String CLASS_NAME = SelectVideoActivity.class.getName();
	// views
	private View mVideoDetailView;
	private ImageView mBackBtn, mCheckBtn, mCoverThumb, mMoreThumb;
	private CheckBox mRadioDetail, mFacebookCheckBox, mLinkedinCheckBox, mTwitterCheckBox;
	private RadioGroup mRadioGroup;
	private GalleryAdapter<BaseModel> mInstrumentGalleryAdapter, mComposerGalleryAdapter;
	private CustomGallery mInsmGallery, mCompGallery;
	private TextView mShareTextView;
	private Button mVideoPlay;
	private MyEditText mVideoDescriptionText, mVideoShareText;
	private RelativeLayout mShareRelativeLayout;
	private AutoCompleteTextView mVideoTitle;
	// normal state
	private Button mLoginCancelBtn, mLoginOkBtn;
	// normal data
	private ImageCache mImageCache;
	private Activity mContext;
	private ArrayList<BaseModel> mInstrumentSelectListModel = new ArrayList<BaseModel>();
	private ArrayList<BaseModel> mComposerSelectListModel = new ArrayList<BaseModel>();
	/**
	 * Keys 0 to 3 hold the extra thumbnails chosen so far, with null meaning none;
	 * setUploadVideoData adds mThumbnailDir in front of each non-null name.
	 */
	private HashMap<Integer, String> mVideoThumbs = new HashMap<Integer, String>();
	private LoadingProgressDialog mProgressDialog;
	private Dialog mCustomDialog, mCustomDialog1;

	/**
	 * Screen width minus the left and right margin; initData sizes the cover thumbnail to half of
	 * it.
	 */
	private int mScreenSize;
	// upload_video_data
	private ImageResizer mImageWorker;
	private VideoModel mVideoModel;
	private Bitmap mCoverBitmap;
	/**
	 * mCoverThumbPath keeps the cover image name without the directory; setUploadVideoData joins
	 * it to mThumbnailDir each time, so pressing check several times produces the same path.
	 */
	private String mCoverThumbPath, mVideoUrl, mThumbnailDir;

	// social
	private ConnectionRepository mConnectionRepository;
	private Facebook mFacebook;
	private Twitter mTwitter;
	private LinkedIn mLinkedin;

	/**
	 * Set when post() first runs, so later calls from the check button or the network dialog do
	 * nothing and the video is queued only once per activity instance.
	 */
	private boolean mPostStatus = false;

	/**
	 * Paired with activityStop in onStop so the analytics tracker sees each visible period of this
	 * screen.
	 */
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
		FentanexApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_video_upload);
		mVideoUrl = "https://www.videoshare.example/api/v1/videos/";
		mContext = this;
		OtherOauthUtil.initConnection(UploadVideoInfoActivity.this);
		mConnectionRepository = OtherOauthUtil.getConnectionRepository();

		// For example, a screen width of 720 px with a 20 px margin gives 680, so initData sizes
		// the cover thumbnail at 340 px.
		mScreenSize = ViewUtil.getScreenWidth(mContext) - mContext.getResources().getDimensionPixelSize(R.dimen.width_margin) * 2;
		// findViewById
		mVideoDetailView = findViewById(R.id.upload_video_detail_layout);
		mVideoTitle = (AutoCompleteTextView) mVideoDetailView.findViewById(R.id.act_video_name);
		mMoreThumb = (ImageView) findViewById(R.id.act_video_more_thumb);
		mCoverThumb = (ImageView) findViewById(R.id.act_video_thumb);
		mVideoPlay = (Button) findViewById(R.id.act_video_play);
		mVideoDescriptionText = new MyEditText(this, mVideoDetailView);

		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mCheckBtn = (ImageView) findViewById(R.id.check_btn);
		mRadioGroup = (RadioGroup) findViewById(R.id.act_video_radio_group);
		mRadioDetail = (CheckBox) findViewById(R.id.act_video_radio_detail);
		mFacebookCheckBox = (CheckBox) findViewById(R.id.act_camera_radio_facebook);
		mLinkedinCheckBox = (CheckBox) findViewById(R.id.act_camera_radio_linkedin);
		mTwitterCheckBox = (CheckBox) findViewById(R.id.act_camera_radio_twitter);
		mShareTextView = (TextView) findViewById(R.id.share_text);

		// mVideoDescription
		((TextView)mVideoDetailView.findViewById(R.id.instrument)).setText(getString(R.string.instrument));
		((TextView)mVideoDetailView.findViewById(R.id.composer)).setText(R.string.composers);
		// imageTextGallery
		mInsmGallery = (CustomGallery) mVideoDetailView.findViewById(R.id.instrument_gallery);
		mCompGallery = (CustomGallery) mVideoDetailView.findViewById(R.id.composer_gallery);
		// reflashList
		RelativeLayout instrumentLayout = (RelativeLayout) mVideoDetailView.findViewById(R.id.instrument_layout);
		RelativeLayout composerLayout = (RelativeLayout) mVideoDetailView.findViewById(R.id.composer_layout);
		// listAlignParent
		int width = getResources().getDimensionPixelSize(R.dimen.width_empty);
		int spacing = getResources().getDimensionPixelSize(R.dimen.gallery_item_spacing);
		ViewUtil.alignGalleryToLeft(this, instrumentLayout, mInsmGallery, width, spacing, 0);
		ViewUtil.alignGalleryToLeft(this, composerLayout, mCompGallery, width, spacing, 0);
		//
		mShareRelativeLayout = (RelativeLayout) findViewById(R.id.share_relativelayout);
		mVideoShareText = new MyEditText(this, mShareRelativeLayout);
		ImageSpan imgSpan = new ImageSpan(this, R.drawable.login_close); // 图片
		SpannableString spanStr = new SpannableString(getResources().getString(R.string.camera_share_text));
		// Replaces the last character of the share prompt with the close drawable, so the icon
		// sits at the end of the text.
		spanStr.setSpan(imgSpan, spanStr.length() - 1, spanStr.length(), android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mShareTextView.setText(spanStr);

		 TextView textview = (TextView) findViewById(R.id.act_video_title);
		// below API level 14 the extra thumbnail picker is hidden
		if (SystemUtil.getSystemSDKVerson() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			textview.setVisibility(View.GONE);
			mMoreThumb.setVisibility(View.GONE);
		}
		// addListener
		mFacebookCheckBox.setOnClickListener(mButtonClickListener);
		mTwitterCheckBox.setOnClickListener(mButtonClickListener);
		mLinkedinCheckBox.setOnClickListener(mButtonClickListener);

		mRadioDetail.setOnCheckedChangeListener(onCheckedChangeListener);
		mRadioGroup.setOnCheckedChangeListener(onGroupCheckChangeListener);
		mBackBtn.setOnClickListener(mButtonClickListener);
		mCheckBtn.setOnClickListener(mButtonClickListener);
		mCoverThumb.setOnClickListener(mButtonClickListener);
		mMoreThumb.setOnClickListener(mButtonClickListener);
		mVideoPlay.setOnClickListener(mButtonClickListener);
		mShareTextView.setOnClickListener(mButtonClickListener);
		// Must run after the galleries and buttons are found, because initCacheData attaches
		// adapters to the galleries and initData fills the play button and cover thumbnail.
		initData();
	}

	/**
	 * Loads the video model from the launching intent, sets it to lock status "1" (the same value
	 * the public radio option sets), and shows its duration on the play button. The cover and the
	 * four empty thumbnail slots are set up only when the model has an image path. Social API
	 * handles are fetched only for networks that are already connected, and the share checkboxes
	 * stay unchecked.
	 */
	private void initData() {
		initCacheData();
		mVideoModel = (VideoModel) getIntent().getSerializableExtra("upload_video");
		mVideoModel.setLockStatus("1");
		mVideoPlay.setText(StringUtil.showTime(mVideoModel.getPeriod()));

		int size = mScreenSize / 2;
		if (mVideoModel.getImgPath() != null) {
			// The cover is decoded to fit a square of size pixels, using the image's own width and
			// height, and the view is then forced to that square.
			Point point = BitmapUtil.getScaledSize(size, mVideoModel.getImgWidth(), mVideoModel.getImgHeight());
			mCoverBitmap = mImageCache.getCustomBitmapFromCache(mVideoModel.getImgPath(), point.x, point.y);

			mCoverThumb.getLayoutParams().height = size;
			mCoverThumb.getLayoutParams().width = size;
			mCoverThumb.setImageBitmap(mCoverBitmap);
			mCoverThumbPath = mVideoModel.getImgPath();// 原始本地路径
			for (int i = 0; i < 4; i++) {
				// no extra thumbnail selected yet
				mVideoThumbs.put(i, null);
			}
		}
		/**
		 * add social user
		 */
		if (OtherOauthUtil.isFacebookConnected(mConnectionRepository)) {
			mFacebook = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(Facebook.class).getApi();
		}
		if (OtherOauthUtil.isLinkedinConnected(mConnectionRepository)) {
			mLinkedin = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(LinkedIn.class).getApi();
		}
		if (OtherOauthUtil.isTwitterConnected(mConnectionRepository)) {
			mTwitter = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(Twitter.class).getApi();
		}
	}

	/**
	 * Builds the image cache and fetcher for the galleries and places one shared placeholder
	 * model, whose image key "default" points to the bitmap cached here, at index 0 of both
	 * selection lists. Every reader of those lists skips index 0: the pickers get a copy without
	 * it, and setUploadVideoData starts at 1.
	 */
	private void initCacheData() {
		BaseModel mDefaultModel = new BaseModel();
		Bitmap mDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_bg_repeat);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("video_thumbs", false);
		// memCacheSize is static, so this assignment changes the value for every ImageCacheParams,
		// not just cacheParams.
		ImageCache.ImageCacheParams.memCacheSize = SystemUtil.getMemoryClass(this) / 64;
		cacheParams.memoryCacheEnabled = false;

		int size = getResources().getDimensionPixelSize(R.dimen.instrument_mView_size);
		mImageWorker = new ImageFetcher(this, size, size);
		mImageCache = ImageCache.findOrCreateCache(this, cacheParams);
		mImageCache.addBitmapToCache("default", mDefaultBitmap);
		mImageWorker.setImageCache(mImageCache);
		// Directory that setUploadVideoData puts in front of the cover and extra thumbnail names,
		// ending in a slash so they can be joined directly.
		mThumbnailDir = DiskLruCache.getDiskCacheDir("video_thumbs").getAbsolutePath() + "/";
		// add defaultBitmap
		mImageWorker.mImageCache.addBitmapToCache("default", mDefaultBitmap);
		mDefaultModel.setImgPath("default");
		mInstrumentSelectListModel.add(mDefaultModel);
		mComposerSelectListModel.add(mDefaultModel);

		mInstrumentGalleryAdapter = new GalleryAdapter<BaseModel>(mInstrumentSelectListModel, mImageWorker, R.layout.item_image_text);
		mComposerGalleryAdapter = new GalleryAdapter<BaseModel>(mComposerSelectListModel, mImageWorker, R.layout.item_image_text);
		mInsmGallery.setAdapter(mInstrumentGalleryAdapter);
		mCompGallery.setAdapter(mComposerGalleryAdapter);

		mInsmGallery.setOnItemClickListener(mItemClickListener);
		mCompGallery.setOnItemClickListener(mItemClickListener);
	}

	/**
	 * post database table
	 */
	private void post() {
	  // Uses the share text the user typed, or the default share string if the field is empty, as
	  // the message for every chosen network. Each post runs as its own task, reporting to
	  // mHandler.
	  if (!mPostStatus){
	    mPostStatus=true;
  		String content;
  		if (StringUtil.hasLength(mVideoShareText.getText())) {
  			content = mVideoShareText.getText();
  		} else {
  			content = mContext.getResources().getString(R.string.upload_share_text);
  		}
  		// Social posts go out only here, once the title is valid and the network accepted, so
  		// each upload is announced once.
  		if (mFacebookCheckBox.isChecked()) {
  			new OtherOauthUtil.FacebookPostTweetTask(content, mFacebook, mHandler).execute();
  		}
  		if (mTwitterCheckBox.isChecked()) {
  			new OtherOauthUtil.TwitterPostTweetTask(content, mTwitter, mHandler).execute();
  		}
  		if (mLinkedinCheckBox.isChecked()) {
  			new OtherOauthUtil.LinkedinPostTweetTask(mLinkedin, content, mHandler).execute();
  		}
  		// Column values come from the model as setUploadVideoData last filled it, so the cover and
  		// extra paths already include mThumbnailDir. Extra paths that were never chosen keep
  		// whatever the model held before.
  		ContentValues values = new ContentValues();
  		values.put("title", mVideoModel.getTitle());
  		values.put("description", mVideoModel.getDescription());
  		values.put("period", mVideoModel.getPeriod());
  		values.put("cover_path", mVideoModel.getImgPath());
  		values.put("extend1_path", mVideoModel.getExtendThumbnailPath1());
  		values.put("extend2_path", mVideoModel.getExtendThumbnailPath2());
  		values.put("extend3_path", mVideoModel.getExtendThumbnailPath3());
  		values.put("extend4_path", mVideoModel.getExtendThumbnailPath4());
  		values.put("video_path", mVideoModel.getVideoPath());
  		values.put("lock_status", mVideoModel.getLockStatus());
  		values.put("instrument_ids", mVideoModel.getInstruments());
  		values.put("composer_id", mVideoModel.getComposerId());
  		values.put("user_id", BeanUtil.getUserInfoByMap().get("id").toString());
  		values.put("height", mVideoModel.getImgHeight());
  		values.put("width", mVideoModel.getImgWidth());// video
  																										// width
  		values.put("type", 1);
  		values.put("convert_type", mVideoModel.getConvertype());
  		getContentResolver().insert(VideoInfoProvider.CONTENT_URI_VIDEOINFO, values);
  		Log.d("databases", "upload");
  		// The same file paths go to UploadService under the same key names as the database
  		// columns, along with the target URL, the whole model and the user id.
  		HashMap<String, Object> file = new HashMap<String, Object>();
  		file.put("cover_path", mVideoModel.getImgPath());
  		file.put("extend1_path", mVideoModel.getExtendThumbnailPath1());
  		file.put("extend2_path", mVideoModel.getExtendThumbnailPath2());
  		file.put("extend3_path", mVideoModel.getExtendThumbnailPath3());
  		file.put("extend4_path", mVideoModel.getExtendThumbnailPath4());
  		file.put("video_path", mVideoModel.getVideoPath());
  		//
  		Intent service = new Intent();
  		service.putExtra("id", 1);
  		service.putExtra("url", mVideoUrl);
  		service.putExtra("model", mVideoModel);
  		service.putExtra("file", file);
  		service.putExtra("user_id", BeanUtil.getUserInfoByModel().getId());
  		service.setClass(this, UploadService.class);
  		startService(service);
  		mProgressDialog = new LoadingProgressDialog(mContext);
  		mProgressDialog.show(mContext.getResources().getString(R.string.upload_progress), true);
  		mProgressDialog.cancel();
  		// forHomeDashboardActivity
  		Intent intent = new Intent();
  		intent.setClass(mContext, DashboardActivity.class);
  		// Passes on the TAG, id and index extras this screen received, defaulting each to 0, so
  		// the dashboard opens in the same context the flow started from.
  		intent.putExtra("TAG", mContext.getIntent().getIntExtra("TAG", 0));
  		intent.putExtra("id", mContext.getIntent().getIntExtra("id", 0));
  		intent.putExtra("index", mContext.getIntent().getIntExtra("index", 0));
  		startActivity(intent);
  		finish();
	  }
	}

	/**
	 * mobile network warning dialog
	 */
	private void showCustomDia() {
		mCustomDialog = new Dialog(this, R.style.dialog);
		mCustomDialog.show();
		Window dialogWindow = mCustomDialog.getWindow();
		// The dialog is shown before its content is set, and the labels are then looked up through
		// its window.
		mCustomDialog.setContentView(R.layout.dialog_common);
		((TextView) dialogWindow.findViewById(R.id.msg_text)).setText(mContext.getResources().getString(R.string.upload_net_too_failure));
		((TextView) dialogWindow.findViewById(R.id.msg_sub_text)).setText(mContext.getResources().getString(R.string.upload_net_too_wrong));
		mLoginCancelBtn = (Button) dialogWindow.findViewById(R.id.dialog_cancel);
		mLoginOkBtn = (Button) dialogWindow.findViewById(R.id.dialog_ok);
		mLoginCancelBtn.setOnClickListener(mButtonClickListener);
		mLoginOkBtn.setOnClickListener(mButtonClickListener);
	}

	/**
	 * Set upload_video_data
	 */
	private void setUploadVideoData() {
		UserModel userModel = BeanUtil.getUserInfoByModel();
		mVideoModel.setUserId(userModel.getId());
		mVideoModel.setImgPath(mThumbnailDir + mCoverThumbPath);
		if (mVideoThumbs.containsKey(0) && mVideoThumbs.get(0) != null) {
			mVideoModel.setExtendThumbnailPath1(mThumbnailDir + mVideoThumbs.get(0));
		}
		if (mVideoThumbs.containsKey(1) && mVideoThumbs.get(1) != null) {
			mVideoModel.setExtendThumbnailPath2(mThumbnailDir + mVideoThumbs.get(1));
		}
		if (mVideoThumbs.containsKey(2) && mVideoThumbs.get(2) != null) {
			mVideoModel.setExtendThumbnailPath3(mThumbnailDir + mVideoThumbs.get(2));
		}

		if (mVideoThumbs.containsKey(3) && mVideoThumbs.get(3) != null) {
			mVideoModel.setExtendThumbnailPath4(mThumbnailDir + mVideoThumbs.get(3));
		}
		mVideoModel.setTitle(mVideoTitle.getText().toString());
		mVideoModel.setDescription(mVideoDescriptionText.getText().toString());
		StringBuilder instrumentIds = new StringBuilder();
		int size = mInstrumentSelectListModel.size();
		// index 0 is the default placeholder item
		for (int i = 1; i < size; i++) {
			instrumentIds.append(mInstrumentSelectListModel.get(i).getId());
			if (i != size - 1) {
				instrumentIds.append(",");
			}
		}
		mVideoModel.setInstruments(instrumentIds.toString());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
		super.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the OAuth request codes 1 to 3, the code the login screen returned is discarded and
		// replaced by Constant.ACTIVITY_RESULT_CODE. Those cases run only when that constant
		// equals RESULT_OK.
		if (requestCode == 1 || requestCode == 2
				|| requestCode == 3) {
			resultCode = Constant.ACTIVITY_RESULT_CODE;
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// facebook
				mFacebookCheckBox.setChecked(true);
				mFacebook = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(Facebook.class).getApi();
				break;
			case 2:// twitter
				mTwitterCheckBox.setChecked(true);
				mTwitter = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(Twitter.class).getApi();
				break;
			case 3:// linkedin
				mLinkedinCheckBox.setChecked(true);
				mLinkedin = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(LinkedIn.class).getApi();
				break;
			// Both the instrument and composer pickers use request code 100. The "authority" extra
			// tells them apart: 1 reloads the instrument gallery, 2 reloads the composer gallery
			// and uses the first returned item's id as the composer.
			case 100:// select instrument
														// composers
				@SuppressWarnings("unchecked")
				ArrayList<BaseModel> tempBaseModel = (ArrayList<BaseModel>) data
						.getSerializableExtra("selected_instrument_composer");
				if (tempBaseModel != null) {
					if (data.getIntExtra("authority", 0) == 1) {// authority
						mInstrumentGalleryAdapter.reLoadItem(mInstrumentSelectListModel, tempBaseModel);
					} else if (data.getIntExtra("authority", 0) == 2) {// authority
						mComposerGalleryAdapter.reLoadItem(mComposerSelectListModel, tempBaseModel);
						mVideoModel.setComposerId(tempBaseModel.get(0).getId());
					}
				}
				break;
			case 101:// select videothumb
				if (data.getSerializableExtra("selectThumbs") != null) {
					@SuppressWarnings("unchecked")
					HashMap<Integer, String> tempVideoThumbs = (HashMap<Integer, String>) data
							.getSerializableExtra("selectThumbs");
					int thumbWidth = getResources().getDimensionPixelSize(R.dimen.instrument_mView_size);
					int thumbHeight = getResources().getDimensionPixelSize(R.dimen.small_padding);
					// Walks keys 0 to size-1 of the returned map. The highest index becomes the
					// new cover, and every lower key present fills the extra thumbnail slot with
					// the same index. For example, keys 0 to 4 give slots 0 to 3 plus a cover from
					// key 4. With keys {0, 2, 4}, key 2 becomes the cover and key 4 is never read.
					for (int i = 0; i < tempVideoThumbs.size(); i++) {
						if (tempVideoThumbs.containsKey(i)) {
							if (i == tempVideoThumbs.size() - 1) {
								mCoverThumb.setImageBitmap(mImageCache.getCustomBitmapFromCache(tempVideoThumbs.get(i),
										thumbWidth, thumbHeight));
								mVideoModel.setImgPath(tempVideoThumbs.get(i));
								mCoverThumbPath = tempVideoThumbs.get(i);// 原始本地路径
							} else {
								mVideoThumbs.put(i, tempVideoThumbs.get(i));
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * CheckBox listener
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// This intent is not used in either case.
			Intent intent = new Intent();
			switch (buttonView.getId()) {
			case R.id.act_video_radio_detail:
				if (isChecked) {
					mRadioDetail.startAnimation(ViewUtil.getRotateAnimation(0f, -225f, 300));
					mHandler.sendEmptyMessageDelayed(1, 300);
				} else {
					mRadioDetail.startAnimation(ViewUtil.getRotateAnimation(-225f, 0f, 300));
					mHandler.sendEmptyMessageDelayed(1, 300);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * imageTextGridView item listener
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			switch (parent.getId()) {
			case R.id.instrument_gallery:
				// Before each picker opens, the shared static limit is set: 20 for instruments, 1
				// for the composer.
				ComMsg.MAX_SELECT_COUNT = 20;
				Intent intent = new Intent(mContext, InstrumentComposerSelectActivity.class);
				if (mInstrumentSelectListModel.size() > 1) {
					@SuppressWarnings("unchecked")
					ArrayList<BaseModel> mTempListModel = (ArrayList<BaseModel>) mInstrumentSelectListModel.clone();
					mTempListModel.remove(0);
					Log.d("mTempListModel", mTempListModel.size() + "");
					bundle.putSerializable("selected_instrument_composer", mTempListModel);
					intent.putExtras(bundle);
				}
				intent.setAction("com.fentanex.pick.instrument");
				startActivityForResult(intent, 100);
				break;
			case R.id.composer_gallery:
				ComMsg.MAX_SELECT_COUNT = 1;
				Intent composerIntent = new Intent(mContext, InstrumentComposerSelectActivity.class);
				if (mComposerSelectListModel.size() > 1) {
					@SuppressWarnings("unchecked")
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
				Intent thumbsIntent = new Intent(mContext, SelectThumbnailActivity.class);
				bundle.putSerializable("upload_video", mVideoModel);
				bundle.putInt("selectID", position);
				bundle.putSerializable("selectThumbs", mVideoThumbs);
				thumbsIntent.putExtras(bundle);
				startActivityForResult(thumbsIntent, 101);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * OnKeyListener
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the discard warning instead of closing the screen, and returning true for
		// every key code means no key ever falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showRecordWarningDialog();
		}
		return true;
	}

	/**
	 * shows or hides the detail view after the toggle animation
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Reads the toggle's state when the message arrives, not when it was sent, so
				// after quick repeated toggles the view ends in the last state. Messages with any
				// other what value are ignored.
				if (mRadioDetail.isChecked()) {
					mVideoDetailView.setVisibility(View.VISIBLE);
				} else {
					mVideoDetailView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			case R.id.act_camera_radio_facebook:
				// Only the change to checked does anything. If that network is already connected,
				// its API handle is refreshed. Otherwise the box is unchecked again and the login
				// screen opens with request code 1 for Facebook, 3 for LinkedIn or 2 for Twitter,
				// and onActivityResult checks the box once login succeeds.
				if (mFacebookCheckBox.isChecked()) {
					if (OtherOauthUtil.isFacebookConnected(mConnectionRepository)) {
						mFacebook = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(Facebook.class)
								.getApi();
					} else {
						mFacebookCheckBox.setChecked(false);
						intent.setClass(mContext, FacebookWebOAuthActivity.class);
						intent.putExtra("request_class_name", CLASS_NAME);
						startActivityForResult(intent, 1);
					}
				}
				break;
			case R.id.act_camera_radio_linkedin:
				if (mLinkedinCheckBox.isChecked()) {
					if (OtherOauthUtil.isLinkedinConnected(mConnectionRepository)) {
						mLinkedin = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(LinkedIn.class)
								.getApi();
					} else {
						mLinkedinCheckBox.setChecked(false);
						intent.setClass(mContext, LinkedinWebOAuthActivity.class);
						intent.putExtra("request_class_name", CLASS_NAME);
						startActivityForResult(intent, 3);
					}
				}
				break;
			case R.id.act_camera_radio_twitter:
				if (mTwitterCheckBox.isChecked()) {
					if (OtherOauthUtil.isTwitterConnected(mConnectionRepository)) {
						mTwitter = OtherOauthUtil.getConnectionRepository().findPrimaryConnection(Twitter.class).getApi();
					} else {
						mTwitterCheckBox.setChecked(false);
						intent.setClass(mContext, TwitterWebOAuthActivity.class);
						intent.putExtra("request_class_name", CLASS_NAME);
						startActivityForResult(intent, 2);
					}
				}
				break;
			case R.id.act_video_play:// play video
			case R.id.act_video_thumb:
				intent.setClass(mContext, VideoPlayerActivity.class);
				intent.putExtra("finsih_tag", true);// mark
				intent.putExtra("video", mVideoModel);
				startActivity(intent);
				break;
			case R.id.act_video_more_thumb:
				intent.setClass(mContext, SelectThumbnailActivity.class);
				// videoMolde
				bundle.putSerializable("upload_video", mVideoModel);
				bundle.putString("id", mVideoModel.getId());
				// Opens the thumbnail picker with selection index 4 and the current slot map. The
				// result comes back through request code 101.
				bundle.putInt("selectID", 4);
				bundle.putSerializable("selectThumbs", mVideoThumbs);
				intent.putExtras(bundle);
				startActivityForResult(intent, 101);
				break;
			case R.id.check_btn:
				setUploadVideoData();
				// The pattern accepts any 0 to 50 characters. After it passes, network type -1
				// stops with a toast. Any type other than 1 shows the warning dialog while the
				// shared warning flag is set. Otherwise post() runs at once.
				if (ViewUtil.VerifyFormat(mVideoTitle, "[\\S\\s]{0,50}", ErrorConstant.TITLE_LEN, true, null)) {
					int type = NetUtil.getNetWorkType(mContext);
					if (type == -1) {
						Toast.makeText(mContext, mContext.getString(R.string.upload_net_net_none), Toast.LENGTH_LONG).show();
						return;
					}
					if (type != 1) {
						if (ComMsg.isNetWorkWaring) {
							showCustomDia();
							return;
						}
					}
					post();
				}
				break;
			case R.id.back_btn:
				showRecordWarningDialog();
				break;
			case R.id.dialog_cancel:
				mCustomDialog.dismiss();
				// The flag lives in ComMsg, so the user's choice here also applies to later
				// uploads from other screens.
				ComMsg.isNetWorkWaring = true;
				break;
			case R.id.dialog_ok:
				mCustomDialog.dismiss();
				ComMsg.isNetWorkWaring = false;
				post();
				break;
			case R.id.no_btn:
				mCustomDialog1.dismiss();
				break;
			case R.id.yes_btn:
				// Discarding deletes the recorded video file and the thumbnail files listed in
				// ComMsg.mVideoThumbs, then reopens RecordActivity with the same TAG, id and index
				// extras and closes this screen.
				FileUtil.deleteFile(mVideoModel.getVideoPath());
				FileUtil.deleteVideoFiles(ComMsg.mVideoThumbs);
				mCustomDialog1.dismiss();
				intent.setClass(mContext, RecordActivity.class);
				intent.putExtra("TAG", mContext.getIntent()
						.getIntExtra("TAG", 0));
				intent.putExtra("id",
						mContext.getIntent().getIntExtra("id", 0));
				intent.putExtra("index",
						mContext.getIntent().getIntExtra("index", 0));
				startActivity(intent);
				finish();
				break;
			case R.id.share_text:
				Log.d(TAG, "share_textview");
				mShareRelativeLayout.setVisibility(View.VISIBLE);
				mShareTextView.setVisibility(View.GONE);
				// Clicking the share prompt swaps it for the editable share field, filled with the
				// same default text post() uses when the field is empty.
				mVideoShareText.setText(mContext.getString(R.string.upload_share_text));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * show record waring dialog
	 */
	private void showRecordWarningDialog() {
		mCustomDialog1 = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.dialog_save, null);
		((TextView) v.findViewById(R.id.msg_text)).setText(mContext.getResources().getString(R.string.camera_save_waring));
		((TextView) v.findViewById(R.id.msg_sub_text)).setText(mContext.getResources().getString(R.string.camera_save_waring1));
		Button mLoginCancelBtn = (Button) v.findViewById(R.id.no_btn);
		Button mLoginOkBtn = (Button) v.findViewById(R.id.yes_btn);
		mLoginCancelBtn.setText(mContext.getResources().getString(R.string.cancel));
		mLoginOkBtn.setText(mContext.getResources().getString(R.string.no_save));
		mLoginCancelBtn.setOnClickListener(mButtonClickListener);
		mLoginOkBtn.setOnClickListener(mButtonClickListener);
		mCustomDialog1.show();
		mCustomDialog1.setContentView(v);
	}

	/**
	 * RadioGroup listener
	 */
	private RadioGroup.OnCheckedChangeListener onGroupCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Log.d(TAG, checkedId + "");
			switch (checkedId) {
			// Lock status codes are "1" public, "2" password and "3" private. Password and private
			// also show a toast, but the status is still stored and post() saves it.
			case R.id.act_video_lockstatus_public:// Public
				mVideoModel.setLockStatus("1");
				break;
			case R.id.act_video_lockstatus_password:// Password
				mVideoModel.setLockStatus("2");
				Toast.makeText(mContext, mContext.getString(R.string.lack_coming), Toast.LENGTH_SHORT).show();
				break;
			case R.id.act_video_lockstatus_private:// Private
				mVideoModel.setLockStatus("3");
				Toast.makeText(mContext, mContext.getString(R.string.lack_coming1), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

}
