package com.fentanex.android.constant;

/**
 * All constant or enum variable need to be defined
 */
public class Constant {
	
	// the ID of Activity Result
	public static int ACTIVITY_RESULT_CODE = 0;
	
	/**
     * Permissions requested from Facebook.
     */
	 public static final String[] FACEBOOK_PERMISSION = new String[] {
         "offline_access",
         "publish_stream",  
         "user_photos",  
         "publish_checkins",  
         "photo_upload"  }; 
}
