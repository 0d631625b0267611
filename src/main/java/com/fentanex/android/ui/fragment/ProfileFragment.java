/*
 * Shows one user's profile: photo, name, slogan, counts, website, bio, and instrument and composer
 * galleries. The signed-in owner can edit the slogan, photo and gallery selections, while a
 * visitor can follow or unfollow. onCreate prepares URL templates and two image workers,
 * onCreateView chooses the owner or visitor layout from mAuthority and wires views through init,
 * and onResume refreshes statistics, the user record and, for visitors, the follow relation.
 * Private BaseAsyncTask subclasses make the HTTP calls and update views and the shared flags
 * mHasCommit, mIsTouch, mIsFinish, mFollowStatus and mIsEditPhoto in onPostExecute. New photos
 * arrive through onActivityResult or mHandler, and both paths end in ProfilePhotoEidtAysncTask.
 */
package com.fentanex.android.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.fentanex.android.constant.Constant;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.BaseModel;
import com.fentanex.android.model.ComposerModel;
import com.fentanex.android.model.FollowRelationModel;
import com.fentanex.android.model.InstrumentModel;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.oauthv1.other.FacebookWebOAuthActivity;
import com.fentanex.android.oauthv1.other.LinkedinWebOAuthActivity;
import com.fentanex.android.oauthv1.other.TwitterWebOAuthActivity;
import com.fentanex.android.ui.activity.CropPictureActivity;
import com.fentanex.android.ui.activity.DashboardActivity;
import com.fentanex.android.ui.activity.InstrumentComposerSelectActivity;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.ui.activity.ProfileEditActivity;
import com.fentanex.android.ui.activity.ProfilePublicDetailActivity;
import com.fentanex.android.ui.activity.SettingActivity;
import com.fentanex.android.ui.adapter.GalleryAdapter;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.OtherOauthUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.CustomGallery;
import com.fentanex.android.widget.LoadingProgressDialog;
import com.fentanex.android.widget.PopMenuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.linkedin.api.LinkedIn;
import org.springframework.social.twitter.api.Twitter;

public class ProfileFragment extends Fragment {
        
        /**
         * Holds the class name of ProfileActivity, not of this fragment. getImageListener passes
         * it as "request_class_name" to each web OAuth screen it starts.
         */
        private final String CLASS_NAME = ProfileActivity.class.getName();

        /**
         * Classname key
         */
        private static final String TAG = ProfileFragment.class.getSimpleName();
        
        /**
         * Context
         */
        private Activity mContext;

        /**
         * The text view for my favorite, follower and following, myvideo, website
         */
        private TextView mFavorite, mFollower, mFollowing, mMyVideo, mWebSite;
        private EditText mDescriptionEdit;

        /**
         * mUser is the signed-in user loaded through BeanUtil. mViewUser is the profile on screen,
         * taken from the "user" intent extra or else the very same object as mUser. The edit,
         * photo and statistics tasks write their results into mViewUser.
         */
        private UserModel mUser, mViewUser;
        private Button mFollow;
        private Facebook mFacebook;
        private Twitter mTwitter;
        private LinkedIn mLinkedin;
        private ConnectionRepository mConnectionRepository;

        private LinearLayout mLv1 = null;
        private LinearLayout mLv2 = null;
        private LinearLayout mLv3 = null;
        private LinearLayout mLv4 = null;

        /**
         * Is 1 when the shown profile belongs to the signed-in user and 0 otherwise. It selects
         * the owner layout, the edit controls and the placeholder gallery items. It is read from
         * the "authority" extra and forced to 1 when the ids match.
         */
        private int mAuthority = 0;
        private View mSloganLine;

        private ArrayList<String> mArrayList = new ArrayList<String>();
        private ScrollView mScrollView;
        private Map<String, Object> mHashMap = new HashMap<String, Object>();
        private RelativeLayout mDescription;
        private EditText mSignature;
        /**
         * mDisplay gives the screen width. mWidth starts as that width minus the top thumbnail
         * dimension and sizes the four statistic cells in init. The slogan watcher later reuses
         * mWidth as the underline width.
         */
        private Display mDisplay;
        private int mWidth;
        private PopMenuDialog mPopMenuDialog;
        /**
         * Pixel width of the slogan text, measured with mTextPaint (the slogan field's own paint).
         * It is used to size mSloganLine under the slogan.
         */
        private int mTextWidth;
        private Paint mTextPaint;
        private ImageView mProfileBack, mProfileUpdate, mProfileSetting,
                        mEditSlogan;

        private TextView mUserName, mUserTitle, mUserAddress, mTextHint;
        private ImageView mUserThumbnail;
        /**
         * Id of the profile this fragment was opened for. UserAsyncTask uses it to recognise a
         * fetched record as the viewed user when that user is not the signed-in one.
         */
        private String currentID;

        /**
         * 0 means not followed, 1 means followed, and -1 means the launching intent had no
         * "follow_status". The follow button's handler only sends a request for 0 or 1.
         */
        private int mFollowStatus = 0;
        /**
         * True while no follow or unfollow request is running. A tap clears it, and both branches
         * of the two tasks' onPostExecute set it back, so a second tap cannot overlap a pending
         * request.
         */
        private boolean mIsFinish = true;
        private LinearLayout mFollower_layout, mFollowing_layout, mVideo_layout,
                        mFavourite_layout;
        private boolean mIsFinishDescription = false;
        private boolean mIsFinishSignature = false;
        /**
         * Set once a new photo is being uploaded. Later UserAsyncTask results then call
         * setText(false), which leaves the locally chosen picture in place instead of reloading
         * the server image.
         */
        private boolean mIsEditPhoto = false;

        /**
         * Pixel size of a gallery item, used as the decode size of mImageWorkerInstrument.
         * mItemWidth below is the profile thumbnail size and the decode size of mImageWorker.
         */
        private int mItemWidthInstrument;
        private Gallery mInstruments;
        private Gallery mComposers;
        private int mItemWidth;
        private ArrayList<InstrumentModel> mListInstrument;
        private ArrayList<ComposerModel> mListComposer;
        private ImageCache mImageCache;
        private ImageResizer mImageWorker;

        /**
         * Local path of the last cropped picture, set in setPicToView. After a successful upload,
         * ProfilePhotoEidtAysncTask copies it into mViewUser's image path.
         */
        private String mUserImageUrl;
        /**
         * These URL templates contain {id} and are each handed to HttpRequest together with a user
         * id. They are used for mViewUser's statistics, instruments, composers and follow
         * relation.
         */
        private String mStatisticUrl;
        private String mInstrumentsUrl;
        private String mComposersUrl;
        private String mUserFollowingsUrl;
        
        /**
         * Most requests replace this with a fresh dialog before starting. The task or handler
         * message that ends the request then cancels whichever dialog is current at that moment.
         */
        private LoadingProgressDialog mProgressDialog;

        private TextView mChoiceInstrument;
        private TextView mChoiceComposer;
        private ImageResizer mImageWorkerInstrument;
        private GalleryAdapter mInstrumentAdapter, mComposerAdapter;
        /**
         * Becomes true once a slogan update has been sent for the current edit. Touching the
         * slogan again resets it, so Enter, Done and focus loss together send at most one request
         * per edit.
         */
        private boolean mHasCommit;
        /**
         * Chooser dialog for a new photo's source. getImageListener dismisses it after any of its
         * buttons is handled.
         */
        private Dialog mCustomDialog;
        /**
         * True while the slogan field holds focus gained from a touch. focusChangeListener only
         * submits on focus loss when this is set. The Enter and Done paths clear it before they
         * send.
         */
        private boolean mIsTouch;
        @Override
        public void onCreate(Bundle savedInstanceState) {
                // Runs before any view exists. It reads the follow status from the host intent and
                // prepares the OAuth connection repository used later by getImageListener and
                // onActivityResult.
                super.onCreate(savedInstanceState);
                
                Log.d(TAG, "Fragment-----onCreate");
                
                mContext = getActivity();
                OtherOauthUtil.initConnection(mContext);
                mConnectionRepository = OtherOauthUtil.getConnectionRepository();
                mFollowStatus = mContext.getIntent().getIntExtra("follow_status", -1);
                
                mStatisticUrl = "http://www.app.example/api/v1/users/{id}/statistics/";
                mInstrumentsUrl = "http://www.app.example/api/v1/users/{id}/instruments/";
                mComposersUrl = "http://www.app.example/api/v1/users/{id}/composers/";
                mUserFollowingsUrl = "http://www.app.example/api/v1/users/{id}/relationship/";
                
                mItemWidth = mContext.getResources().getDimensionPixelSize(
                                R.dimen.profile_user_thumbnail_width);
                mItemWidthInstrument = mContext.getResources().getDimensionPixelSize(
                                R.dimen.profile_user_thumbnail_width_inst);

                // Both workers share the application ImageCache, so a bitmap cached by one can be
                // found by the other. mImageWorker decodes at the profile thumbnail size;
                // mImageWorkerInstrument decodes at the gallery item size.
                mImageWorker = new ImageFetcher(getActivity(), mItemWidth, mItemWidth);
                mImageCache = FentanexApplication.getInstance().getImageCache();
                mImageWorker.setImageCache(mImageCache);
                
                mImageWorkerInstrument = new ImageFetcher(getActivity(),
                                mItemWidthInstrument, mItemWidthInstrument);
                mImageWorkerInstrument.setImageCache(mImageCache);
                
                Log.d(TAG, "Start InstrumentAsyncTask");

        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
         * , android.view.ViewGroup, android.os.Bundle)
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                
                Log.d(TAG, "Fragment-----onCreateView");

