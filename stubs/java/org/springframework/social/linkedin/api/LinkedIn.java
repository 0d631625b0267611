/*
 * Stand-in for the LinkedIn OAuth 1 connector: no served spring-social-linkedin release has the
 * OAuth 1 API the app calls, so this small replacement is written from the app's callers on
 * spring-social-core's OAuth 1 classes.
 */
package org.springframework.social.linkedin.api;

import org.springframework.web.client.RestOperations;

/**
 * The LinkedIn REST API (JSON) as the app uses it: the signed-in member's profile and shares.
 */
public interface LinkedIn {

	/**
	 * The profile of the member who authorized the connection.
	 */
	LinkedInProfile getUserProfile();

	/**
	 * Shares a comment visible to anyone.
	 */
	void share(String comment);

	/**
	 * The signed RestTemplate, e.g. to download the member's picture.
	 */
	RestOperations restOperations();
}
