/*
 * Stand-in for the LinkedIn OAuth 1 connector: no served spring-social-linkedin release has the
 * OAuth 1 API the app calls, so this small replacement is written from the app's callers on
 * spring-social-core's OAuth 1 classes.
 */
package org.springframework.social.linkedin.connect;

import org.springframework.social.linkedin.api.LinkedIn;
import org.springframework.social.linkedin.api.impl.LinkedInTemplate;
import org.springframework.social.oauth1.AbstractOAuth1ServiceProvider;
import org.springframework.social.oauth1.OAuth1Template;

/**
 * LinkedIn's OAuth 1.0a endpoints and the API bound to an access token.
 */
public class LinkedInServiceProvider extends AbstractOAuth1ServiceProvider<LinkedIn> {

	public LinkedInServiceProvider(String consumerKey, String consumerSecret) {
		super(consumerKey, consumerSecret, new OAuth1Template(consumerKey, consumerSecret,
				"https://api.linkedin.com/uas/oauth/requestToken",
				"https://www.linkedin.com/uas/oauth/authorize",
				"https://api.linkedin.com/uas/oauth/accessToken"));
	}

	public LinkedIn getApi(String accessToken, String secret) {
		return new LinkedInTemplate(getConsumerKey(), getConsumerSecret(), accessToken, secret);
	}
}