                // Authority is settled before inflation because it chooses the layout.
                // profile_main (owner) carries the slogan edit icon; common_profile_main (visitor)
                // does not.
                mAuthority = getActivity().getIntent().getIntExtra("authority", 0);
                if (mUser == null) {
                        mUser = BeanUtil.getUserInfoByModel();
                }
                
                if (getActivity().getIntent().hasExtra("user")) {
                        mViewUser = (UserModel) getActivity().getIntent().getSerializableExtra(
                                        "user");
                } else {
                        mViewUser = mUser;
                }

                currentID = mViewUser.getId();
                // The id test checks identity first and then equals. An intent extra naming the
                // signed-in user's own profile therefore also gets the owner layout: for ids "42"
                // and "42", mAuthority becomes 1 even when the "authority" extra was 0.
                if ((mUser.getId() == mViewUser.getId())
                                || (mUser.getId().equals(mViewUser.getId()))) {
                        mAuthority = 1;
                }

                BeanUtil.removeNUllOfJavaBean(mViewUser);
                BeanUtil.removeNUllOfJavaBean(mUser);
                // Inflate the layout for this fragment
                View view = null ;
                if (mAuthority == 1) {
                        view = inflater.inflate(R.layout.profile_main, container, false);
                        mEditSlogan = (ImageView) view
                                        .findViewById(R.id.profile_user_slogan_edit);
                        mEditSlogan.setOnClickListener(getImageListener);
                        mEditSlogan.setVisibility(View.GONE);
                }else{
                        view = inflater.inflate(R.layout.common_profile_main, container, false);
            	
                }

                // The slogan hint starts hidden. setText shows it only for an owner whose slogan
                // is empty. A tap on it opens the slogan for editing, through both touchListener
                // and getImageListener.
                mTextHint = (TextView) view.findViewById(R.id.profile_user_slogan_hint);
                mTextHint.setVisibility(View.GONE);
                mTextHint.setOnTouchListener(touchListener);
                mTextHint.setOnClickListener(getImageListener);

                
                mScrollView = (ScrollView) view.findViewById(R.id.profile_scroView);

                // Touches on the root view and the scroll view reach the else branch of
                // touchListener. That branch hides the keyboard and takes focus off the slogan,
                // which lets focusChangeListener submit a pending slogan edit.
                view.setOnTouchListener(touchListener);

                mScrollView.setOnTouchListener(touchListener);

                // The gallery fetches run in parallel with the rest of this method. Their results
                // are appended to the lists and adapters created further down.
                new InstrumentAsyncTask().execute(mViewUser.getId());
                new ComposerAsyncTask().execute(mViewUser.getId());
                
                mPopMenuDialog = new PopMenuDialog(this.getActivity(), ViewUtil.setMenuItemAdapter(), 0);
                mPopMenuDialog.setOnItemClickListener(listener);

                mDisplay = getActivity().getWindowManager().getDefaultDisplay();

                // Example: a 1080-pixel display with an 80-pixel top thumbnail dimension gives
                // mWidth 1000, so init makes each statistic cell 250 pixels wide.
                mWidth = mDisplay.getWidth()
                                - mContext.getResources()
                                                .getDimensionPixelSize(R.dimen.profile_user_thumbnail_width_top);

                // init has to run here. It needs mAuthority and mWidth already set, and it assigns
                // mLv3, mLv4, mProfileUpdate, mFollow and mSignature, which the rest of this
                // method uses.
                init(view);
                // Fills the four counters, which init sets to "0", with the viewed user's real
                // numbers.
                new UserStatisticrAsyncTask().execute(mViewUser.getId());

                //gallery for adaptering instruments and composers
                InstrumentModel defaultInstrument = new InstrumentModel();
                ComposerModel defaultComposer = new ComposerModel();
                defaultInstrument.setImgPath("default");
                defaultComposer.setImgPath("default");
                Bitmap defaultBitmap = BitmapFactory.decodeResource(
                                mContext.getResources(), R.drawable.image_dashboard_default_childmap);

                mImageWorkerInstrument.mImageCache.addBitmapToCache("default",
                                defaultBitmap);

                mInstruments = (CustomGallery) mLv3.findViewById(R.id.common_gallery);
                mListInstrument = new ArrayList<InstrumentModel>();
                mListComposer = new ArrayList<ComposerModel>();

                // Only owners get the placeholder at index 0. onitemclicklistener relies on it
                // being there and strips index 0 before passing the selection on.
                if (mAuthority == 1) {
                        mListInstrument.add(defaultInstrument);
                        mListComposer.add(defaultComposer);
                }
                // Both adapters use mImageWorkerInstrument, so instrument and composer images are
                // decoded at the gallery item size.
                mInstrumentAdapter = new GalleryAdapter<InstrumentModel>(mListInstrument,
                                mImageWorkerInstrument, R.layout.profile_image_thumbnail);
                mInstruments.setAdapter(mInstrumentAdapter);
                mComposerAdapter = new GalleryAdapter<ComposerModel>(mListComposer,
                                mImageWorkerInstrument, R.layout.profile_image_thumbnail);
                mComposers = (CustomGallery) mLv4.findViewById(R.id.common_gallery);
                mComposers.setAdapter(mComposerAdapter);
                
                
                // Item width and spacing come from dimension resources and are handed to
                // ViewUtil.alignGalleryToLeft for each gallery's row.
                final int galleryItemWidth = mContext.getResources().getDimensionPixelSize(
                        R.dimen.profile_gallery_image_width);
                final int itemSpacing = mContext.getResources().getDimensionPixelSize(
                        R.dimen.image_margin);

                ViewUtil.alignGalleryToLeft(getActivity(), mLv3, mInstruments, galleryItemWidth, itemSpacing, 0);
                ViewUtil.alignGalleryToLeft(getActivity(), mLv4, mComposers, galleryItemWidth, itemSpacing, 0);
                

                // Visitors get no item listeners, so their galleries only display items.
                if (mAuthority == 1) {
                        mInstruments.setOnItemClickListener(onitemclicklistener);
                        mComposers.setOnItemClickListener(onitemclicklistener);
                        mInstruments.setOnItemSelectedListener(graSelectedlistener);
                        mComposers.setOnItemSelectedListener(graSelectedlistener);
                }
               //fix the choice to first item;
                mComposers.setSelection(0);

