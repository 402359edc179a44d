package com.nimbusds.login.domain;

import java.util.Map;

/**
 * A successful authentication: the user and the identity service's
 * response.
 */
public class AuthenticationResult {

	private final User user;

	private final Map<String, Object> details;

	/**
	 * @param user    The authenticated user.
	 * @param details The identity service's response, e.g. the LdapAuth
	 *                JSON-RPC response.
	 */
	public AuthenticationResult(final User user, final Map<String, Object> details) {
		this.user = user;
		this.details = details;
	}

	public User getUser() {
		return user;
	}

	public Map<String, Object> getDetails() {
		return details;
	}
}
