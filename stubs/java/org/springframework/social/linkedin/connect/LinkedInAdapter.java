/*
 * Stand-in for the LinkedIn OAuth 1 connector: no served spring-social-linkedin release has the
 * OAuth 1 API the app calls, so this small replacement is written from the app's callers on
 * spring-social-core's OAuth 1 classes.
 */
package org.springframework.social.linkedin.connect;

import org.springframework.social.connect.ApiAdapter;
import org.springframework.social.connect.ConnectionValues;
import org.springframework.social.connect.UserProfile;
import org.springframework.social.connect.UserProfileBuilder;
import org.springframework.social.linkedin.api.LinkedIn;
import org.springframework.social.linkedin.api.LinkedInProfile;
import org.springframework.web.client.RestClientException;

/**
 * Maps the LinkedIn API onto spring-social's connection model.
 */
public class LinkedInAdapter implements ApiAdapter<LinkedIn> {

	public boolean test(LinkedIn linkedIn) {
		try {
			linkedIn.getUserProfile();
			return true;
		} catch (RestClientException e) {
			return false;
		}
	}

	public void setConnectionValues(LinkedIn linkedIn, ConnectionValues values) {
		LinkedInProfile profile = linkedIn.getUserProfile();
		values.setProviderUserId(profile.getId());
		values.setDisplayName(profile.getFirstName() + " " + profile.getLastName());
		values.setProfileUrl(profile.getPublicProfileUrl());
		values.setImageUrl(profile.getPictureUrl());
	}

	public UserProfile fetchUserProfile(LinkedIn linkedIn) {
		LinkedInProfile profile = linkedIn.getUserProfile();
		return new UserProfileBuilder().setName(profile.getFirstName() + " " + profile.getLastName())
				.setFirstName(profile.getFirstName()).setLastName(profile.getLastName()).build();
	}

	public void updateStatus(LinkedIn linkedIn, String message) {
		linkedIn.share(message);
	}
}