                // mProfileUpdate exists only in the owner layout and mFollow only in the visitor
                // layout, matching the views init looked up. Visitors also lose the photo chooser
                // and slogan editing here.
                if (mAuthority == 1) {
                        mProfileUpdate.setVisibility(View.VISIBLE);
                }else{
                        mFollow.setVisibility(View.VISIBLE);
                        mUserThumbnail.setClickable(false);
                        mSignature.setEnabled(false);
                }
                // The slogan field starts unfocusable so it neither takes focus nor opens the
                // keyboard when the screen appears. touchListener makes it focusable on a tap.
                mSignature.setFocusable(false);
                // setText(false) fills name, title, website and bio from whatever mViewUser holds
                // now. The photo and slogan are filled by the setText(true) that UserAsyncTask
                // runs after onResume.
                setText(false);
                
               
                return view;
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                // Stops pending profile-photo loads in mImageWorker once the fragment is
                // destroyed.
                mImageWorker.setExitTasksEarly(true);
                Log.d(TAG, "Fragment-----onDestroy");
        }

        @Override
        public void onPause() {
                Log.d(TAG, "onPause");
                super.onPause();
        }

	/**
	 * Attached only to the owner's galleries. It logs the selected position and row id.
	 */
	public AdapterView.OnItemSelectedListener graSelectedlistener = new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                int position, long id) {
                        if (view != null) {
                                Log.i(TAG, "graSelectedlistener position:" + position);
                                Log.i(TAG, "graSelectedlistener id:" + id);
                                if (view.getParent().equals(mInstruments)) {
                                }
                                if (view.getParent().equals(mComposers)) {
                                }
                        }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
        };
        
        /**
         * Attached only to the owner's galleries, and fires for any tap on an item, not just the
         * placeholder. It opens InstrumentComposerSelectActivity with the current selection.
         * ComMsg.MAX_SELECT_COUNT is a shared static, set to 20 before each launch.
         */
        public AdapterView.OnItemClickListener onitemclicklistener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                        Intent intent = new Intent();
                        Bundle bundle= new Bundle();

                        if (parent != null) {
                                ComMsg.MAX_SELECT_COUNT = 20;
                                Log.i(TAG, "onitemclicklistener position:" + position);
                                Log.i(TAG, "onitemclicklistener id:" + id);
                                if (parent.equals(mInstruments)) {
                                        
                                        if (position == 0) {
                                                // A tap at position 0 swaps the placeholder's image
                                                // for the add icon before the picker opens.
                                                ImageView addImage= (ImageView) parent.getChildAt(position).findViewById(R.id.galleryImage);
                                                addImage.setImageResource(R.drawable.instrument_add);
                                                
                                        }
                                                // clone gives a shallow copy, so removing index 0
                                                // from it leaves the gallery's own list unchanged.
                                                // Example: a list holding placeholder, violin and
                                                // cello sends violin and cello under
                                                // "selected_instrument_composer".
                                                ArrayList<BaseModel> selectedModels = (ArrayList<BaseModel>) mListInstrument.clone();
                                                selectedModels.remove(0);
                                                bundle.putSerializable("selected_instrument_composer", selectedModels);
                                                intent.putExtras(bundle);
                                                
                                                intent.setClass(getActivity(), InstrumentComposerSelectActivity.class);
                                                intent.putExtra("profile",true);
                                                // The action string tells the picker which list is
                                                // being edited. The composer branch below is
                                                // identical except for "com.fentanex.pick.composer".
                                                intent.setAction("com.fentanex.pick.instrument");
                                }
                                if (parent.equals(mComposers)) {
                                        if (position == 0) {
                                                ImageView addImage= (ImageView) parent.getChildAt(position).findViewById(R.id.galleryImage);
                                                addImage.setImageResource(R.drawable.instrument_add);
                                        }
                                        ArrayList<BaseModel> selectedModels = (ArrayList<BaseModel>) mListComposer.clone();
                                        selectedModels.remove(0);
                                        bundle.putSerializable("selected_instrument_composer", selectedModels);
                                        intent.putExtras(bundle);
                                        intent.setClass(getActivity(), InstrumentComposerSelectActivity.class);
                                        intent.putExtra("profile",true);
                                        intent.setAction("com.fentanex.pick.composer");
                                }
                                // Both branches add "activity" = 1 together with "profile" = true
                                // before the picker is started.
                                intent.putExtra("activity",1);
                                startActivity(intent);
                        }

                }
        };
                
        /**
         * Finds the title-bar and body views and sets their drawables through
         * ViewUtil.showTitleBar. It sizes the four statistic cells from mWidth and attaches the
         * click, touch, key and focus listeners. The owner gets the edit button and the visitor
         * gets the follow button, so mAuthority and mWidth must already be set.
         */
        private void init(View view) {
                // Init title menu
                mProfileBack = (ImageView) view
                                .findViewById(R.id.common_add_title_bar_imageview_left);

                if (mAuthority == 1) {
                        mProfileUpdate = (ImageView) view
                                        .findViewById(R.id.common_add_title_bar_imageview_right);
                }else{
                        mFollow = (Button) view.findViewById(R.id.common_add_title_bar_follow);
                }
                mProfileSetting = (ImageView) view
                                .findViewById(R.id.common_add_title_bar_imageview_right_item);
                
                // Set up the title menu
                ArrayList<View> titleViews = new ArrayList<View>();

                // titleViews and drawableIds are paired by position, so both must keep the same
                // order: back, then edit or follow, then menu.
                titleViews.add(mProfileBack);
                if (mAuthority == 1) {
                        titleViews.add(mProfileUpdate);
                }else{
                        titleViews.add(mFollow);
                }
                titleViews.add(mProfileSetting);

                ArrayList<Integer> drawableIds = new ArrayList<Integer>();
                drawableIds.add(R.drawable.title_return_default);
                if (mAuthority == 1) {
                        drawableIds.add(R.drawable.button_drop_edit);
                }else{
                        drawableIds.add(R.drawable.title_follow_default);
                }
                drawableIds.add(R.drawable.title_menu_default);

                ViewUtil.showTitleBar(titleViews, drawableIds);

                // Set the title text
                TextView title = (TextView) view
                                .findViewById(R.id.common_add_title_bar_textview);
                title.setText(getString(R.string.profile_users));

                // A status of -1 shows FOLLOW, as 0 does. FollowerRelationAsyncTask then sets the
                // real label on resume.
                if (mAuthority != 1){
                	if (mFollowStatus == 0){
                		mFollow.setText(ComMsg.FOLLOW);
        	        }else if (mFollowStatus == 1){
        	        	mFollow.setText(ComMsg.UNFOLLOW);
        	        }else{
        	        	mFollow.setText(ComMsg.FOLLOW);
        	        }
                	mFollow.setOnClickListener(imgListener);
                }

                
                mProfileSetting.setOnClickListener(imgListener);
                mProfileBack.setOnClickListener(imgListener);
                
                if (mAuthority == 1) {
                        mProfileUpdate.setOnClickListener(imgListener);
                }

        
                mLv1 = (LinearLayout) view.findViewById(R.id.profile_main_layout_1);
                mLv2 = (LinearLayout) view.findViewById(R.id.profile_main_layout_2);
                mLv3 = (LinearLayout) view.findViewById(R.id.profile_main_layout_3);
                mLv4 = (LinearLayout) view.findViewById(R.id.profile_main_layout_4);


                mUserThumbnail = (ImageView) mLv1
                                .findViewById(R.id.profile_user_icon);
                // Forces the thumbnail square at mItemWidth, the same size mImageWorker decodes
                // to.
                mUserThumbnail.getLayoutParams().width = mUserThumbnail.getLayoutParams().height = mItemWidth;
                mSloganLine = mLv1.findViewById(R.id.line);

                mUserThumbnail.setOnClickListener(imgListener);
                // Owner only: darkens the thumbnail while it is pressed and clears the filter on
                // release or cancel. It returns false, so the click listener that opens the photo
                // chooser still fires.
                if (mAuthority == 1) mUserThumbnail.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                        mUserThumbnail.setColorFilter(0x55000000);
                                        break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                        mUserThumbnail.setColorFilter(0x00000000);
                                        break;
                                }

                                return false;
                        }
                });

                // mUserName is the title-bar text view. setText later replaces the "profile_users"
                // title set above with the uppercased user name.
                mUserName = (TextView) view.findViewById(R.id.common_add_title_bar_textview);
                mUserTitle = (TextView) mLv1.findViewById(R.id.profile_user_title);
                mUserAddress = (TextView) mLv1.findViewById(R.id.profile_user_address);
                
                mSignature = (EditText) mLv1.findViewById(R.id.profile_user_slogan);
                
                // Uses the field's own paint so that measured widths match the drawn slogan text.
                mTextPaint = mSignature.getPaint();
                
                mSignature.setOnEditorActionListener(editListener);
                
                // For visitors the field is emptied here. setText(true) refills it from mViewUser
                // once UserAsyncTask returns.
                if (mAuthority != 1){
                	mSignature.setText("");
                }
                mSignature.setOnTouchListener(touchListener);
                mSignature.setOnKeyListener(keyListener);
                mSignature.setOnFocusChangeListener(focusChangeListener);
                mFavorite = (TextView) mLv2.findViewById(R.id.profile_userFavourite);
                mFollower = (TextView) mLv2.findViewById(R.id.profile_userFollower);
                mFollowing = (TextView) mLv2.findViewById(R.id.profile_userFollowing);
                mMyVideo = (TextView) mLv2.findViewById(R.id.profile_userVideo);
                mDescriptionEdit = (EditText) mLv2.findViewById(R.id.script);
                mWebSite = (TextView) mLv2.findViewById(R.id.profile_user_website);
                mWebSite.setOnClickListener(imgListener);
                      
                // The counters show zero until UserStatisticrAsyncTask fills in the real values.
                mFavorite.setText("0");
                mFollower.setText("0");
                mFollowing.setText("0");
                mMyVideo.setText("0");

                mDescription = (RelativeLayout) mLv2
                                .findViewById(R.id.profile_userDescription);

                // The two pairs of cells each fill mWidth/2. Example: for mWidth 1003, followers
                // and videos get 250 and following and favourites get 501 − 250 = 251.
                LinearLayout.LayoutParams paramsFollower = new LinearLayout.LayoutParams(
                                mWidth / 4, LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams paramsFollowing = new LinearLayout.LayoutParams(
                                mWidth / 2 - (mWidth / 4), LayoutParams.WRAP_CONTENT);
                // paramsFollower is shared by the followers and videos cells, so both are shifted
                // one pixel left. Favourites uses paramsFollowing with the same shift; following
                // gets its own params with no shift.
                paramsFollower.leftMargin = -1;

                mFollower_layout = (LinearLayout) mLv2.findViewById(R.id.profile_follows_layout);
                mFollowing_layout = (LinearLayout) mLv2.findViewById(R.id.profile_following_layout);
                mVideo_layout = (LinearLayout) mLv2.findViewById(R.id.profile_videos_layout);
                mFavourite_layout = (LinearLayout) mLv2.findViewById(R.id.profile_favourites_layout);
                
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth/2-mWidth/4, LayoutParams.WRAP_CONTENT);
                mFollowing_layout.setLayoutParams(params);
                mFollower_layout.setLayoutParams(paramsFollower);
                mVideo_layout.setLayoutParams(paramsFollower);
                paramsFollowing.leftMargin = -1;
                mFavourite_layout.setLayoutParams(paramsFollowing);

                mFollower_layout.setOnClickListener(layoutClickListener);
                mFollowing_layout.setOnClickListener(layoutClickListener);
                mVideo_layout.setOnClickListener(layoutClickListener);
                mFavourite_layout.setOnClickListener(layoutClickListener);

                mChoiceInstrument = (TextView) mLv3.findViewById(R.id.common_text);

                mChoiceInstrument.setText(mContext.getResources().getString(R.string.profile_instruments_table));

                mChoiceComposer = (TextView) mLv4.findViewById(R.id.common_text);

                mChoiceComposer.setText(mContext.getResources().getString(
                                R.string.profile_composers_table));

        }

        /**
         * Opens the list behind a tapped statistic cell. Visitors go to
         * ProfilePublicDetailActivity with the viewed user and an index: following 0, followers 1,
         * videos 2, favourites 3. Owners go to DashboardActivity with a tab id and tag extras, and
         * the profile activity then finishes.
         */
        private OnClickListener layoutClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                        Intent intent = new Intent();
                        Intent other = new Intent();

                        other.setClass(getActivity(),
                                        ProfilePublicDetailActivity.class);
                        intent.setClass(getActivity(), DashboardActivity.class);

                        switch (v.getId()) {
                        
               
                        case R.id.profile_videos_layout:
                                if (mAuthority != 1) {
                                        other.putExtra("index", 2);
                                        other.putExtra("user", mViewUser);
                                        startActivity(other);

                                } else {
                                        // Owner videos open the dashboard videos tab with index 3
                                        // and video_tag 3. Favourites below use index 2 and the
                                        // tag2 button of the same tab.
                                        intent.putExtra("id", R.id.dashboard_videos);
                                        intent.putExtra("index", 3);
                                        intent.putExtra("TAG", 1);
                                        intent.putExtra("video_id",R.id.mylibrary_btn_video);
                                        intent.putExtra("video_tag",3);

                                        intent.setAction("com.fentanex.profile.videos");
                                        startActivity(intent);
                                        mContext.finish();
                                }
                                break;
                        case R.id.profile_favourites_layout:
                                if (mAuthority != 1) {
                                        other.putExtra("index", 3);
                                        other.putExtra("user", mViewUser);
                                        startActivity(other);

                                } else {
                                        intent.putExtra("id", R.id.dashboard_videos);
                                        intent.putExtra("index",2);
                                        intent.putExtra("TAG", 1);
                                        intent.putExtra("video_id",R.id.mylibrary_btn_tag2);
                                        intent.putExtra("video_tag",2);

                                        intent.setAction("com.fentanex.profile.videos");
                                        startActivity(intent);
                                        mContext.finish();
                                        
                                }
                                break;
                        case R.id.profile_follows_layout:
                                if (mAuthority != 1) {
                                        other.putExtra("index", 1);
                                        other.putExtra("user", mViewUser);
                                        startActivity(other);
                                } else {
                                        intent.putExtra("id", R.id.dashboard_people);
                                        intent.putExtra("index",1);
                                        intent.putExtra("TAG", 2);
                                        intent.putExtra("people_id",R.id.mylibrary_btn_tag2);
                                        intent.putExtra("People_tag",2);
                                        // Only the owner's followers request passes "user_id"
                                        // along with the people tab extras.
                                        intent.putExtra("user_id",mViewUser.getId());
                                        intent.setAction("com.fentanex.profile.people");
                                        startActivity(intent);
                                        mContext.finish();
                                }
                                break;
                        case R.id.profile_following_layout:
                                if (mAuthority != 1) {
                                        other.putExtra("index", 0);
                                        other.putExtra("user", mViewUser);
                                        startActivity(other);
                                } else {
                                        intent.putExtra("id", R.id.dashboard_people);
                                        intent.putExtra("index", 0);
                                        intent.putExtra("TAG", 2);
                                        intent.putExtra("people_id",R.id.mylibrary_btn_tag0);
                                        intent.putExtra("People_tag",0);
                                        
                                        intent.setAction("com.fentanex.profile.people");
                                        startActivity(intent);
                                        mContext.finish();
                        
                                }
                                break;
                        default:
                                break;
                        }

                }
        };

        // listener the edit text for finesh allmost view modified
        OnKeyListener keyListener=new OnKeyListener(){

                
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean flag=false;
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {

                                // Verify data.checkout the format and return .
                                if (ViewUtil.VerifyFormat(mSignature, "[\\S\\s]{0,30}",
                                                ErrorConstant.SLOGAN_LEN,true, null)) {
                                        if(!mSignature.getText().toString().equals(mViewUser.getSlogan())){
                                                mSignature.setFocusable(false);
                                                if (!mHasCommit) {
                                                        HashMap<String,String> map=new HashMap<String,String>();
                                                        map.put("slogan", mSignature.getText().toString());

                                                        mIsTouch=false;
                                                        
                                                        mProgressDialog = new LoadingProgressDialog(mContext);
                                                        mProgressDialog.show(mContext.getResources().getString(R.string.common_dialog_update),true);

                                                        new ProfileEidtAysncTask("http://www.app.example/api/v1/users/{id}/").execute(map);
                                                        mHasCommit = true;
                                                }
                                                // Consuming Enter whenever the text changed keeps a
                                                // newline out of the field. Unchanged text falls
                                                // through, returning false.
                                                flag=true;
                                        }
                                }
                        }
                        return flag;
                        
                }};
                /**
                 * Same submit path as keyListener, but for the keyboard's Done action, and it
                 * shows ErrorConstant.LENGTH rather than SLOGAN_LEN when validation fails.
                 */
                private TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener() {
                
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean flag=false;

                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                                
                                // Verify data.checkout the format and return .
                                if (ViewUtil.VerifyFormat(mSignature, "[\\S\\s]{0,30}",
                                                ErrorConstant.LENGTH, true, null)) {
                                        if(!mSignature.getText().toString().equals(mViewUser.getSlogan())){
                                                mSignature.setFocusable(false);
                                                if (!mHasCommit) {
                                                        HashMap<String,String> map=new HashMap<String,String>();
                                                        map.put("slogan", mSignature.getText().toString());

                                                        mIsTouch=false;
                                                        
                                                        mProgressDialog = new LoadingProgressDialog(mContext);
                                                        mProgressDialog.show(mContext.getResources().getString(R.string.common_dialog_update),true);

                                                        new ProfileEidtAysncTask("http://www.app.example/api/v1/users/{id}/").execute(map);
                                                        mHasCommit = true;
                                                }
                                                flag=true;
                                        }
                                }
                        }
                        return flag;
                }
        };

            /**
             * PUTs the given map to the caller's URL, pairing it with the signed-in user's id.
             * onPostExecute cancels the current dialog, sets mIsTouch again and hides the keyboard
             * before reading the result, so these happen on failure too.
             */
            private class ProfileEidtAysncTask extends
                        BaseAsyncTask {
                
                private String url;
                
                public ProfileEidtAysncTask(String url){
                        this.url=url;
                }

                @Override
                protected HashMap<String, Object> doInBackground(Object... params) {
                        super.onStart(url);
                
                        return HttpRequest.put(url, params[0],mUser.getId());
                }

                @Override
                protected void onPostExecute(HashMap<String, Object> result) {
                        super.onFinish(url);
                        
                        mProgressDialog.cancel();
                        mIsTouch=true;
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSignature.getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
                        
                        // On success the slogan is stored in mViewUser. When the viewer is the
                        // owner it is also saved through BeanUtil and the views are swapped. A
                        // non-blank slogan shows the field and edit icon; a blank one hides both
                        // and shows the hint.
                        if ("success".equals(result.get("msg"))) {
                                mViewUser.setSlogan(mSignature.getText().toString());
                                mSignature.setFocusable(false);
                                         if(mViewUser.getId().equals(mUser.getId())){
                                                 BeanUtil.saveUserInfo(mViewUser); 
                                                 // set profile textview
                                                 if(StringUtil.hasText(mSignature.getText().toString())){
                                                        
                                                         mTextHint.setVisibility(View.GONE);
                                                         mEditSlogan.setVisibility(View.VISIBLE);
                                                         mSignature.setVisibility(View.VISIBLE);
                                                         
                                                 }else{
                                                         mSignature.setVisibility(View.GONE);
                                                                 mEditSlogan.setVisibility(View.GONE);
                                                         mTextHint.setVisibility(View.VISIBLE);
                                                 }
                                                 
                                                 Toast.makeText(mContext, ErrorConstant.UPDATE_SUCCESS, Toast.LENGTH_SHORT).show();
                                         }
                        } else {
                                Toast.makeText(mContext, ErrorConstant.UPDATE_FAIL, Toast.LENGTH_SHORT).show();
                        }
                }
                
        }

        /**
         * Fetches the follow relation for mViewUser's id and sets the follow button from it.
         */
        private class FollowerRelationAsyncTask extends
                BaseAsyncTask {
        private String url = "http://www.app.example/api/v1/users/{id}/relationship/";

                @Override
                protected HashMap<String, Object> doInBackground(Object... params) {
                        super.onStart(url);
                        return HttpRequest.getJson(url, FollowRelationModel.class,
                                        mViewUser.getId());
                }

                @Override
                protected void onPostExecute(HashMap<String, Object> result) {
                        super.onFinish(url);

                        // Any entry in the returned list counts as a relation. Example: one entry
                        // gives UNFOLLOW and status 1; an empty list or a failed call gives FOLLOW
                        // and status 0.
                        if ("success".equals(result.get("msg")) && !((List<?>) result.get("obj")).isEmpty()) {
                                List<FollowRelationModel> list = (List<FollowRelationModel>) result
                                                .get("obj");

                                // Each entry's following and user ids are rewritten in place to
                                // the number StringUtil.spiltToNumber extracts from them.
                                for (FollowRelationModel relationUserModel : list) {
                                        relationUserModel
                                                        .setFollowingId(String.valueOf(StringUtil
                                                                        .spiltToNumber(relationUserModel
                                                                                        .getFollowingId())));
                                        relationUserModel.setUserID(String
                                                        .valueOf(StringUtil
                                                                        .spiltToNumber(relationUserModel
                                                                                        .getUserID())));

                                        mFollow.setText(ComMsg.UNFOLLOW);
                                        mFollowStatus = 1;
                                }
                        } else {
                                mFollow.setText(ComMsg.FOLLOW);
                                mFollowStatus = 0;
                        }

                }

        }

        /**
         * POSTs to the relationship URL for mViewUser with no body. On success it refreshes the
         * statistics so the follower count changes, and marks the state as followed.
         */
        private class FollowAsyncTask extends
        BaseAsyncTask {
		
		@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
		        super.onStart(mUserFollowingsUrl);
		        
		        return HttpRequest.postJson(mUserFollowingsUrl, null, mViewUser.getId()); 
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
		        super.onFinish(mUserFollowingsUrl);	
		        
		        if ("success".equals(result.get("msg"))) {
		                new UserStatisticrAsyncTask().execute(mViewUser.getId());
				mIsFinish = true;
		                mFollowStatus = 1;
		                mFollow.setText(ComMsg.UNFOLLOW);
		        } else {
		        	mIsFinish = true;
		        	
		        }
		}
		        
        }
        	/**
        	 * DELETEs the relationship for mViewUser. On success it refreshes statistics and marks
        	 * the state as not followed. Both outcomes set mIsFinish so the button works again.
        	 */
        	private class UnfollowAsyncTask extends
		BaseAsyncTask {

			@Override
			protected HashMap<String, Object> doInBackground(Object... params) {
			        super.onStart(mUserFollowingsUrl);
			        
			        return HttpRequest.delete(mUserFollowingsUrl, null, mViewUser.getId()); 
			}
			
			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
			        super.onFinish(mUserFollowingsUrl);	
			        
			        if ("success".equals(result.get("msg"))) {
			                new UserStatisticrAsyncTask().execute(mViewUser.getId());
		                        mFollow.setText(ComMsg.FOLLOW);
		                        mFollowStatus = 0;
		                        mIsFinish = true;
			        } else {
			                mIsFinish = true;	
			        }
			}
		}
        

        /**
         * The user id arrives as the execute argument. Returned instruments are appended after the
         * owner's placeholder, so it stays at index 0, and the adapter is notified after each
         * added item.
         */
        private class InstrumentAsyncTask extends
                        BaseAsyncTask {

                
                @Override
                protected HashMap<String, Object> doInBackground(Object... params) {
                        super.onStart(mInstrumentsUrl);
                        return HttpRequest.getJson(mInstrumentsUrl, InstrumentModel.class,  params);
                }

                @Override
                protected void onPostExecute(HashMap<String, Object> result) {
                        super.onFinish(mInstrumentsUrl);

                        if ("success".equals(result.get("msg"))) {
                                List<InstrumentModel> list=(List<InstrumentModel>) result.get("obj");
                                for (InstrumentModel instrumentmodel : list) {
                                	mListInstrument.add(instrumentmodel);
                                        mInstrumentAdapter.notifyDataSetChanged();
                                }
                        }
                }

        }

        /**
         * Same pattern as InstrumentAsyncTask for composers: items are appended after the owner's
         * placeholder, and the adapter is notified after each one.
         */
        private class ComposerAsyncTask extends
        BaseAsyncTask {

                
                @Override
                protected HashMap<String, Object> doInBackground(Object... params) {
                        super.onStart(mComposersUrl);
                        return HttpRequest.getJson(mComposersUrl, ComposerModel.class,  params);
                }

                @Override
                protected void onPostExecute(HashMap<String, Object> result) {
                        super.onFinish(mComposersUrl);

                        if ("success".equals(result.get("msg"))) {
                                List<ComposerModel> list=(List<ComposerModel>) result.get("obj");
                                for (ComposerModel composermodel : list) {
                                	mListComposer.add(composermodel);
                                        mComposerAdapter.notifyDataSetChanged();
                                }
                        }
                }

        }
        /**
         * Reloads the user record on every resume, reading only the first element of the returned
         * list.
         */
        private class UserAsyncTask extends
                        BaseAsyncTask {
                private String url = "http://www.app.example/api/v1/users/{id}/";

                @Override
                protected HashMap<String, Object> doInBackground(Object... params) {
                        super.onStart(url);
                        return HttpRequest.getJson(url, UserModel.class,
                                        params);
                }

                @Override
                protected void onPostExecute(HashMap<String, Object> result) {
                        super.onFinish(url);

                        if ("success".equals(result.get("msg"))) {
                                List<UserModel> list = (List<UserModel>) result.get("obj");
                                UserModel userModel = list.get(0);
								// A record matching the signed-in user replaces both mUser and
								// mViewUser and sets owner authority. A record matching currentID
								// only replaces mViewUser, with visitor authority.
								if (mUser.getId().equals(userModel.getId())
										|| mUser.getId() == userModel.getId()) {
									mUser = userModel;
									mAuthority = 1;
									mViewUser = userModel;
									// The preferences file is named "user_id" followed by the id,
									// for example "user_id42". The record's fields are mapped and
									// placed into that file's editor.
									SharedPreferences fentanexData = mContext
											.getSharedPreferences("user_id"
													+ userModel.getId(),
													Context.MODE_PRIVATE);

									Editor dataEditor = fentanexData.edit();
									BeanUtil.mapToSharedPreferences(dataEditor, BeanUtil
											.javabeanToMap(userModel));

								} else if (currentID.equals(userModel.getId())
										|| currentID == userModel.getId()) {
									mViewUser = userModel;
									mAuthority = 0;

								}
								// After a photo edit, setText(false) keeps the picture chosen on
								// the device instead of loading the server image. Otherwise
								// setText(true) reloads photo and slogan as well.
								if (mIsEditPhoto){
                                        setText(false);
                                }else{
                                        setText(true);
                                }
                        } else {
                                setText(false);
                        }
                }

        }

        /**
         * Message 9 cancels the current progress dialog. Message 12 comes from setFiledData: it
         * marks a photo edit, uploads the file at ComMsg.REGISTER_PICTURE_DIR and shows an
         * updating dialog. Message 15 expects a Bitmap under ComMsg.REGISTER_PICTURE_DIR in its
         * data bundle, shows it and uploads the same path.
         */
        private Handler mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                        switch (msg.what) {
                        case 9:
                                mProgressDialog.cancel();
                                break;
                        case 12:
                                mIsEditPhoto = true;
                                new ProfilePhotoEidtAysncTask().execute(ComMsg.REGISTER_PICTURE_DIR);
                                mProgressDialog = new LoadingProgressDialog(mContext);
                                mProgressDialog.show(mContext.getResources().getString(R.string.common_dialog_update),true);
                                break;
                        case 15:{
                                mUserThumbnail.setImageBitmap((Bitmap)msg.getData().getParcelable(ComMsg.REGISTER_PICTURE_DIR));
                                new ProfilePhotoEidtAysncTask().execute(ComMsg.REGISTER_PICTURE_DIR);
                                // The fetching dialog shown before a social-network fetch is
                                // closed by the upload task's onPostExecute or, at the latest, by
                                // message 9 ten seconds later.
                                mHandler.sendEmptyMessageDelayed(9, 10000);
                        }
                                break;
                        }
                }
        };

        /**
         * Fetches statistics for the given user id and copies following, follower, video and
         * favourite counts into mViewUser before showing them. Onlyite success updates anything;
         * on failure the counters keep their previous text.
         */
        private class UserStatisticrAsyncTask extends
                        BaseAsyncTask {

                @Override
                protected HashMap<String, Object> doInBackground(Object... params) {
                        super.onStart(mStatisticUrl);
                        return HttpRequest.getJson(mStatisticUrl, UserModel.class,
                                        params[0]);
                }

                @Override
                protected void onPostExecute(HashMap<String, Object> result) {
                        super.onFinish(mStatisticUrl);

                        if (result.get("msg").equals("success")) {
                          List<UserModel> list = (List<UserModel>) result.get("obj");
                          UserModel usermodel = list.get(0);
                          mViewUser.setFollowing(usermodel.getFollowing());
                          mViewUser.setFollower(usermodel.getFollower());
                          mViewUser.setMyVideos(usermodel.getMyVideos());
                          mViewUser.setUserFavorite(usermodel.getUserFavorite());

                                mFollowing
                                .setText(String.valueOf(mViewUser.getFollowing()));
                                mFollower
                                .setText(String.valueOf(mViewUser.getFollower()));
                                mMyVideo
                                .setText(String.valueOf(mViewUser.getMyVideos()));
                                mFavorite
                                 .setText(String.valueOf(mViewUser.getUserFavorite()));
                        }
                }
        }

        /**
         * Handles the photo chooser buttons and the two slogan-edit entry points. Each tap first
         * replaces mProgressDialog with a new dialog. Camera uses request code 9 and the gallery
         * picker request code 7.
         */
        private OnClickListener getImageListener = new OnClickListener() {
                

                @Override
                public void onClick(View v) {
                        Intent intent = new Intent();
                        mProgressDialog = new LoadingProgressDialog(mContext);
                        switch (v.getId()) {
                        case R.id.profile_gallery_upload:
                                intent.setAction("android.media.action.IMAGE_CAPTURE");
                                startActivityForResult(intent, 9);
                                break;
                        case R.id.profile_gallery_update:
                                intent.setDataAndType(
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                "image/*");
                                intent.setAction(Intent.ACTION_PICK);
                                startActivityForResult(intent, 7);

                                break;
                        case R.id.profile_gallery_linkedin:
                                // When an account is already connected, its image is fetched
                                // directly and reported to mHandler. Otherwise the web OAuth
                                // screen opens with request code 3 (LinkedIn), 1 (Facebook) or 2
                                // (Twitter). Constant.ACTIVITY_RESULT_CODE is preset to cancelled
                                // so onActivityResult stays idle unless the login succeeds.
                                if (OtherOauthUtil.isLinkedinConnected(mConnectionRepository)) {
                                        mProgressDialog.show(mContext.getResources().getString(R.string.common_dialog_fetching),true);
                                        mLinkedin = OtherOauthUtil.getConnectionRepository()
                                                        .findPrimaryConnection(LinkedIn.class).getApi();
                                        new OtherOauthUtil.FetchLinkedinUserImageTask(mLinkedin, mHandler).execute();
                                } else {
                                        intent.setClass(mContext, LinkedinWebOAuthActivity.class);
                                        intent.putExtra("request_class_name", CLASS_NAME);
                                        Constant.ACTIVITY_RESULT_CODE = Activity.RESULT_CANCELED;
                                        startActivityForResult(intent, 3);
                                }
                                break;
                        case R.id.profile_gallery_facebook:
                                if (OtherOauthUtil.isFacebookConnected(mConnectionRepository)) {
                                        mProgressDialog.show(mContext.getResources().getString(R.string.common_dialog_fetching),true);
                                        mFacebook = OtherOauthUtil.getConnectionRepository()
                                                        .findPrimaryConnection(Facebook.class).getApi();
                                        new OtherOauthUtil.FetchFaceBookUserImageTask(mFacebook, mHandler).execute();
                                } else {
                                        intent.setClass(mContext, FacebookWebOAuthActivity.class);
                                        intent.putExtra("request_class_name", CLASS_NAME);
                                        Constant.ACTIVITY_RESULT_CODE = Activity.RESULT_CANCELED;
                                        startActivityForResult(intent, 1);
                                }
                                break;
                        case R.id.profile_gallery_twitter:
                                if (OtherOauthUtil.isTwitterConnected(mConnectionRepository)) {
                                        mProgressDialog.show(mContext.getResources().getString(R.string.common_dialog_fetching),true);
                                        mTwitter = OtherOauthUtil.getConnectionRepository()
                                                        .findPrimaryConnection(Twitter.class).getApi();
                                        new OtherOauthUtil.FetchTwitterUserImageTask(mTwitter, mHandler).execute();
                                } else {
                                        intent.setClass(mContext, TwitterWebOAuthActivity.class);
                                        intent.putExtra("request_class_name", CLASS_NAME);
                                        Constant.ACTIVITY_RESULT_CODE = Activity.RESULT_CANCELED;
                                        startActivityForResult(intent, 2);
                                }
                                
                                break;
                                
                        // The hint and the edit icon both make the slogan editable, focus it,
                        // attach the width watcher and show the keyboard.
                        case R.id.profile_user_slogan_hint:
                                mSignature.setFocusable(true);
                                mSignature.setCursorVisible(true);
                                mSignature.setFocusableInTouchMode(true);
                                mSignature.requestFocus();
                                mSignature.addTextChangedListener(watcher);
                                InputMethodManager imm = (InputMethodManager) mContext
                                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(mSignature, 0);
                                break;
                                
                        case R.id.profile_user_slogan_edit:
                                mSignature.setFocusable(true);
                                mSignature.setCursorVisible(true);
                                mSignature.setFocusableInTouchMode(true);
                                mSignature.requestFocus();
                                mSignature.addTextChangedListener(watcher);
                                InputMethodManager imm2 = (InputMethodManager) mContext
                                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm2.showSoftInput(mSignature, 0);
                                break;
                        }
                        
                        
                        // Closes the chooser after any of its buttons has been handled.
                        if (mCustomDialog != null) {
                                mCustomDialog.dismiss();
                                
                        }

                }

                
        };

        private OnClickListener imgListener = new OnClickListener() {

                // Handles title-bar buttons, the website link and the thumbnail.
                @Override
                public void onClick(View v) {
                        String website = "";
                        switch (v.getId()) {
                        case R.id.common_add_title_bar_imageview_left:
                                // Back returns to the dashboard only when the activity was started
                                // with the "com.fentanex.profile.me" action; otherwise it just
                                // finishes.
                                if (isFromProfile()){
                                        Intent intent = new Intent();
                                        intent.setClass(mContext.getApplicationContext(), DashboardActivity.class);
                                        startActivity(intent);
                                        mContext.finish();
                                }else{
                                        Intent intent = new Intent();
                                        intent.putExtra("user", mUser);
                                        mContext.finish();
                                }
                                break;
                        case R.id.common_add_title_bar_imageview_right:
                                // The owner edit screen opens with the current mViewUser.
                                // onResume's UserAsyncTask reloads the profile when the fragment
                                // comes back.
                                Intent intent = new Intent(getActivity(),ProfileEditActivity.class);
                                intent.putExtra("user", mViewUser);
                                startActivityForResult(intent, 10);
                                
                                break;
                        case R.id.profile_user_website:
                                website = mWebSite.getText().toString();
                                // A blank website does nothing; otherwise its text is opened with
                                // ACTION_VIEW as a URI.
                                if (!StringUtil.hasText(website)) break;
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(website));
                                startActivity(i);
                                break;
                            case R.id.profile_user_icon:
                                    showCustomDia();
                                    break;
                         case R.id.common_add_title_bar_imageview_right_item:
                    	 mPopMenuDialog.showAsDropDown(v);
                         break;
                         case R.id.profile_user_address:
                        	 Toast.makeText(getActivity(), "click the location", Toast.LENGTH_SHORT).show();
                         break;
                         case R.id.common_add_title_bar_follow:
                                 // mIsFinish blocks a new request until the previous one returns.
                                 // Status 0 sends a follow, status 1 an unfollow.
                                 if (mIsFinish){
                                         mIsFinish = false;
                                         Map<String,String> map = new HashMap<String,String>();
                                         map.put("user_id", mUser.getId());
                                         map.put("following_id", mViewUser.getId());
                                         
                                         if (mFollowStatus == 0){
                                                 new FollowAsyncTask().execute(map);
                                         }else if(mFollowStatus == 1){
                                                 new UnfollowAsyncTask().execute(map);
                                         }
                                 }
                        break;
                        }
                }
        };
        
        private boolean isFromProfile(){
                
                // True only for a non-null intent whose action equals "com.fentanex.profile.me",
                // ignoring case.
                return mContext.getIntent() != null && "com.fentanex.profile.me".equalsIgnoreCase(mContext.getIntent().getAction());
        }

      //crop the picked picture
        public void startPhotoZoom(Uri uri) {
                
                // Hands the picked image's URI, as a string, to CropPictureActivity. The cropped
                // bitmap returns under request code 8.
                Intent intent = new Intent(mContext, CropPictureActivity.class);
                intent.putExtra("data", uri.toString());
                startActivityForResult(intent, 8);
    
        }

        /**
         * Takes the cropped bitmap from the "data" extra. Only a bitmap whose
         * BitmapUtil.getBitmapSize is at most 4194304 is written to ComMsg.REGISTER_PICTURE_DIR,
         * shown and uploaded under an updating dialog; a larger one only shows
         * ErrorConstant.IMAGE_SIZE.
         */
        private void setPicToView(Intent picdata) {
                Bundle extras = picdata.getExtras();
                if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");

                        if(BitmapUtil.getBitmapSize(photo) <= 4194304){
                                
                                BitmapUtil.writeBitmap(photo, ComMsg.REGISTER_PICTURE_DIR);
                                mUserThumbnail.setImageBitmap(photo);
                                
                                mUserImageUrl = ComMsg.REGISTER_PICTURE_DIR;
                                mIsEditPhoto = true;
                                new ProfilePhotoEidtAysncTask().execute(mUserImageUrl);
                                mProgressDialog = new LoadingProgressDialog(mContext);
                                mProgressDialog.show(mContext.getResources().getString(R.string.common_dialog_update),true);
                        }else{
                                
                                Toast.makeText(mContext, ErrorConstant.IMAGE_SIZE, Toast.LENGTH_SHORT).show();
                        }
                }
        }

        /**
         * Uploads the picture at the given path as a multipart POST for mViewUser. The path goes
         * in "img_path" both as the file and as a form field.
         */
        private class ProfilePhotoEidtAysncTask extends
        BaseAsyncTask {

                @Override
                protected HashMap<String, Object> doInBackground(Object... params) {
                        super.onStart("http://www.app.example/api/v1/users/{id}/photo/");

                        HashMap<String,Object> file=new HashMap<String,Object>();
                        file.put("img_path", params[0]);
                        
                        HashMap<String,String> obj=new HashMap<String,String>();
                        obj.put("img_path", (String) params[0]);

                        return HttpRequest.postMultiValue("http://www.app.example/api/v1/users/{id}/photo/",obj,file,mViewUser.getId());
                }
                
                @Override
                protected void onPostExecute(HashMap<String, Object> result) {
                        
                        super.onFinish("http://www.app.example/api/v1/users/{id}/photo/");
                        
                        mProgressDialog.cancel();
                                
                                // Success sets mViewUser's image path from mUserImageUrl and, for
                                // the owner, saves the user and toasts the "msg" value. Failure
                                // toasts the "fail_msg" value.
                                if ("success".equals(result.get("msg"))) {
                                        mViewUser.setImgPath(mUserImageUrl);
                                        if(mViewUser.getId().equals(mUser.getId())){
                                                BeanUtil.saveUserInfo(mViewUser);
                                                Toast.makeText(mContext, result.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                        }
                                } else {
                                        Toast.makeText(mContext, result.get("fail_msg").toString(), Toast.LENGTH_SHORT).show();
                                }
                                
                        }
                
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
               
                // the OAuth login screens report through Constant.ACTIVITY_RESULT_CODE, which the
                // taps that open them set to cancelled first
                if (requestCode == 1 || requestCode == 2 || requestCode == 3){
                        resultCode = Constant.ACTIVITY_RESULT_CODE;
                }
                
                // A new dialog is made for every result, but only the OAuth cases show it.
                mProgressDialog = new LoadingProgressDialog(mContext);
                if (resultCode == Activity.RESULT_OK) {
                        switch (requestCode) {
                        // Gallery pick (7) goes on to cropping, and the crop (8) goes on to
                        // setPicToView. Camera (9) goes to setFiledData, which uploads through
                        // handler message 12.
                        case 7:
                                if(data != null && data.getData() != null){
                                        
                    startPhotoZoom(data.getData());
                                }
                                break;
                        
                        case 9:
                            
                                if (data != null) {
                                        
                                        setFiledData(data);
                                }
                                break;
                                
                        // After a successful login the account's image is fetched exactly as when
                        // the account was already connected.
                        case 3:
                        	mProgressDialog.show(mContext.getResources().getString(R.string.common_dialog_fetching),true);
                                mLinkedin = OtherOauthUtil.getConnectionRepository()
                                                .findPrimaryConnection(LinkedIn.class).getApi();
                                new OtherOauthUtil.FetchLinkedinUserImageTask(mLinkedin, mHandler).execute();
                                
                                break;
                        case 1:
                        	mProgressDialog.show(mContext.getResources().getString(R.string.common_dialog_fetching),true);
                                mFacebook = OtherOauthUtil.getConnectionRepository()
                                                .findPrimaryConnection(Facebook.class).getApi();
                                new OtherOauthUtil.FetchFaceBookUserImageTask(mFacebook, mHandler).execute();
                               
                                break;
                        case 2:
                        	mProgressDialog.show(mContext.getResources().getString(R.string.common_dialog_fetching),true);
                                mTwitter = OtherOauthUtil.getConnectionRepository()
                                                .findPrimaryConnection(Twitter.class).getApi();
                                new OtherOauthUtil.FetchTwitterUserImageTask(mTwitter, mHandler).execute();
                               
                                break;
                                
                        case 8:
                            if (data != null) {
                                   setPicToView(data);
                            }
                            break;
                            
						// Only replaces gallery items when "selected_instrument_composer" is
						// present. The "TAG" extra, "instruments" or "composers", chooses which
						// adapter reloads its list from the returned selection.
						case 100:
							ArrayList<BaseModel> selectedModels = (ArrayList<BaseModel>) data
									.getSerializableExtra("selected_instrument_composer");
                                                        String tag = data.getStringExtra("TAG");
							if (selectedModels!=null){
								
                                                                if ("instruments".equals(tag)) {
                                                                        mInstrumentAdapter.reLoadItem((ArrayList) mListInstrument, selectedModels);
                                                                }
                        
                                                                if ("composers".equals(tag)) {
                                                                        mComposerAdapter.reLoadItem((ArrayList) mListComposer, selectedModels);
                                                                }
							}
							break;
						default:
							break;

                        }
                }else if(resultCode == Activity.RESULT_CANCELED){
                        Log.d("onActivityResult ","cancel");
                }
                
        }
        
        /**
         * A camera result carrying extras is cut to a square at the thumbnail size, written to
         * ComMsg.REGISTER_PICTURE_DIR and shown. Without extras the image already stored at that
         * path is shown instead. Either way, message 12 then uploads the file.
         */
        private void setFiledData(Intent data) {
                if (data.getExtras() != null) {

                        Bitmap bitmap =ThumbnailUtils.extractThumbnail((Bitmap) data.getExtras().get("data"),getResources().getDimensionPixelSize(R.dimen.profile_user_thumbnail_width),getResources().getDimensionPixelSize(R.dimen.profile_user_thumbnail_width));
                        
                        BitmapUtil.writeSmialBitmap(bitmap, ComMsg.REGISTER_PICTURE_DIR);
                        mUserThumbnail.setImageBitmap(bitmap);
                        
                        mUserThumbnail.invalidate();
                        Log.d(TAG, "other take picture");
                } else {
                        mUserThumbnail.setImageBitmap( BitmapUtil.getBitmapFile(ComMsg.REGISTER_PICTURE_DIR));
                }
                
                mHandler.sendEmptyMessage(12);
        }

        @Override
        public void onAttach(Activity activity) {
                super.onAttach(activity);
        }

        /**
         * Follow status of the viewed user: 0 not followed, 1 followed, -1 unknown.
         */
        public int getFollowStatus() {
                return mFollowStatus;
        }
        
        @Override
        public void onStart() {
                super.onStart();

                Log.d(TAG, "on onStart");
        }
        @Override
        public void onStop() {
                super.onStop();

                Log.d(TAG, "on onStop");
        }
        @Override
        public void onResume() {
                // Runs after onCreateView on first display too, so statistics are requested twice
                // then. It also reloads the user each time, and visitors re-check the follow
                // relation, which sets the follow button label.
                super.onResume();
                Log.d(TAG, "on onResume");
                new UserStatisticrAsyncTask().execute(mViewUser.getId());
                new UserAsyncTask().execute(mViewUser.getId());
                if (mAuthority != 1){
                        Map<String,String> map = new HashMap<String,String>();
                        map.put("user", mUser.getId());
                        map.put("following", mViewUser.getId());
                        new FollowerRelationAsyncTask().execute(map);
                }
        }
        
        private void showCustomDia() {
                // Builds a new chooser dialog on every thumbnail tap and routes all five buttons
                // to getImageListener. mCustomDialog keeps the latest one so it can be dismissed.
                mCustomDialog = new Dialog(getActivity(),
                                R.style.gallery_dialog_style);
                View window = LayoutInflater.from(getActivity()).inflate(
                                R.layout.gallery_main, null);

                Button take_picture = (Button) window
                                .findViewById(R.id.profile_gallery_upload);
                Button gallery_picture = (Button) window
                                .findViewById(R.id.profile_gallery_update);
                ImageButton linkedin_picture = (ImageButton) window
                        .findViewById(R.id.profile_gallery_linkedin);
                ImageButton facebook_picture = (ImageButton) window
                        .findViewById(R.id.profile_gallery_facebook);
                ImageButton twitter_picture = (ImageButton) window
                        .findViewById(R.id.profile_gallery_twitter);
                take_picture.setOnClickListener(getImageListener);
                gallery_picture.setOnClickListener(getImageListener);
                linkedin_picture.setOnClickListener(getImageListener);
                facebook_picture.setOnClickListener(getImageListener);
                twitter_picture.setOnClickListener(getImageListener);
                mCustomDialog.show();
                mCustomDialog.setContentView(window);
        }


	/**
	 * With imgdownload true it also loads the large photo (or the default image when the path is
	 * empty) and the slogan. For the owner it sizes the underline to the measured slogan, or shows
	 * the hint when the slogan is blank. Name, title, website and bio are always refreshed, and
	 * empty owner fields get the "add text" hint.
	 */
	private void setText(boolean imgdownload) {
                 if(imgdownload){
                         Point scaledSize = BitmapUtil.getScaledSize(mImageWorker.getmImageWidth(),mImageWorker.getmImageWidth(),mImageWorker.getmImageHeight());

                         if(StringUtil.hasLength(mViewUser.getImgPathBig())){
                                 mImageWorker.loadImage(mViewUser.getImgPathBig(), mUserThumbnail, scaledSize);
                         }else{
                                 mUserThumbnail.setImageResource(R.drawable.profle_default_image);
                         }
                 
                         if(StringUtil.hasText(mViewUser.getSlogan())){
                                 mSignature.setText(mViewUser.getSlogan());
                                 if(mAuthority == 1){
                                         mEditSlogan.setVisibility(View.VISIBLE);
                                         // The underline is 2 pixels tall and as wide as the
                                         // measured slogan, aligned to the field's bottom edge
                                         // with the thumbnail margin.
                                         mTextWidth = (int) mTextPaint.measureText(mViewUser.getSlogan());
                                         
                                         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                         mTextWidth, 2);
                            
                                         params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.profile_user_slogan);
                                         params.setMargins(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.profile_user_thumbnail_margin));
                                         mSloganLine.setLayoutParams(params);
                                         
                                         mSignature.addTextChangedListener(watcher);
                                 }
                         }else{
                                 if(mAuthority == 1){
                                         mEditSlogan.setVisibility(View.GONE);
                                         
                                         mEditSlogan.setVisibility(View.GONE);
                                         mTextHint.setVisibility(View.VISIBLE);

                                 }
                         }

                         if(!StringUtil.hasText(mViewUser.getSlogan()) && mAuthority == 1){
                                 mEditSlogan.setVisibility(View.GONE);
                                 mEditSlogan.setVisibility(View.GONE);
                                 mTextHint.setVisibility(View.VISIBLE);
                         }
                 }
                 
                // Puts the uppercased name into the title-bar text view.
                mUserName.setText(mViewUser.getName().toUpperCase());
                if(StringUtil.hasText(mViewUser.getTitle())){
                        mUserTitle.setText(mViewUser.getTitle());
                }

                if(StringUtil.hasText((mViewUser.getWebsite()))){
                        mWebSite.setText(mViewUser.getWebsite());
                }else{
                        mWebSite.setText("");
                }
                
                if(StringUtil.hasText(mViewUser.getBio())){
                        mDescriptionEdit.setText(mViewUser.getBio());
                }
                
                if(!StringUtil.hasText(mDescriptionEdit.getText()) && mAuthority == 1){
                	mDescriptionEdit.setHint(mContext.getResources().getString(R.string.common_add_text_default));
                }
                if(!StringUtil.hasText(mUserTitle.getText()) && mAuthority == 1){
                	mUserTitle.setHint(mContext.getResources().getString(R.string.common_add_text_default));
                }
                if(!StringUtil.hasText(mUserName.getText()) && mAuthority == 1){
                	mUserName.setHint(mContext.getResources().getString(R.string.common_add_text_default));
                }

        }

        /**
         * Gaining focus on the slogan sets mIsTouch. Losing it after a touch, with nothing yet
         * sent, submits a valid changed slogan just as Enter does. Any other case makes the field
         * unfocusable again.
         */
        OnFocusChangeListener focusChangeListener=new OnFocusChangeListener(){

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                        if(R.id.profile_user_slogan == v.getId() && hasFocus){
                                mIsTouch = true;
                        }else if((R.id.profile_user_slogan == v.getId() && !hasFocus && mIsTouch && !mHasCommit) ){
                                // submit the changed slogan when the field loses focus
                                if (ViewUtil.VerifyFormat(mSignature, "[\\S\\s]{0,30}",
                                                ErrorConstant.SLOGAN_LEN,true, null)) {
                                        if(!mSignature.getText().toString().equals(mViewUser.getSlogan())){
                                                mIsTouch=false;
                                                mSignature.setFocusable(false);
                                                HashMap<String,String> map=new HashMap<String,String>();
                                                map.put("slogan", mSignature.getText().toString());
                                                        
                                                mProgressDialog = new LoadingProgressDialog(mContext);
                                                mProgressDialog.show(mContext.getResources().getString(R.string.common_dialog_update),true);

                                                new ProfileEidtAysncTask("http://www.app.example/api/v1/users/{id}/").execute(map);
                                                mHasCommit = true;
                                        }
                                }
                        }else{
                        mSignature.setFocusable(false);
                        }
                        
                }
                
        };

        OnTouchListener touchListener = new OnTouchListener() {
                // just tap click mSignature editText,EditText will get the focus
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                        // A touch on the slogan or its hint shows the field and edit icon, makes
                        // the field focusable and clears mHasCommit, allowing the next edit to be
                        // sent. A touch elsewhere hides the keyboard and moves focus to the
                        // touched view, taking it off the slogan. Returning false lets normal
                        // touch handling continue.
                        if(R.id.profile_user_slogan == v.getId() || R.id.profile_user_slogan_hint == v.getId() ){
                                mTextHint.setVisibility(View.GONE);
                                mSignature.setFocusable(true);
                                mSignature.setFocusableInTouchMode(true);
                                mSignature.requestFocus();
                                mSignature.setVisibility(View.VISIBLE);
                                mEditSlogan.setVisibility(View.VISIBLE);
                                mHasCommit=false;
                                

                                
                        }else{
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
                        mSignature.setFocusable(false);
                        v.setFocusable(true);
                        v.setFocusableInTouchMode(true);
                        v.requestFocus();
                        }
                        
                        return false;
                }

        };

        /**
         * All three callbacks do the same work. Each sets the underline to the width held in
         * mWidth, then stores in mWidth the smaller of the field width and the newly measured text
         * width for the next callback. Example: a 600-pixel field with text measuring 200 leaves
         * mWidth at 200.
         */
        TextWatcher watcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                int count) {
                        if(s != null){
                                mTextWidth = (int) mTextPaint.measureText(s.toString());
                                
                        
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                mWidth, 2);
                    
                                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.profile_user_slogan);
                                params.setMargins(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.profile_user_thumbnail_margin));
                                mSloganLine.setLayoutParams(params);
                                mWidth = mSignature.getWidth();
                                if(mWidth > mTextWidth){
                                        mWidth = mTextWidth;
                                }
                        }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                int after) {
                        if(s != null){
                                mTextWidth = (int) mTextPaint.measureText(s.toString());
                                
                        
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                mWidth, 2);
                    
                                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.profile_user_slogan);
                                params.setMargins(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.profile_user_thumbnail_margin));
                                mSloganLine.setLayoutParams(params);
                                mWidth = mSignature.getWidth();
                                if(mWidth > mTextWidth){
                                        mWidth = mTextWidth;
                                }
                        }
                }

                @Override
                public void afterTextChanged(Editable s) {
                        if(s != null){
                                mTextWidth = (int) mTextPaint.measureText(s.toString());
                                
                        
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                mWidth, 2);
                    
                                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.profile_user_slogan);
                                params.setMargins(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.profile_user_thumbnail_margin));
                                mSloganLine.setLayoutParams(params);
                                mWidth = mSignature.getWidth();
                                if(mWidth > mTextWidth){
                                        mWidth = mTextWidth;
                                }
                        }
                }
        };
        
        /**
         * Items of the title-bar popup menu. Item 0 opens the dashboard home with CLEAR_TOP and
         * SINGLE_TOP. Item 1 restarts ProfileActivity with the current authority and a rotate
         * animation. Item 2 opens settings. Each item finishes the current activity, and the popup
         * is dismissed afterwards.
         */
        private AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener(){

        	@Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                    
            switch (position) {
                        case 0:
                                Intent homeintent = new Intent();
                               
                                homeintent.setClass(getActivity(), DashboardActivity.class);
                                homeintent.putExtra("id", R.id.dashboard_home);
                                homeintent.putExtra("TAG",0);
                                homeintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(homeintent);
                                getActivity().finish();
                                break;
                        case 1:
                                Intent intent=new Intent();
                                intent.putExtra("authority", mAuthority);
                                intent.setClass(getActivity(), ProfileActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.rotate_conter_clockwise, R.anim.rotate_clockwise);
                                break;
                        case 2:
                                startActivity(new Intent(getActivity(), SettingActivity.class));
                                getActivity().finish();
                                break;
                        }
                        mPopMenuDialog.dismiss();
                }
                
        };
}
