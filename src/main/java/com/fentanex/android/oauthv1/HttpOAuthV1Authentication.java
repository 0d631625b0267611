package com.fentanex.android.oauthv1;

import org.springframework.http.HttpAuthentication;

/**
 * Implementation of the OAuth V1 authentication.
 */
public class HttpOAuthV1Authentication extends HttpAuthentication {
	
	private OAuthV1 oAuth;

	// consturctor
	public HttpOAuthV1Authentication(OAuthV1 oAuth) {
		this.oAuth = oAuth;
	}
	
	/**
	 * Returns the header value in the format <code>[Type] [Authentication]</code>.
	 * @return the header value in the format <code>[Type] [Authentication]</code>.
	 */
	@Override
	public String getHeaderValue() {
		// The value is "OAuth " followed by the comma-joined parameter string stored on the
		// OAuthV1.
		return String.format("OAuth %s", oAuth.getAuthorizationHeader());
	}


	@Override
	public String toString() {
		String s = "";
		// Any RuntimeException while building the header, such as a null oAuth, gives an empty
		// string.
		try {
			s = String.format("Authorization: %s", getHeaderValue());
		} catch (RuntimeException e) {
			
		}
		return s;
	}


}
