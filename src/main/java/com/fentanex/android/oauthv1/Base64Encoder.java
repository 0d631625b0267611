package com.fentanex.android.oauthv1;

import android.util.Base64;

/**
 * @desc Base64 for the OAuth signature: the standard alphabet with '=' padding and no line breaks.
 */
public class Base64Encoder {

	public static char[] encode(byte[] data) {
		// NO_WRAP keeps the result on one line, because a line break inside the signature would
		// split the Authorization header.
		return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
	}
}
