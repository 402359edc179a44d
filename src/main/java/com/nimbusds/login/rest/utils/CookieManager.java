package com.nimbusds.login.rest.utils;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads and writes the browser cookies of the login application, scoped
 * to its context path.
 */
public final class CookieManager {


	/**
	 * Returns the value of a request cookie.
	 *
	 * @param request The HTTP request.
	 * @param name    The cookie name.
	 *
	 * @return The cookie value, {@code null} if there is none.
	 */
	public static String getCookie(final HttpServletRequest request, final String name) {

		if (request.getCookies() == null) {
			return null;
		}
		for (Cookie cookie : request.getCookies()) {
			if (cookie.getName().equals(name)) {
				return cookie.getValue();
			}
		}
		return null;
	}


	/**
	 * Sets a cookie.
	 *
	 * @param name          The cookie name.
	 * @param value         The cookie value.
	 * @param request       The HTTP request.
	 * @param response      The HTTP response.
	 * @param httpOnly      Whether to hide the cookie from scripts.
	 * @param maxAgeSeconds The cookie lifetime, 0 to remove it.
	 */
	public static void addCookie(final String name,
				     final String value,
				     final HttpServletRequest request,
				     final HttpServletResponse response,
				     final boolean httpOnly,
				     final int maxAgeSeconds) {

		Cookie cookie = new Cookie(name, value);
		cookie.setPath(StringUtils.defaultIfEmpty(request.getContextPath(), "/"));
		cookie.setHttpOnly(httpOnly);
		cookie.setSecure(request.isSecure());
		cookie.setMaxAge(maxAgeSeconds);
		response.addCookie(cookie);
	}


	/**
	 * Removes a cookie.
	 *
	 * @param name     The cookie name.
	 * @param request  The HTTP request.
	 * @param response The HTTP response.
	 */
	public static void removeCookie(final String name,
					final HttpServletRequest request,
					final HttpServletResponse response) {

		addCookie(name, "", request, response, true, 0);
	}


	private CookieManager() {
	}
}
