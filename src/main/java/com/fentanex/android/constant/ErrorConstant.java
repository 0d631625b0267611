package com.fentanex.android.constant;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;

/**
 * Error message
 */
public class ErrorConstant {
	
	// the string of  successful display
	public static final String HANDLE_SUCCESS = 
			FentanexApplication.getInstance().getString(R.string.process_success);
	
	// the string of failure display
	public static final String HANDLE_FAIL = 
			FentanexApplication.getInstance().getString(R.string.process_fail);
	
	// the string of successful update
	public static final String UPDATE_SUCCESS =
			FentanexApplication.getInstance().getString(R.string.update_success);
	
	// the string of failed update
	public static final String UPDATE_FAIL = 
			FentanexApplication.getInstance().getString(R.string.update_fail);
	
	// the string of no data
		public static final String NO_DATA = 
				FentanexApplication.getInstance().getString(R.string.no_data);
	
	// the string of length
	public static final String LENGTH = 
			FentanexApplication.getInstance().getString(R.string.length);
	
	// the String of Image size 
	public static final String IMAGE_SIZE = 
			FentanexApplication.getInstance().getString(R.string.image_size);
	
	// the string of slogan length
	public static final String SLOGAN_LEN =
			FentanexApplication.getInstance().getString(R.string.slogan_len);
	
	//  the upload video success promote
	public static final String UPLOAD_COMPLETE =
			FentanexApplication.getInstance().getString(R.string.upload_complete);
	
	//  the upload video start promote
	public static final String UPLOAD_STARTED =
			FentanexApplication.getInstance().getString(R.string.upload_started);
	
	//  the upload video failure promote
		public static final String UPLOAD_FAIL =
				FentanexApplication.getInstance().getString(R.string.upload_fail);
	
	// email and password require
	public static final String EMAIL_PWD_REQUIRED =
			FentanexApplication.getInstance().getString(R.string.login_email_pwd_require); 
	
	// comment or emoticon require
		public static final String COMMENT_EMOTICON_REQUIRED = 
				FentanexApplication.getInstance().getString(R.string.comment_emoticon_required);
	
	// email require
	public static final String EMAIL_REQUIRED =
			FentanexApplication.getInstance().getString(R.string.login_email_require);
	
	// email format
	public static final String EMAIL_FORMAT =
			FentanexApplication.getInstance().getString(R.string.email_format);
	
	// email length
		public static final String EMAIL_FORMAT_LENGTH =
				FentanexApplication.getInstance().getString(R.string.email_format_length);
	
	// password require 
	public static final String PWD_REQUIRED =
			FentanexApplication.getInstance().getString(R.string.login_pwd_require); 
	
	// the string of website format
		public static final String WEBSITE_FORMAT = 
				FentanexApplication.getInstance().getString(R.string.website_format);
		
		// the string of phone format
		public static final String PHONE_FORMAT = 
				FentanexApplication.getInstance().getString(R.string.phone_format);
		
		// the string of invalid image
		public static final String IMAGE_FORMAT = 
				FentanexApplication.getInstance().getString(R.string.invalid_image);
	
	// the comment video require
	public static final String VIDEO_CONTENT_TEXT = 
			FentanexApplication.getInstance().getString(R.string.video_comment_content);
	
	
	// Careful with your nick name.
	public static final String NICK_NAME_LEN =
			FentanexApplication.getInstance().getString(R.string.nick_name_len) ;
	
	// Careful with your first name.
	public static final String FIRST_NAME_LEN =
			FentanexApplication.getInstance().getString(R.string.first_name_len) ;
	
	// Careful with your last name.
	public static final String LAST_NAME_LEN =
			FentanexApplication.getInstance().getString(R.string.last_name_len) ;
	
	// Careful with your password.
	public static final String PWD_FORMAT =
			FentanexApplication.getInstance().getString(R.string.pwd_format) ;
	
	// Careful with your bio
	public static final String BIO_LEN =
			FentanexApplication.getInstance().getString(R.string.bio_len) ;
	
	// the string of Title length
	public static final String TITLE_LEN =
			FentanexApplication.getInstance().getString(R.string.title_len) ;
	
	// the string of Composer length
	public static final String COMPOSER_LEN =
			FentanexApplication.getInstance().getString(R.string.composer_len) ;
	
	// the string of Description length
	public static final String DESCRIPTION_LEN =
			FentanexApplication.getInstance().getString(R.string.description_len) ;
	
	// the string of Content length
	public static final String CONTENT_LEN =
			FentanexApplication.getInstance().getString(R.string.content_len) ;
	
	// the string of Comment length
	public static final String COMMENT_LEN =
			FentanexApplication.getInstance().getString(R.string.comment_len) ;
	
	// the String of composer format
	public static final String COMPOSER_FORMAT = 
			FentanexApplication.getInstance().getString(R.string.composer_format);
	
	// Not exist project or Project timeout.
	public static final String TIMEOUT =
			FentanexApplication.getInstance().getString(R.string.timeout) ;
	
	// No permit user's operation.
	public static final String ACCESS_REFUSED =			
			FentanexApplication.getInstance().getString(R.string.access_refused) ;
	
	// No login / login status overdue.
	public static final String AUTHENTICATED_NOT =
			FentanexApplication.getInstance().getString(R.string.authenticated_not) ;
}
