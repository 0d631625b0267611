/*
 * Displays the people a user follows as an expandable list: each group row shows one person's
 * photo, name, title, latest activity date, posted and liked counts, and a follow or unfollow
 * button, and its single child row holds two horizontal galleries of that person's posted and
 * liked videos. The caller supplies the user list and several maps, and the adapter reads and
 * writes those same map objects. Tapping the button starts a background follow or unfollow
 * request, and its result updates the relation map and redraws the list. Tapping the photo opens
 * the person's profile, and tapping a gallery item opens that video.
 */
package com.fentanex.android.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentanex.android.R;
import com.fentanex.android.api.BaseAsyncTask;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.cache.ImageResizer;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.model.FollowRelationModel;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.UserVideoModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.activity.ProfileActivity;
import com.fentanex.android.ui.activity.SelectVideoActivity;
import com.fentanex.android.util.BeanUtil;
import com.fentanex.android.util.BitmapUtil;
import com.fentanex.android.util.StringUtil;
import com.fentanex.android.util.ViewUtil;
import com.fentanex.android.widget.CustomGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowingAdapter extends BaseExpandableListAdapter
{
    private static final String TAG = FollowingAdapter.class.getSimpleName();
    private              boolean              refresh;
    /**
     * Caches a group row's views; it is stored as the row's tag so a recycled row skips the
     * findViewById calls.
     */
    public class ViewHolder
    {
        public ImageView  mPhotoOfUser;
        public TextView   mUsername;
        public TextView   mTitle;
        public ImageView  mChoice;
        public TextView   mDay;
        public TextView   mPostedTextView;
        public TextView   mLikedTextView;
        public Button     mUnfollow;
        
    }
    /**
     * Built fresh for every child view and never stored on the view.
     */
    public class ChildHolder
    {
        public CustomGallery mPosted_videos;
        public CustomGallery mLiked_videos;
        public RelativeLayout mLine;
    }
    private ArrayList<UserModel> mUserModel = new ArrayList<UserModel>(); // all people's informations.
    private UserModel mListViewModel;
    private UserVideoModel mUserVideoModel;
    /**
     * Per-user activity summary keyed by user id string; users missing from it are shown with an
     * empty UserVideoModel.
     */
    private HashMap<String, UserVideoModel>  mUserHashMap = new HashMap<String, UserVideoModel>();
    private List<String> mArrImgPath = new ArrayList<String>();
    private UserModel mLoginUserModel = new UserModel();
    private String mUserFollowingsUrl;
    private FollowRelationModel mFollowRelationModel;
    /**
     * Group position of the row whose follow button was last tapped.
     */
    private int mTempId = -1;
    /**
     * Guard that allows only one follow or unfollow request at a time; a click sets it false and
     * either task's onPostExecute sets it back to true.
     */
    private boolean mIsFinish = true;
    /**
     * Keyed by followed user's id string; a key's presence makes that row's button read UNFOLLOW.
     * The async tasks add and remove entries directly in the caller's map.
     */
    private HashMap<String, FollowRelationModel> mFollowRelation = new HashMap<String, FollowRelationModel>();
    /**
     * Gallery adapters keyed by the user id parsed to an Integer, unlike the String keys of the
     * other maps.
     */
    private HashMap<Integer, GalleryAdapter> mPostHashmap;
    private HashMap<Integer, GalleryAdapter> mLikeHashmap;
    private Activity mActivity;
    private int mLastPosition = -1;
    private boolean mIsFirst = true;
    private LayoutInflater mInflater;
    private Display mDisplay;
    private String mTag;
    private ImageResizer mImageWorker;
    private int mItemWidth;
    private int mItemSpacing;
    /**
     * Keeps references to the caller's lists and maps rather than copies, so changes on either
     * side are visible to the other.
     */
    public FollowingAdapter(ArrayList<UserModel> userModels,
    		HashMap<String, UserVideoModel> userHashMap, Activity activity, HashMap<String, FollowRelationModel> followRelation,
    		HashMap<Integer, GalleryAdapter> mPostHashmap, HashMap<Integer, GalleryAdapter> mLikeHashmap, String tag,ImageResizer imageWorker)
    {
    	super();
        mUserModel = userModels;
        mUserHashMap = userHashMap;
        this.mActivity = activity;
        mInflater =  LayoutInflater.from(activity);
        this.mTag  = tag;
        this.mFollowRelation = followRelation;
        this.mPostHashmap = mPostHashmap;
        mDisplay = activity.getWindowManager().getDefaultDisplay();
        mImageWorker = imageWorker;
        this.mLikeHashmap = mLikeHashmap;
        // Endpoint used by both follow and unfollow requests, and also the key handed to
        // BaseAsyncTask.onStart and onFinish.
        mUserFollowingsUrl = "http://www.videoapp.example/api/v1/users/{id}/relationship/";
        // Logged-in user, read once; rows whose id equals this user's id get no follow button.
        mLoginUserModel = BeanUtil.getUserInfoByModel();
        mItemWidth  = mInflater.getContext().getResources().getDimensionPixelSize(R.dimen.custom_gallery_item_width);
        mItemSpacing = mInflater.getContext().getResources().getDimensionPixelSize(R.dimen.custom_gallery_spacing);
    }
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return null;
    }
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
    	// Each group has exactly one child, so a constant id is enough here, and hasStableIds
    	// reports false.
    	return 1;
    }
    public void setRefresh(boolean fresh){
    	refresh = fresh;
    }
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
    	Log.d(TAG, "child view");
    	ChildHolder childHolder = new ChildHolder();
       	// The child layout is inflated anew on every call and convertView is ignored, so the
       	// gallery adapters, tags and listeners below are attached each time.
       	convertView = mInflater.inflate(R.layout.following_child_item, null);
       	childHolder.mLine = (RelativeLayout)convertView.findViewById(R.id.foloowing_layout);
    	childHolder.mPosted_videos  = (CustomGallery)convertView.findViewById(R.id.posted_videos);
    	childHolder.mLiked_videos = (CustomGallery)convertView.findViewById(R.id.liked_videos);
       	mListViewModel = mUserModel.get(groupPosition);
       	ViewUtil.alignGalleryToLeft(mActivity,null, childHolder.mLiked_videos,mItemWidth,-mItemSpacing,0);
       	ViewUtil.alignGalleryToLeft(mActivity,null, childHolder.mPosted_videos,mItemWidth,-mItemSpacing,0);
       	
       	if(childHolder.mPosted_videos.getAdapter() == null)
    	{
    		// Adapter is looked up by the user id parsed as an int, so an id that is not numeric
    		// throws NumberFormatException here.
    		childHolder.mPosted_videos.setAdapter(mPostHashmap.get(Integer.parseInt(mListViewModel.getId())));
    	}
       	
    	// Two tags per gallery: the plain tag carries the user id used to find the adapter again,
    	// and the keyed tag carries the group position; the item listener reads both.
    	childHolder.mPosted_videos.setTag(Integer.parseInt(mListViewModel.getId()));
    	childHolder.mPosted_videos.setTag(R.id.group_position, groupPosition);
    	childHolder.mPosted_videos.setOnItemClickListener(listener);
    	
    	if(childHolder.mLiked_videos.getAdapter() == null)
    	{
    		childHolder.mLiked_videos.setAdapter(mLikeHashmap.get(Integer.parseInt(mListViewModel.getId())));
    	}
    	
    	childHolder.mLiked_videos.setTag(Integer.parseInt(mListViewModel.getId()));
    	childHolder.mLiked_videos.setTag(R.id.group_position, groupPosition);
    	childHolder.mLiked_videos.setOnItemClickListener(listener);

    	// Cleared after every child view is built.
    	refresh = false;
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return 1;
    }
    
    @Override
    public Object getGroup(int groupPosition)
    {
        return mUserModel.get(groupPosition);
    }
    @Override
    public int getGroupCount()
    {
        return mUserModel.size();
    }
    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }
    
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
    	final ViewHolder holder;
        // Only a new row inflates and looks up views; a recycled row reuses the holder from its
        // tag.
        if (convertView == null)
        {
        	convertView = mInflater.inflate(R.layout.following_group_item, null);
            holder = new ViewHolder();
            holder.mUsername = (TextView) convertView.findViewById(R.id.tv_following_username);
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_following_title);
            holder.mChoice = (ImageView) convertView.findViewById(R.id.chooseflag);
            holder.mChoice.setVisibility(View.VISIBLE);
            holder.mPhotoOfUser = (ImageView) convertView.findViewById(R.id.img_following_username);
            holder.mUnfollow = (Button) convertView.findViewById(R.id.btn_following_username);
            holder.mUnfollow.setText(ComMsg.UNFOLLOW);
            holder.mUnfollow.setVisibility(View.GONE);
            holder.mDay = (TextView) convertView.findViewById(R.id.tv_following_time);
            holder.mDay.setVisibility(View.VISIBLE);
            holder.mPostedTextView = (TextView)convertView.findViewById(R.id.tv_following_posted);
            holder.mLikedTextView =  (TextView)convertView.findViewById(R.id.tv_following_liked);
            
            // In the "Popular" list the activity date is hidden, though its layout space is kept.
            if(mTag != null && mTag.equals("Popular"))
            {
            	holder.mDay.setVisibility(View.INVISIBLE);
            }
            
            convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // A recycled row still shows the previous user's values, so the button, counts and icon
        // are reset before this user's data is applied.
        holder.mUnfollow.setText(ComMsg.UNFOLLOW);
        holder.mUnfollow.setVisibility(View.GONE);
        holder.mPostedTextView.setText(convertView.getContext().getString(R.string.user_posted)+" " + 0+" "+convertView.getContext().getString(R.string.time));
        holder.mLikedTextView.setText(convertView.getContext().getString(R.string.user_liked)+" " + 0+" "+convertView.getContext().getString(R.string.time));
        mListViewModel = mUserModel.get(groupPosition);
        if(isExpanded)
        {
        	holder.mChoice.setImageResource(R.drawable.btn_dropdown_activity_on_selected);
        }
        else
        {
        	holder.mChoice.setImageResource(R.drawable.btn_dropdown_activity);
        }
        BeanUtil.removeNUllOfJavaBean(mListViewModel);

        // With a non-empty relation map the button reads UNFOLLOW only if this user's id is a key;
        // with an empty map it always reads FOLLOW.
        if (mFollowRelation.size() > 0) {
            if (mFollowRelation.containsKey(mListViewModel.getId())) {
            	holder.mUnfollow.setText(ComMsg.UNFOLLOW);
            }else {
            	holder.mUnfollow.setText(ComMsg.FOLLOW);
            }
        }
        
        if (mFollowRelation.size() == 0) {
            	holder.mUnfollow.setText(ComMsg.FOLLOW);
        }
        
        if (mListViewModel.getId().equals(mLoginUserModel.getId())) {
        	holder.mUnfollow.setVisibility(View.GONE);
		}
        else
        {
        	holder.mUnfollow.setVisibility(View.VISIBLE);
        }
        
    	// Target size for the loader is computed from the worker's configured image width and
    	// height.
    	Point pt = BitmapUtil.getScaledSize(mImageWorker.getmImageWidth(), 
    			mImageWorker.getmImageWidth(), mImageWorker.getmImageHeight());
    	
        // The photo view is forced square, with both sides set to the worker's image width.
        holder.mPhotoOfUser.getLayoutParams().height =
        holder.mPhotoOfUser.getLayoutParams().width  = mImageWorker.getmImageWidth();
    	
    	if(StringUtil.hasLength(mListViewModel.getImgPathNormal()))
    	{
    		mImageWorker.loadImage(mListViewModel.getImgPathNormal(), holder.mPhotoOfUser, pt);
    	}else{
    		holder.mPhotoOfUser.setImageResource(R.drawable.photo_unknown_130x);
    	}
    	
    	holder.mTitle.setText(mListViewModel.getTitle());
    	holder.mUsername.setText(mListViewModel.getName());
    	// A user with no activity entry gets an empty model, so the date and counts below still
    	// have something to read.
    	mUserVideoModel = mUserHashMap.get(mListViewModel.getId());
    	
        if (mUserVideoModel == null) 
        {
        	mUserVideoModel = new UserVideoModel();
        }
        
        BeanUtil.removeNUllOfJavaBean(mUserVideoModel);

        // Shows whichever recent time compares later; on a tie the liked time wins.
        if (mUserVideoModel.getRecentLikedTime().compareTo(mUserVideoModel.getRecentPostTime()) >= 0) 
        {
        	holder.mDay.setText(StringUtil.paraseDate(mUserVideoModel.getRecentLikedTime(),true));
        }else 
        {
            holder.mDay.setText(StringUtil.paraseDate(mUserVideoModel.getRecentPostTime(),true));
        }
        
        holder.mPostedTextView.setText(convertView.getContext().getString(R.string.user_posted) + mUserVideoModel.getRecentPost()+convertView.getContext().getString(R.string.time));
        holder.mLikedTextView.setText(convertView.getContext().getString(R.string.user_liked) + mUserVideoModel.getRecentLiked()+convertView.getContext().getString(R.string.time));
        
        // The group position is stored on the button and the photo so the shared listeners can
        // find the user for this row.
        holder.mUnfollow.setTag(groupPosition);
        holder.mPhotoOfUser.setTag(groupPosition);
        // The touch listener reads the image to tint from this keyed tag.
        holder.mPhotoOfUser.setTag(R.id.iv_touch, holder.mPhotoOfUser);
        holder.mPhotoOfUser.setOnTouchListener(onTouchListener);
        
        holder.mPhotoOfUser.setOnClickListener(new View.OnClickListener() {
				@Override
			public void onClick(View v) {
				// The button text stands for the follow state: UNFOLLOW sends status 1 to the
				// profile screen, anything else sends 0. The screen starts with request code 11.
				int status = 0;
				if(holder.mUnfollow.getText().toString().equals(ComMsg.UNFOLLOW))
				{
    				status = 1;
    			}
				Intent i = new Intent();
				i.putExtra("follow_status", status);
				i.putExtra("user", mUserModel.get((Integer) v.getTag()));
				i.setClass(mActivity, ProfileActivity.class);
				mActivity.startActivityForResult(i,11);
			}
		});
        holder.mUnfollow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Taps that arrive while a request is still running are dropped.
				if(mIsFinish)
				{
					mIsFinish=false;
					
					Map<String, String> map = new HashMap<String, String>();
	            	
					map.put("user_id", mLoginUserModel.getId());
	            	mTempId = Integer.parseInt(v.getTag().toString());
	            	map.put("following_id", mUserModel.get(mTempId).getId());
					// The button's current text picks the request: UNFOLLOW deletes the relation,
					// otherwise a follow is posted. Both tasks capture the target user's id when
					// they are built.
					if (ComMsg.UNFOLLOW.equals(((Button)v).getText())) {
						UnfollowAsyncTask unfollowAsyncTask = new UnfollowAsyncTask(mUserModel.get(mTempId).getId());
						unfollowAsyncTask.execute(map);
					} else {
						FollowAsyncTask followAsyncTask = new FollowAsyncTask(mUserModel.get(mTempId).getId());
						followAsyncTask.execute(map);
					}
				}
				
			}
		});
        
        return convertView;
    }
    
    /**
     * Shared by every posted and liked gallery; it tells the two apart by the gallery's view id
     * and reads the user id and group position back from the gallery's tags.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
        	VideoModel mVideoModel = new VideoModel();
        	int userId;
        	int groupPosition= -1;
        	
        	if(parent.getId() == R.id.liked_videos)
        	{
        		userId = (Integer) parent.getTag();
        		groupPosition = (Integer) parent.getTag(R.id.group_position);
        		
        		// Position 0 is never opened, so only items from index 1 onward start a video.
        		if(position <= 0)  return;
            	
        		GalleryAdapter<VideoModel> likedGallery = mLikeHashmap.get(userId);
        		
        		// Guards against an index past the end; for example with 5 items, position 4 opens
        		// and position 5 returns.
        		if(likedGallery == null || likedGallery.getCount() - 1 < position)
        		{
        			return ;
        		}
        		
        		mVideoModel = (VideoModel) likedGallery.getItem(position);
        	}
        	
        	if(parent.getId() == R.id.posted_videos)
        	{
        		userId = (Integer) parent.getTag();
        		groupPosition = (Integer) parent.getTag(R.id.group_position);
        		
        		if(position <= 0)  return;
        		GalleryAdapter<VideoModel> postedGallery = mPostHashmap.get(userId);
        		
        		if(postedGallery == null || postedGallery.getCount() - 1 < position)
        		{
        			return ;
        		}
        		
        		mVideoModel = (VideoModel) postedGallery.getItem(position);
        	}

        	// A video opens only if one of the two galleries matched, which sets groupPosition,
        	// and the chosen item has a non-empty id.
        	if(groupPosition != -1 && StringUtil.hasLength(mVideoModel.getId()))
        	{
        		Intent i = new Intent();
        		i.putExtra("id",mVideoModel.getId());
    			i.putExtra("video", mVideoModel);
    			i.putExtra("finsih_tag",true);
    			i.setClass(mActivity, SelectVideoActivity.class);
    			mActivity.startActivity(i);
        	}
        }
	};
    
    /**
     * Sends the unfollow request off the UI thread, then on success drops the id from the relation
     * map so the next redraw shows FOLLOW.
     */
    private class UnfollowAsyncTask extends BaseAsyncTask {
    	private String id;
    	
    	public UnfollowAsyncTask(String id) {
			this.id = id;
		}

    	@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(mUserFollowingsUrl);
			return HttpRequest.delete(mUserFollowingsUrl, null, new Object[] { id });
		}
    	
		@Override
		protected void onPostExecute(HashMap<String, Object> map) {
			super.onFinish(mUserFollowingsUrl);
			// The guard is released whether or not the request succeeded, so the button can be
			// tapped again.
			mIsFinish=true;
			if ("success".equals(map.get("msg"))) {	
				mFollowRelation.remove(id);
    			notifyDataSetChanged();

			} 
		}
	}
    	
    /**
     * Sends the follow request, then on success adds a relation entry keyed by the id so the next
     * redraw shows UNFOLLOW.
     */
    private class FollowAsyncTask extends BaseAsyncTask {
    	private String id;
    	
    	public FollowAsyncTask(String id) {
			this.id = id;
		}

    	@Override
		protected HashMap<String, Object> doInBackground(Object... params) {
			super.onStart(mUserFollowingsUrl);
			return HttpRequest.postJson(mUserFollowingsUrl, null, id);
		}
    	
		@Override
		protected void onPostExecute(HashMap<String, Object> map) {
			super.onFinish(mUserFollowingsUrl);
			mIsFinish=true;
			if ("success".equals(map.get("msg"))) {	
				// Only the following id is filled in; the button logic checks only that the key
				// exists.
				mFollowRelationModel = new FollowRelationModel();
                mFollowRelationModel.setFollowingId(String.valueOf(id));
				mFollowRelation.put(mFollowRelationModel.getFollowingId(), mFollowRelationModel);
    			notifyDataSetChanged();

			} 
		}
    		
    }
    
    /**
     * Tints the pressed photo while a finger is down and clears the tint on release or cancel.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				((ImageView)(v.getTag(R.id.iv_touch))).setColorFilter(0x55000000);
				break;
			case MotionEvent.ACTION_UP:
				((ImageView)(v.getTag(R.id.iv_touch))).setColorFilter(0x00000000);
				break;
			case MotionEvent.ACTION_CANCEL:
				((ImageView)(v.getTag(R.id.iv_touch))).setColorFilter(0x00000000);
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the photo's click listener still
			// fires.
			return false;
		}
	};
    
    @Override
    public boolean hasStableIds()
    {
        return false;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Children must be selectable so taps reach the galleries in the child row.
        return true;
    }
}
