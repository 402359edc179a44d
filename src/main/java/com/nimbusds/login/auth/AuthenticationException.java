package com.nimbusds.login.auth;

/**
 * The end-user couldn't be authenticated or resolved, e.g. the identity
 * service failed or has no account for the user.
 */
public class AuthenticationException extends Exception {

	public AuthenticationException(final String message) {
		super(message);
	}

	public AuthenticationException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
