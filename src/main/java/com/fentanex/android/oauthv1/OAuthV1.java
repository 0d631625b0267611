package com.fentanex.android.oauthv1;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @desc OAuth 1.0a credentials of one request: the consumer pair, the user's access token pair
 *       and, once OAuthUtils has signed the request, the Authorization header value.
 */
public class OAuthV1 {
	private String oauthConsumerKey;
	private String oauthConsumerSecret;
	private String oauthToken;
	/**
	 * Together with the consumer secret, this forms the HMAC-SHA1 key of OAuth 1.0a.
	 */
	private String oauthTokenSecret;
	/**
	 * Null until OAuthUtils has signed a request.
	 */
	private String authorizationHeader;

	public OAuthV1(String consumerKey, String consumerSecret) {
		this.oauthConsumerKey = consumerKey;
		this.oauthConsumerSecret = consumerSecret;
	}

	/**
	 * The protocol parameters to sign, with a new nonce and timestamp. The list is new on each
	 * call and mutable: OAuthUtils adds the query pairs to it and sorts it. A null token (before
	 * login) is signed as an empty value.
	 */
	public List<NameValuePair> getTokenParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oauth_consumer_key", oauthConsumerKey));
		// 32 hex digits: a random UUID without its four dashes, new on each call.
		params.add(new BasicNameValuePair("oauth_nonce",
				UUID.randomUUID().toString().replace("-", "")));
		params.add(new BasicNameValuePair("oauth_signature_method", "HMAC-SHA1"));
		// Seconds since the epoch, not milliseconds, as OAuth 1.0 expects.
		params.add(new BasicNameValuePair("oauth_timestamp",
				String.valueOf(System.currentTimeMillis() / 1000)));
		params.add(new BasicNameValuePair("oauth_token", oauthToken));
		// Names are added in sorted order, but OAuthUtils still sorts after appending the query
		// pairs.
		params.add(new BasicNameValuePair("oauth_version", "1.0"));
		return params;
	}

	public String getOauthConsumerSecret() {
		return oauthConsumerSecret;
	}

	public void setOauthToken(String oauthToken) {
		this.oauthToken = oauthToken;
	}

	public String getOauthTokenSecret() {
		return oauthTokenSecret;
	}

	public void setOauthTokenSecret(String oauthTokenSecret) {
		this.oauthTokenSecret = oauthTokenSecret;
	}

	public String getAuthorizationHeader() {
		return authorizationHeader;
	}

	public void setAuthorizationHeader(String authorizationHeader) {
		this.authorizationHeader = authorizationHeader;
	}
}
