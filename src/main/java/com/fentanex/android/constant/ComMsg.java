package com.fentanex.android.constant;

import android.os.Environment;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.util.FileUtil;

import java.util.HashMap;

/**
 * Common shared static values
 */
public class ComMsg {
	
	// the HashMap to store thumbnail of videos
	public static HashMap<Integer, String> mVideoThumbs;

	// the bottombar of Tab height
	public static int HOME_BOTTOM_BAR_HEIGHT;

	// Group of video ID
	public static int VIDEO_GROUP_CHILD_ID = 0;
	
	// Group of people ID
	public static int PEOPLE_GROUP_CHILD_ID = 0;
	
	// the string of follow
	public static final String FOLLOW = 
			FentanexApplication.getInstance().getString(R.string.follow);
	
	// the string of unfollow
	public static final String UNFOLLOW =
			FentanexApplication.getInstance().getString(R.string.unfollow);

	// the string of Home
	public static final String HOME =
			FentanexApplication.getInstance().getString(R.string.home);

	// the string of Setting
	public static final String SETTING =
			FentanexApplication.getInstance().getString(R.string.setting);
	
	// maximum number of selectable items
	public static int MAX_SELECT_COUNT = 20;
	
	// the Class Name
	public static String REQUEST_CLASS_NAME = "class";
	
	// Thumbnails Height
	public static int CATCH_THUMBNAILS_HEIGHT ;
	
	// Thumbnails Width
	public static int CATCH_THUMBNAILS_WIDTH;
	
	// SD card Path
	public static final String SDCARD_DIR 
	= FileUtil.getDiskDir(FentanexApplication.getInstance().getApplicationContext(), Environment.DIRECTORY_DCIM);
	
	// Data Fentanex Fentanex/videos/
	public static final String AVADIODATA_V 
	= SDCARD_DIR  +  "/" + "Fentanex" +  "/" + "videos";
	
	// Data Fentanex Fentanex/
	public static final String AVADIODATA_P 
	= FileUtil.getDiskDir(FentanexApplication.getInstance().getApplicationContext(),Environment.DIRECTORY_PICTURES)  
	+  "/" + "Fentanex";
	
	// Register Picture Data Directory
	public static final String REGISTER_PICTURE_DIR
	= AVADIODATA_P + "/" + "userimage.jpg";
	
	// whether to warn about the network
	public static boolean isNetWorkWaring = true;
	
	// the network state
	public static boolean isNetWorkEnable = true;
}
