/*
 * Stand-in for the LinkedIn OAuth 1 connector: no served spring-social-linkedin release has the
 * OAuth 1 API the app calls, so this small replacement is written from the app's callers on
 * spring-social-core's OAuth 1 classes.
 */
package org.springframework.social.linkedin.connect;

import org.springframework.social.connect.support.OAuth1ConnectionFactory;
import org.springframework.social.linkedin.api.LinkedIn;

/**
 * Creates LinkedIn connections (provider id "linkedin") through the OAuth 1.0a dance.
 */
public class LinkedInConnectionFactory extends OAuth1ConnectionFactory<LinkedIn> {

	public LinkedInConnectionFactory(String consumerKey, String consumerSecret) {
		super("linkedin", new LinkedInServiceProvider(consumerKey, consumerSecret), new LinkedInAdapter());
	}
}
