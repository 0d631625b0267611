/*
 * Stand-in for the LinkedIn OAuth 1 connector: no served spring-social-linkedin release has the
 * OAuth 1 API the app calls, so this small replacement is written from the app's callers on
 * spring-social-core's OAuth 1 classes.
 */
package org.springframework.social.linkedin.api.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.social.linkedin.api.LinkedIn;
import org.springframework.social.linkedin.api.LinkedInProfile;
import org.springframework.social.oauth1.AbstractOAuth1ApiBinding;
import org.springframework.web.client.RestOperations;

/**
 * LinkedIn API binding: every request is signed with the member's OAuth 1 access token.
 */
public class LinkedInTemplate extends AbstractOAuth1ApiBinding implements LinkedIn {

	private static final String PEOPLE_URL = "https://api.linkedin.com/v1/people/~";

	public LinkedInTemplate(String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret) {
		super(consumerKey, consumerSecret, accessToken, accessTokenSecret);
	}

	public LinkedInProfile getUserProfile() {
		return getRestTemplate().getForObject(PEOPLE_URL + ":(id,first-name,last-name,picture-url,public-profile-url)?format=json",
				LinkedInProfile.class);
	}

	public void share(String comment) {
		Map<String, Object> share = new HashMap<String, Object>();
		share.put("comment", comment);
		share.put("visibility", Collections.singletonMap("code", "anyone"));
		// LinkedIn reads a JSON body only when x-li-format says so
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.set("x-li-format", "json");
		getRestTemplate().postForLocation(PEOPLE_URL + "/shares", new HttpEntity<Map<String, Object>>(share, headers));
	}

	public RestOperations restOperations() {
		return getRestTemplate();
	}
}
