/*
 * Holds content URIs for customer, address, rental, payment, video, comment and import data, all
 * under the single authority com.android.fentanex and each parsed once when the class loads.
 * Implementing BaseColumns lets callers reach the _ID and _COUNT column names through this class.
 */
package com.fentanex.android.model;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Customer data from SQLite
 */
public final class CustomerModel implements BaseColumns {
	
	//Databse Uniform Resouce Identifier
	public static final Uri CONENT_URI_CUSTOMER = 
            Uri.parse("content://com.android.fentanex/customer");
	
	/**
	 * Adds one more fixed path segment to the customer URI, so it is a separate address, not an id
	 * appended at run time.
	 */
	public static final Uri CONENT_URI_CUSTOMER_ID =
			Uri.parse("content://com.android.fentanex/customer/customer_id");
	
	public static final Uri CONENT_URI_ADDRESS =
			Uri.parse("content://com.android.fentanex/address");
	
	public static final Uri CONENT_URI_RENTAL =
			Uri.parse("content://com.android.fentanex/rental");
	
	public static final Uri CONENT_URI_PAYMENT =
			Uri.parse("content://com.android.fentanex/payment");
	
	public static final Uri CONENT_URI_VIDEO =
			Uri.parse("content://com.android.fentanex/Video");
	
    public static final Uri CONENT_URI_PAYMENT_VIEW =
			Uri.parse("content://com.android.fentanex/PaymentView");
    
    public static final Uri CONENT_URI_RENTAL_VIEW =
			Uri.parse("content://com.android.fentanex/RentalView");

    public static final Uri CONENT_URI_CUSTOMER_VIEW =
			Uri.parse("content://com.android.fentanex/CustomerView");
    
    public static final Uri CONENT_URI_STOTE_VIEW =
			Uri.parse("content://com.android.fentanex/StoreView");

    public static final Uri CONENT_URI_COMMENT =
			Uri.parse("content://com.android.fentanex/comment");

    public static final Uri CONENT_URI_VOTEVIEW =
			Uri.parse("content://com.android.fentanex/VoteView");
    
    public static final Uri CONENT_URI_DATAIMPORT =
			Uri.parse("content://com.android.fentanex/DATA");

    /**
     * Private, so no instance is ever made and callers use only the static fields.
     */
    private CustomerModel() {}
}
