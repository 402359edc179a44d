/*
 * Maps a Spring Security OAuth2 login to a local User without any lookup. Only an
 * OAuth2AuthenticationToken is accepted. An OpenID Connect principal yields a user built from its
 * ID token claims, and its id combines the client registration id with the upstream subject
 * through subjectPrefix. Any other principal gets a fixed demo account in demo mode and is
 * rejected otherwise.
 */
package com.nimbusds.login.spi.impl;

import com.nimbusds.login.auth.AuthenticationException;
import com.nimbusds.login.config.ApplicationProperties;
import com.nimbusds.login.domain.User;
import com.nimbusds.login.spi.FederatedSubjectResolver;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;

public class ExampleSubjectResolver implements FederatedSubjectResolver {

	private final ApplicationProperties config;

	public ExampleSubjectResolver(ApplicationProperties config) {

		this.config = config;
	}

	@Override
	public User resolve(Authentication authentication) throws AuthenticationException {

		// A null or non-OAuth2 authentication fails the instanceof test and is rejected; the bound
		// oauthToken supplies the registration id below.
		if (! (authentication instanceof OAuth2AuthenticationToken oauthToken)) {
			throw new AuthenticationException("Unsupported federated authentication.");
		}

		// Only OIDC principals carry a subject and standard claims; plain OAuth2 principals take
		// the else branch.
		if (authentication.getPrincipal() instanceof OidcUser oidcUser) {

			// Example custom subject mapping for upstream OpenID Connect authentication
			String provider = oauthToken.getAuthorizedClientRegistrationId();

			User u = new User();
			u.setId(subjectPrefix(provider, oidcUser.getSubject()));
			u.setName(oidcUser.getFullName());
			// Username and email both come from the email claim, so both are null when the
			// upstream token has no email.
			u.setUsername(oidcUser.getEmail());
			u.setEmail(oidcUser.getEmail());
			return u;
		} else {
			// Without demo mode a non-OIDC principal has no mapping and authentication fails.
			if (config.isDemoMode()) {
				// In demo mode any other federated authentication is mapped to Alice.
				// Use only for demo and testing!
				User u = new User();
				u.setId("alice");
				u.setName("Alice [federated]");
				u.setEmail("alice@wonderland.org");
				u.setUsername("alice");
				return u;
			} else {
				throw new AuthenticationException("User not found.");
			}
		}
	}
}
