/*
 * Stand-in for the LinkedIn OAuth 1 connector: no served spring-social-linkedin release has the
 * OAuth 1 API the app calls, so this small replacement is written from the app's callers on
 * spring-social-core's OAuth 1 classes.
 */
package org.springframework.social.linkedin.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A member profile as LinkedIn returns it in JSON format.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkedInProfile {

	@JsonProperty
	private String id;

	@JsonProperty
	private String firstName;

	@JsonProperty
	private String lastName;

	@JsonProperty
	private String pictureUrl;

	@JsonProperty
	private String publicProfileUrl;

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getPublicProfileUrl() {
		return publicProfileUrl;
	}
}
