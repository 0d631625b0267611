/*
 * Helpers for the recording screen of one Activity. They run the opening split animation, create
 * the thumbnail image cache on demand, and build a timestamped output path for recordings. Paths
 * are held in fields: getVideoThumbsPath is set only after the cache has been initialised, and
 * getRecordVideoPath only after setRecordVidePath.
 */
package com.fentanex.android.util;

import android.app.Activity;
import android.media.MediaRecorder;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentanex.android.R;
import com.fentanex.android.cache.DiskLruCache;
import com.fentanex.android.cache.ImageCache;
import com.fentanex.android.constant.ComMsg;

import java.io.File;

public class RecordUtil
{
    private Activity mContext;

    /**
     * This is the cover layout that the animation listener hides; it is assigned in initAnimation.
     */
    private FrameLayout before_record;

    private ImageCache mImageCache;

    private static final String UPLOAD__VIDEO_DIR = ComMsg.AVADIODATA_V + "/";

    private String mRecordVideoPath, UPLOAD_VIDEO_THUMBNAIL;

    public RecordUtil(Activity mContext)
    {
        this.mContext = mContext;
    };

    /**
     * The same listener is shared by both animation sets, so the cover is hidden as soon as either
     * one ends.
     */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener()
    {

        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            before_record.setVisibility(View.GONE);
        }

    };

    public void initAnimation()
    {
        before_record = (FrameLayout) mContext.findViewById(R.id.before_record);
        ImageView up = (ImageView) mContext.findViewById(R.id.up_view);
        ImageView down = (ImageView) mContext.findViewById(R.id.down_view);

        // Each half covers 5/8 of the screen height, so the top and bottom halves overlap in the
        // middle while at rest.
        FrameLayout.LayoutParams mFLayoutParams = new FrameLayout.LayoutParams(ViewUtil.getScreenWidth(mContext), ViewUtil.getScreenHeight(mContext) * 5 / 8, Gravity.TOP);
        up.setLayoutParams(mFLayoutParams);

        FrameLayout.LayoutParams mFLayoutParams1 = new FrameLayout.LayoutParams(ViewUtil.getScreenWidth(mContext), ViewUtil.getScreenHeight(mContext) * 5 / 8, Gravity.BOTTOM);
        down.setLayoutParams(mFLayoutParams1);

        AnimationSet upAnimationSet = ViewUtil.getUpAnimationSet();
        AnimationSet downAnimationSet = ViewUtil.getDownAnimationSet();

        up.startAnimation(upAnimationSet);
        down.startAnimation(downAnimationSet);

        // Listeners are attached after startAnimation; this still works because the end callback
        // fires later, during drawing.
        upAnimationSet.setAnimationListener(mAnimationListener);
        downAnimationSet.setAnimationListener(mAnimationListener);
    }

    public void initImageCache()
    {
        // The memory cache is switched off, so thumbnails are kept only on disk, even though a
        // size is still computed.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("video_thumbs", false);
        // getMemoryClass returns bytes: a fifth or a quarter of the app's memory class.
        cacheParams.memCacheSize = SystemUtil.getMemoryClass(mContext);
        cacheParams.memoryCacheEnabled = false;

        mImageCache = ImageCache.findOrCreateCache(mContext, cacheParams);
        // Stores the disk directory that backs the "video_thumbs" cache; getVideoThumbsPath
        // returns this value.
        UPLOAD_VIDEO_THUMBNAIL = DiskLruCache.getDiskCacheDir("video_thumbs").getAbsolutePath();
    }

    /**
     * Creates the cache on the first call. Later calls reuse it, and the thumbnail path is filled
     * in as a side effect.
     */
    public ImageCache getImageCache()
    {
        if(mImageCache == null){
            initImageCache();
        }
        return mImageCache;
    }

    public String getVideoThumbsPath()
    {
        return UPLOAD_VIDEO_THUMBNAIL; 
    }
    
    /**
     * Pads single digits to two characters, so 7 becomes "07" while 12 stays "12".
     */
    public String timeFormat(int time)
    {

        if (time / 10 == 0)
        {
            return "0" + time;
        }
        else
            return time + "";
    }

    /**
     * Chooses ".3gp" for THREE_GPP and ".mp4" for any other format. The file name is a fixed
     * prefix plus the timestamp from getRecordTime, so two calls in the same second produce the
     * same path.
     */
    public void setRecordVidePath(int outPutFileFormat)
    {

        if (outPutFileFormat == MediaRecorder.OutputFormat.THREE_GPP)
        {
            mRecordVideoPath = UPLOAD__VIDEO_DIR + "Fentanex" + SystemUtil.getRecordTime() + ".3gp";
        }
        else
            mRecordVideoPath = UPLOAD__VIDEO_DIR + "Fentanex" + SystemUtil.getRecordTime() + ".mp4";

        // Makes sure the output directory exists before the recorder writes to the path.
        new File(ComMsg.AVADIODATA_V).mkdirs();
        new File(mRecordVideoPath);

    }

    public String getRecordVideoPath()
    {
        return mRecordVideoPath;
    }

}
