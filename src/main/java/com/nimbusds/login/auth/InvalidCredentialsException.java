package com.nimbusds.login.auth;

/**
 * The submitted username or password is wrong.
 */
public class InvalidCredentialsException extends RuntimeException {

	public InvalidCredentialsException(final String message) {
		super(message);
	}
}
