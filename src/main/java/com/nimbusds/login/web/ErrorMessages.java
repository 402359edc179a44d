package com.nimbusds.login.web;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes error messages as a path segment of the {@code /err/{msg}} page.
 */
public final class ErrorMessages {


	/**
	 * The message shown for a missing one.
	 */
	private static final String UNKNOWN_ERROR = "Unknown error";


	/**
	 * Encodes an error message as URL-safe Base64 of its UTF-8 text.
	 *
	 * @param message The error message, {@code null} for an unknown error.
	 *
	 * @return The path segment.
	 */
	public static String encode(final String message) {

		String text = message != null ? message : UNKNOWN_ERROR;
		return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}


	/**
	 * Decodes a path segment made by {@link #encode}.
	 *
	 * @param encoded The path segment.
	 *
	 * @return The error message.
	 */
	public static String decode(final String encoded) {

		return new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
	}


	private ErrorMessages() {
	}
}
