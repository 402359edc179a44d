package com.nimbusds.login.web;

import com.nimbusds.login.rest.utils.SessionCookieManager;
import com.nimbusds.login.service.C2idAuthService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.ui.Model;

/**
 * Dispatches an authorisation response from the Connect2id server to the
 * login app web page, which is determined by the response type.
 *
 * <p>Dispatch works as follows:
 *
 * <ul>
 *     <li>If the type is 'auth', return the redirection URI for the subject
 *         authentication template.
 *     <li>If the type is 'consent', return the redirection URI
 *         for the scope consent template.
 *     <li>If the type is 'response', display the authorisation response
 *         accordingly:
 *         <ul>
 *             <li>If the response mode is 'query', 'fragment', 'query.jwt',
 *             'fragment.jwt', redirect to the redirection URI with the
 *             corresponding authorisation response parameters.
 *             <li>If the response mode is 'form_post' or 'form_post.jwt',
 *             display the formPost template to pass the authorisation
 *             response parameters with the redirection URI.
 *             <li>Otherwise redirect to the error page.
 *         </ul>
 *     <li>Any other type, or a missing response, redirects to the error
 *         page.
 * </ul>
 */
@Component
public class AuthzResponseDispatcher {

	private final Logger logger = LoggerFactory.getLogger(AuthzResponseDispatcher.class);

	private final C2idAuthService authService;

	private final SessionCookieManager sessionCookieManager;


	/**
	 * Creates a new authorisation response dispatcher.
	 */
	public AuthzResponseDispatcher(final C2idAuthService authService,
				       final SessionCookieManager sessionCookieManager) {
		this.authService = authService;
		this.sessionCookieManager = sessionCookieManager;
	}


	/**
	 * Dispatches an authorisation response.
	 *
	 * @param authzResponse         The authorisation response, may be
	 *                              null.
	 * @param httpRequest           The HTTP request.
	 * @param httpResponse          The HTTP response.
	 * @param uiModel               The UI model.
	 *
	 * @return The login app web page or redirection.
	 */
	public String dispatch(final Map<String,Object> authzResponse,
			       final HttpServletRequest httpRequest,
			       final HttpServletResponse httpResponse,
			       final Model uiModel) {

		// All responses must have a type
		String type = authzResponse != null ? (String) authzResponse.get("type") : null;

		logger.debug("Received '{}' message: {}", type, authzResponse);

		if ("auth".equals(type)) {
			// Server-side authentication flow

			updateSessionIdCookie(authzResponse, httpRequest, httpResponse);

			// Keep the authentication prompt in the HTTP session for the login page
			httpRequest.getSession().setAttribute("c2idAuthPrompt", authzResponse);
			// The sid is URL-encoded because it becomes a query value. The query string saved in
			// the session is appended after it, e.g. sid "a b" with saved "client_id=x" gives
			// "authSessionId=a+b&client_id=x".
			return "redirect:/login?authSessionId=" + urlEncode((String) authzResponse.get("sid")) + originalQuerySuffix(httpRequest);

		} else if ("consent".equals(type)) {
			// Consent prompt triggered

			updateSessionIdCookie(authzResponse, httpRequest, httpResponse);

			// Keep the consent prompt in the HTTP session for the consent page
			httpRequest.getSession().setAttribute("c2idAuthzResponse", authzResponse);
			return "redirect:/consent?authSessionId=" + urlEncode((String) authzResponse.get("sid")) + originalQuerySuffix(httpRequest);

		} else if ("response".equals(type)) {
			// Redirect to the client or post the authorisation response via a form

			updateSessionIdCookie(authzResponse, httpRequest, httpResponse);

			Map<String,Object> parameters = (Map<String,Object>) authzResponse.get("parameters");

			String mode = (String)authzResponse.get("mode");
			// The redirect and form post modes both need the parameters map. Without it, or for
			// any other mode, the flow ends on the error page.
			if (parameters != null && ("query".equals(mode) || "fragment".equals(mode) || "query.jwt".equals(mode) || "fragment.jwt".equals(mode))) {
				// Redirect to client RU

				logger.debug("Redirection URI: {}", parameters.get("uri"));
				// For these modes the "uri" parameter already holds the full client redirection
				// URI with the response parameters.
				return "redirect:" + parameters.get("uri");

			} else if (parameters != null && ("form_post".equals(mode) || "form_post.jwt".equals(mode))) {
				// FORM POST via template

				uiModel.addAttribute("uri", parameters.get("uri"));
				uiModel.addAttribute("form", parameters.get("form"));
				return "formPost";

			} else {
				// Shows the server's error_description, which may be null, on the error page.
				return "redirect:/err/" + ErrorMessages.encode((String) authzResponse.get("error_description"));
			}
		}
		// Unknown type
		return "redirect:/err/" + ErrorMessages.encode((String) (authzResponse != null ? authzResponse.get("error_description") : null));
	}

	/**
	 * Returns "" when no query string was saved. Otherwise it returns the saved query string
	 * prefixed with '&', ready to follow the authSessionId parameter.
	 */
	private String originalQuerySuffix(final HttpServletRequest httpRequest) {

		String queryString = (String)httpRequest.getSession().getAttribute("c2idQueryString");
		return StringUtils.isBlank(queryString) ? "" : "&" + queryString;
	}

	private String urlEncode(final String value) {

		// A null sid gives an empty authSessionId value instead of the text "null".
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private void updateSessionIdCookie(final Map<String,Object> authzResponse,
					   final HttpServletRequest httpRequest,
					   final HttpServletResponse httpResponse) {

		// Auth prompts never change the session cookie, so the call from the auth branch does
		// nothing.
		if (authzResponse == null || ! authzResponse.containsKey("type") || "auth".equals(authzResponse.get("type"))) {
			return;
		}
		// A consent prompt carries the session id in sub_session.sid, while a final response
		// carries it in sub_sid. A blank value leaves the cookie untouched.
		if ("consent".equals(authzResponse.get("type")) && authzResponse.containsKey("sub_session")) {
			Map<String,Object> subSession = (Map<String,Object>)authzResponse.get("sub_session");
			String cookieValue = (String)subSession.get("sid");
			if (! StringUtils.isBlank(cookieValue)) {
				sessionCookieManager.activateSession(httpRequest, httpResponse,
					authService.getConfig().getCookieName(), cookieValue);
			}
		} else if ("response".equals(authzResponse.get("type"))) {
			String cookieValue = (String)authzResponse.get("sub_sid");
			if (! StringUtils.isBlank(cookieValue)) {
				sessionCookieManager.activateSession(httpRequest, httpResponse,
					authService.getConfig().getCookieName(), cookieValue);
			}
		}
	}
}
